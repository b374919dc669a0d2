package com.garlatec.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;

import com.garlatec.app.api.CourseItem;
import com.garlatec.app.api.SubjectItem;
import com.garlatec.app.fragment.PaymentProcessFragment;
import com.garlatec.app.fragment.SelectCourseFragment;
import com.garlatec.app.fragment.SelectSubjectsFragment;
import com.garlatec.app.fragment.SignUpFragment;
import com.garlatec.app.fragment.UpgradeSignUpFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sign-up and purchase: course (unless extra COURSEID came) -> subjects -> the new-user form ->
 * payment summary, whose Proceed opens WebViewActivity.
 */
public class SignupActivity extends ActionBarActivity implements SelectCourseFragment.OnCourseSelectCallback,
		SelectSubjectsFragment.OnSubjectSelectCallback, UpgradeSignUpFragment.OnSigupFormSubmiteCallback {

	private CourseItem courseItem;
	private HashMap<String, String> purchase = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		int courseId = getIntent().getIntExtra("COURSEID", 0);
		if (savedInstanceState != null) {
			// made anew: the fragment manager gives the screens back, the bundle the purchase so far
			courseId = savedInstanceState.getInt("COURSEID");
			purchase = (HashMap<String, String>) savedInstanceState.getSerializable("PURCHASE");
		}
		MyApplication application = (MyApplication) getApplication();
		CourseItem course = null;
		if (courseId != 0 && application.courseItems != null) {
			for (CourseItem item : application.courseItems) {
				if (item.getSkuId() == courseId) {
					course = item;
				}
			}
		}

		if (savedInstanceState != null) {
			courseItem = course;
		} else if (course != null) {
			courseItem = course;
			changeFragment(new SelectSubjectsFragment(this, course), false);
		} else {
			changeFragment(courseFragment(), false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("COURSEID", courseItem == null ? 0 : courseItem.getSkuId());
		outState.putSerializable("PURCHASE", purchase);
	}

	/** The first screen when no course came with the intent. */
	protected Fragment courseFragment() {
		return new SelectCourseFragment(this);
	}

	/** The user's details form. */
	protected Fragment formFragment() {
		return new SignUpFragment(this);
	}

	protected void changeFragment(Fragment fragment, boolean addToBackStack) {
		android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.container, fragment);
		if (addToBackStack) transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onCourseSelected(CourseItem courseItem) {
		this.courseItem = courseItem;
		changeFragment(new SelectSubjectsFragment(this, courseItem), true);
	}

	@Override
	public void onSubjectSelect(ArrayList<SubjectItem> subjectItems) {
		String subjects = "";
		BigDecimal amount = BigDecimal.ZERO;
		for (SubjectItem item : subjectItems) {
			subjects += item.getSkuId() + ",";
			try {
				amount = amount.add(new BigDecimal(item.getSkuPrice().trim()));
			} catch (Exception e) {
				// an unreadable price counts as 0
			}
		}
		purchase.put("course", courseItem.getSkuId() + "");
		purchase.put("subject", subjects);
		purchase.put("amount", amount.toPlainString());
		changeFragment(formFragment(), true);
	}

	@Override
	public void onSignupFormSubmit(HashMap<String, String> userSignUpData) {
		HashMap<String, String> fields = new HashMap<String, String>(userSignUpData);
		fields.putAll(purchase);
		changeFragment(new PaymentProcessFragment(fields), true);
	}

	@Override
	public void onBackPressed() {
		// course 1's subjects screen hands on to the form at once (SelectSubjectsFragment.setup), so Back
		// on that form leaves both: for the course list, or out of the activity when it showed none
		FragmentManager manager = getSupportFragmentManager();
		int depth = manager.getBackStackEntryCount();
		if (courseItem == null || courseItem.getSkuId() != 1 || depth == 0
				|| manager.findFragmentById(R.id.container) instanceof PaymentProcessFragment) super.onBackPressed();
		else if (depth == 1) finish();
		else manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
}
