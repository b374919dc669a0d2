package com.garlatec.app;

import android.support.v4.app.Fragment;

import com.garlatec.app.fragment.UpgradeCourseFragment;
import com.garlatec.app.fragment.UpgradeSignUpFragment;

/**
 * Upgrade for a stored user: as SignupActivity, with UpgradeCourseFragment as the course list and
 * the user's existing details (UpgradeSignUpFragment, read-only) as the form.
 */
public class UpgradeCourseActivity extends SignupActivity implements UpgradeCourseFragment.OnCourseSelectCallback {

	@Override
	protected Fragment courseFragment() {
		return new UpgradeCourseFragment(this);
	}

	@Override
	protected Fragment formFragment() {
		return new UpgradeSignUpFragment(this);
	}
}
