/*
 * Main navigation host: a drawer and action-bar menu swap content fragments into R.id.container,
 * and they also start the exam, signup and upgrade activities. Whether a user is logged in is read
 * each time from MyPreference; it decides the first screen, which menu items are visible and where
 * a course selection leads. Login and logout report back through callbacks, and each one rebuilds
 * the menu so it matches the new state.
 */
package com.garlatec.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.garlatec.app.api.CourseItem;
import com.garlatec.app.api.UserItem;
import com.garlatec.app.fragment.AboutUsFragment;
import com.garlatec.app.fragment.ContactUsFragment;
import com.garlatec.app.fragment.CoursesFragment;
import com.garlatec.app.fragment.DevelopedByFragment;
import com.garlatec.app.fragment.EditProfileFragment;
import com.garlatec.app.fragment.HelpImageFragment;
import com.garlatec.app.fragment.HomeFragment;
import com.garlatec.app.fragment.LoginFragment;
import com.garlatec.app.fragment.NavigationDrawerFragment;
import com.garlatec.app.fragment.ResultFragment;
import com.garlatec.app.fragment.TeamFragment;
import com.garlatec.app.fragment.TestimonialFragment;
import com.garlatec.app.fragment.TransactionsFragment;
import com.garlatec.app.fragment.UserProfileFragment;
import com.garlatec.app.utils.MyPreference;

import org.json.JSONException;

