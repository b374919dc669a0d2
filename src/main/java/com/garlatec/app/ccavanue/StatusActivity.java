/*
 * Maps the payment result text passed in the intent to one of three outcomes. It shows that
 * outcome in PaymentCompleteFragment together with the sign-in email and password extras.
 */
package com.garlatec.app.ccavanue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.garlatec.app.R;
import com.garlatec.app.fragment.PaymentCompleteFragment;

/**
 * Shows the payment's result (extra transStatus, set by WebViewActivity) in PaymentCompleteFragment;
 * a completed payment logs in with the request's rgstemail and stpass.
 */
public class StatusActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		Intent mainIntent = getIntent();
		String status = mainIntent.getStringExtra("transStatus");

		PaymentCompleteFragment.Payment payment;
		// Only these two exact texts are recognised. Anything else, including a missing extra,
		// counts as cancelled.
		if ("Transaction Successful!".equals(status)) {
			payment = PaymentCompleteFragment.Payment.COMPLETE;
		} else if ("Transaction Declined!".equals(status)) {
			payment = PaymentCompleteFragment.Payment.REJECT;
		} else {
			payment = PaymentCompleteFragment.Payment.CANCEL;
		}

		// On recreation the fragment manager restores the fragment, so it is added only on first
		// creation instead of being replaced by a new one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, PaymentCompleteFragment.init(payment, status, null, null, null,
							mainIntent.getStringExtra("rgstemail"), mainIntent.getStringExtra("stpass")))
					.commit();
		}
	}
}
