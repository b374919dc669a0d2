/*
 * Shows a summary of a pending payment before handing it to WebViewActivity. The request-field
 * map, set only by the one-argument constructor, supplies the course id, the subject id list and
 * the amount. The course and subject ids are resolved to names through the course and subject
 * lists held by MyApplication. Proceed copies every field into the intent for WebViewActivity and
 * finishes the host activity.
 */
package com.garlatec.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garlatec.app.MyApplication;
import com.garlatec.app.R;
import com.garlatec.app.api.CourseItem;
import com.garlatec.app.api.SubjectItem;
import com.garlatec.app.ccavanue.WebViewActivity;

import java.util.HashMap;

public class PaymentProcessFragment extends Fragment implements View.OnClickListener {

	private HashMap<String, String> mRequestFields;

	public PaymentProcessFragment(HashMap<String, String> mRequestFields) {
		super();
		this.mRequestFields = mRequestFields;
		// a configuration change keeps this instance, and with it the request fields
		setRetainInstance(true);
	}

	public PaymentProcessFragment() {
		super();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_payment,
				container, false);
		final TextView textViewCourse = (TextView) rootView
				.findViewById(R.id.textView_course);
		final TextView textViewSubjects = (TextView) rootView
				.findViewById(R.id.textView_subjects);
		TextView textViewAmount = (TextView) rootView
				.findViewById(R.id.textView_amount);

		try {
			MyApplication myApplication = (MyApplication) getActivity()
					.getApplication();

			// A missing or non-numeric course value throws here, and the catch below skips all
			// remaining text setup.
			int courseId = Integer.parseInt(mRequestFields.get("course"));

			for (CourseItem item : myApplication.courseItems) {
				if (item.getSkuId() == courseId) {
					textViewCourse.setText(item.getSkuName() + "");
					break;
				}
			}

			// Course id 1 is shown as all subjects without consulting the subject list.
			if (courseId == 1) {
				textViewSubjects.setText("All subjects");
			} else {
				// "21,22,": each id is matched whole, so 1 does not match within 21
				String subjectIds = "," + mRequestFields.get("subject");
				// The field is cleared because the names are added with append.
				textViewSubjects.setText("");

				// A subject is listed only if its parent id equals the course id and its id
				// appears in the list: with subject "21,22," and course 5, subject 22 with parent
				// 5 matches ",22,", while subject 22 with parent 6 does not.
				for (SubjectItem subject : myApplication.subjectItems) {
					if (subject.getParentId() == courseId
							&& subjectIds.contains("," + subject.getSkuId() + ",")) {
						// Every name, the last included, is followed by a comma and a line break.
						textViewSubjects.append(subject.getSkuName() + ",\n");
					}
				}
			}

			textViewAmount.setText(mRequestFields.get("amount"));
		} catch (Exception e) {
			e.printStackTrace();

		}

		final Button proceedButton = (Button) rootView
				.findViewById(R.id.button_proceed);
		proceedButton.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cast requires the host to be an ActionBarActivity.
		ActionBarActivity activity = (ActionBarActivity) getActivity();
		activity.getSupportActionBar().setTitle("Payment");
	}

	@Override
	public void onClick(View v) {
		// Every entry is passed as a String extra under its own key, so WebViewActivity receives
		// the full request.
		Intent mIntent = new Intent(getActivity(), WebViewActivity.class);
		for (String key : mRequestFields.keySet()) {
			mIntent.putExtra(key, mRequestFields.get(key));
		}

		startActivity(mIntent);
		// Finishing the host means that going back from the web view does not return to this
		// summary.
		getActivity().finish();
	}
}