public class MainActivity extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks,
		LoginFragment.OnLoginCompleteCallback,
		UserProfileFragment.OnLogoutClickCallback,
		CoursesFragment.OnCourseSelectCallback {

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in
	 * {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The swipe help overlay is shown each time the activity is created.
		HelpImageFragment f = new HelpImageFragment(
				R.drawable.help_swipe_right);
		f.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
		f.show(getSupportFragmentManager(), "");

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		// ACTION comes from the launching intent. ExaminationActivity sends 1, which opens login
		// when no user is stored and home otherwise; any other value adds no fragment here.
		int action = getIntent().getExtras().getInt("ACTION");

		switch (action) {
		case 1:
			UserItem item = null;
			try {
				item = new MyPreference(this).getUser();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (item == null) {
				getSupportFragmentManager().beginTransaction().replace(R.id.container, new LoginFragment()).commit();
			} else {
				getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
			}
			break;
		}

	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();

		switch (position) {
		case 0:
			// Each drawer choice except the exam one pops the newest back-stack entry before
			// pushing its own. Repeated choices therefore replace the top entry instead of piling
			// up.
			fragmentManager.popBackStack();
			fragmentManager.beginTransaction()
					.replace(R.id.container, new HomeFragment() )
					.addToBackStack("back")
					.commit();
			break;
		case 1:
			fragmentManager.popBackStack();
			fragmentManager.beginTransaction()
					.replace(R.id.container, new CoursesFragment(this))
					.addToBackStack("back")
					.commit();
			break;
		case 2:
			// The exam runs in its own activity, and this one stays underneath it.
			startActivity(new Intent(this, ExaminationActivity.class));
			break;
		case 3:
			fragmentManager.popBackStack();
			fragmentManager.beginTransaction()
					.replace(R.id.container, new AboutUsFragment() )
					.addToBackStack("back")
					.commit();
			break;
		case 4:
			fragmentManager.beginTransaction()
					.replace(R.id.container, new TeamFragment() )
					.addToBackStack("back")
					.commit();
			break;
		case 5:
			fragmentManager.popBackStack();
			fragmentManager.beginTransaction()
					.replace(R.id.container, new TestimonialFragment() )
					.addToBackStack("back")
					.commit();
			break;
		case 6:
			fragmentManager.popBackStack();
			fragmentManager.beginTransaction()
					.replace(R.id.container, new ContactUsFragment() )
					.addToBackStack("back")
					.commit();
			break;
		case 7:
			fragmentManager.popBackStack();
			fragmentManager.beginTransaction()
					.replace(R.id.container, new DevelopedByFragment() )
					.addToBackStack("back")
					.commit();
			break;
		}
	}

	public void onSectionAttached(int number) {
		String[] items = getResources().getStringArray(R.array.navigation_items);
		switch (number) {
		case 1:
			// Positions 1 to 3 index the navigation array directly. Any other number keeps the
			// previous title.
			mTitle = items[number];
			break;
		case 2:
			mTitle = items[number];
			break;
		case 3:
			mTitle = items[number];
			break;
		}
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			
			try {
				// With no stored user, the exam, results, edit profile, transactions and logout
				// items are hidden, so only actions for anonymous users remain.
				UserItem user = new MyPreference(this).getUser();
				if (user != null) {
					MenuItem mi = menu.findItem(R.id.action_profile);
					mi.setTitle(user.getName());
				} else{
					MenuItem takeExam = menu.findItem(R.id.action_take_exam);
					MenuItem result = menu.findItem(R.id.action_results);
					MenuItem editProfile = menu.findItem(R.id.action_edit_profile);
					MenuItem transaction = menu.findItem(R.id.action_transactions);
					MenuItem logout = menu.findItem(R.id.action_logout);
					
					takeExam.setVisible(false);
					result.setVisible(false);
					editProfile.setVisible(false);
					transaction.setVisible(false);
					logout.setVisible(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_results) {
			changeFragment(new ResultFragment(), false);
			return true;
		}else if(id == R.id.action_profile){
			try {
				// The profile item opens the profile screen when a user is stored, and login
				// otherwise.
				changeFragment(new MyPreference(this).getUser() == null ? new LoginFragment() : new UserProfileFragment(), false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(id == R.id.action_take_exam){
			// This activity finishes, so returning from the exam goes through
			// ExaminationActivity's profile action, which starts a fresh MainActivity.
			startActivity(new Intent(this, ExaminationActivity.class));
			finish();
		}else if(id == R.id.action_edit_profile){
			changeFragment(new EditProfileFragment(), false);
		}else if(id == R.id.action_logout){
			// The stored user is cleared, and then the activity finishes, so the login fragment
			// set just before is never shown to the user.
			changeFragment(new LoginFragment(), false);
			MyPreference preference = new MyPreference(this);
			preference.clear();
			supportInvalidateOptionsMenu();
			finish();
		}else if(id == R.id.action_transactions) {
			changeFragment(new TransactionsFragment(), false);
		}
		// Handled items also fall through to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("NewApi")
	@Override
	public void onLoginComplete() {
		// The menu is rebuilt so the newly logged-in user's name and the member-only items appear.
		supportInvalidateOptionsMenu();
		changeFragment(new HomeFragment(), false);
	}

	@SuppressLint("NewApi")
	@Override
	public void onLogoutButtonClick() {
		changeFragment(new LoginFragment(), false);
		supportInvalidateOptionsMenu();
	}

	public void changeFragment(Fragment fragment, boolean addToBackStake) {
		// a screen kept off the back stack starts it afresh, so that no later pop brings back a replaced screen
		if(!addToBackStake) getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.container, fragment);
		// The back-stack name is the class's toString, for example "class
		// com.garlatec.app.fragment.HomeFragment". Every caller in this file passes false, so this
		// branch does not run from here.
		if(addToBackStake) transaction.addToBackStack("" + String.valueOf(fragment.getClass()));
		transaction.commit();
	}

	@Override
	public void onCourseSelected(CourseItem course) {
		try {
			MyPreference preference = new MyPreference(getApplicationContext());
			// Visitors who are not logged in are sent to sign up, and logged-in users to the
			// upgrade screen; both get the course's sku id as COURSEID.
			if(preference.getUser() == null){
				Intent intent = new Intent(this, SignupActivity.class);
				intent.putExtra("COURSEID", course.getSkuId());
				startActivity(intent);
				
			}else{
				Intent intent = new Intent(this, UpgradeCourseActivity.class);
				intent.putExtra("COURSEID", course.getSkuId());
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back pops fragments until the stack is empty, and after that the default behaviour
		// finishes the activity.
		if(getSupportFragmentManager().getBackStackEntryCount() > 0)
			getSupportFragmentManager().popBackStack();
		else super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The menu is refreshed on return, because login state may have changed in another
		// activity, such as signup.
		supportInvalidateOptionsMenu();
	}
}
