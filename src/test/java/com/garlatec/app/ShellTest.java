/*
 * Robolectric tests that drive the app from SplashActivity into MainActivity against the stub
 * server. They check the fragment held in R.id.container, the options menu, toasts, dialogs and
 * the user kept by MyPreference. Each test first resets the server's data, so writes such as a
 * changed password don't carry into the next test. Main-looper work runs with idle(), while loads
 * on background threads are waited for with StubSupport.waitUntil. holdLoads and runHeldLoads keep
 * those loads back, so a test can leave a screen before its data arrives and then let the data
 * land.
 */
package com.garlatec.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatec.app.api.UserItem;
import com.garlatec.app.dialog.ConnectionErrorDialog;
import com.garlatec.app.fragment.AboutUsFragment;
import com.garlatec.app.fragment.ContactUsFragment;
import com.garlatec.app.fragment.HelpImageFragment;
import com.garlatec.app.fragment.HomeFragment;
import com.garlatec.app.fragment.LoginFragment;
import com.garlatec.app.fragment.ResultFragment;
import com.garlatec.app.fragment.TeamFragment;
import com.garlatec.app.fragment.TestimonialFragment;
import com.garlatec.app.fragment.TransactionsFragment;
import com.garlatec.app.fragment.UserProfileFragment;
import com.garlatec.app.utils.MyPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Launch, drawer, menu, login, home, profile, transactions, content screens. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	@Before
	public void setUp() {
		// Runs before launch() in every test, so the splash always finds the server up and seeded,
		// even after a test that stopped it.
		StubSupport.server();
	}

	/** Starts the launcher and opens the MainActivity it starts, as the app does. */
	private MainActivity launch() {
		// The splash starts MainActivity only after its network work ends, so the next started
		// activity is polled for rather than read once.
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		// A lambda can't assign a local, so the one-slot array carries the intent out. The intent
		// is kept on the pass where it is non-null, because getNextStartedActivity removes the
		// intent it returns.
		StubSupport.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(1, next[0].getIntExtra("ACTION", 0));
		assertTrue(splash.isFinishing());
		// MainActivity is built from the captured intent, so it sees the splash's extras; idle()
		// then commits the fragment transactions that its setup posted.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		idle();
		return main;
	}

	/**
	 * Runs only what is already queued on the main looper and doesn't wait for background threads,
	 * which is why network-backed steps use StubSupport.waitUntil instead.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The fragment currently attached to the container, or null when there is none.
	 */
	private static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Works on whichever fragment is shown, so it only fits while LoginFragment is on screen. It
	 * clicks and returns without waiting, leaving the caller to wait for the outcome.
	 */
	private static void login(final MainActivity main, String email, String password) {
		View v = shown(main).getView();
		((EditText) v.findViewById(R.id.editText_email)).setText(email);
		((EditText) v.findViewById(R.id.editText_password)).setText(password);
		v.findViewById(R.id.button_login).performClick();
	}

	/** A guest logged in as Asha through the login screen. */
	private MainActivity loggedIn() {
		final MainActivity main = launch();
		login(main, "asha@example.com", "secret1");
		StubSupport.waitUntil(() -> shown(main) instanceof HomeFragment);
		return main;
	}

	/**
	 * A fresh menu is built on each call, so item visibility and titles reflect the user state at
	 * the moment of the call rather than when the activity was created.
	 */
	private static RoboMenu menu(MainActivity main) {
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void guestLaunchLoadsCatalogueShowsHelpAndLandsOnLogin() {
		MainActivity main = launch();
		MyApplication app = (MyApplication) main.getApplication();
		// These counts follow the seed data: get_exam_data splits skus into courses (skuparent 0)
		// and subjects, and lists chapters, papers and tests as stored.
		assertEquals(3, app.courseItems.size());
		assertEquals(6, app.subjectItems.size());
		assertEquals(11, app.chapterItems.size());
		assertEquals(3, app.paperItems.size());
		assertEquals(4, app.testItems.size());

		DialogFragment help = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("");
		assertTrue(help instanceof HelpImageFragment);
		assertTrue(help.getDialog().isShowing());
		// Clicking the help image's view dismisses it; idle() lets the removal commit before the
		// tag lookup expects null.
		help.getView().performClick();
		idle();
		assertNull(main.getSupportFragmentManager().findFragmentByTag(""));

		assertTrue(shown(main) instanceof LoginFragment);
		RoboMenu menu = menu(main);
		// A guest sees the profile entry, while each of the five user-only actions in the loop
		// below stays hidden.
		assertTrue(menu.findItem(R.id.action_profile).isVisible());
		for (int id : new int[] {R.id.action_take_exam, R.id.action_results, R.id.action_edit_profile,
				R.id.action_transactions, R.id.action_logout}) {
			assertFalse(menu.findItem(id).isVisible());
		}
	}

	@Test
	public void loginRefusesEmptyFieldsShowsServerMessageAndStoresUser() throws Exception {
		final MainActivity main = launch();
		// An empty password is refused before any request: the toast is there after a plain
		// idle(), and the latest dialog is no ProgressDialog.
		login(main, "asha@example.com", "");
		idle();
		assertEquals("Please enter email and password", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		login(main, "asha@example.com", "wrong");
		// This text is the MSG of the server's failed-login answer (CODE 0), shown as a toast; the
		// screen and the stored user stay as they were.
		StubSupport.waitUntil(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(main) instanceof LoginFragment);
		assertNull(new MyPreference(main).getUser());

		login(main, "asha@example.com", "secret1");
		StubSupport.waitUntil(() -> shown(main) instanceof HomeFragment);
		UserItem user = new MyPreference(main).getUser();
		assertEquals("Asha Rao", user.getName());
		// The seed data gives this user two subscriptions, and they are stored along with the
		// UserItem.
		assertEquals(2, user.getSubscribeItems().size());
		View home = shown(main).getView();
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_user).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.layout_not_user).getVisibility());
		// Once logged in, the profile item's title becomes the user's name.
		assertEquals("Asha Rao", menu(main).findItem(R.id.action_profile).getTitle().toString());
	}

	@Test
	public void storedUserLandsOnHomeWithSliderAndButtons() {
		loggedIn();
		// A second launch in the same test reads the user that loggedIn() stored, so the splash
		// leads straight to HomeFragment without a login.
		MainActivity main = launch();
		assertTrue(shown(main) instanceof HomeFragment);
		View home = shown(main).getView();
		assertEquals(View.GONE, home.findViewById(R.id.layout_not_user).getVisibility());
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// Three pages, matching the three seed courses; each page title ends with an image path
		// served under /admin/images/.
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(pager.getAdapter().getPageTitle(0).toString().endsWith("/admin/images/course1.png"));

		home.findViewById(R.id.button_transaction).performClick();
		idle();
		assertTrue(shown(main) instanceof TransactionsFragment);
		main.onBackPressed();
		idle();
		// back home, the slider shows its pages again
		pager = (ViewPager) shown(main).getView().findViewById(R.id.pager);
		assertTrue(pager.getChildCount() > 0);
	}

	@Test
	public void profileShowsUserAndLogoutClearsIt() throws Exception {
		MainActivity main = loggedIn();
		// clickMenuItem dispatches the item without opening the menu.
		shadowOf(main).clickMenuItem(R.id.action_profile);
		idle();
		assertTrue(shown(main) instanceof UserProfileFragment);
		View v = shown(main).getView();
		// Name, city and state come from the name, cityname and statename fields that login
		// returned.
		assertEquals("Asha Rao", text(v, R.id.textView_name));
		assertEquals("Mumbai", text(v, R.id.textView_city));
		assertEquals("Maharashtra", text(v, R.id.textView_state));

		v.findViewById(R.id.button_logout).performClick();
		idle();
		// Logout must both clear MyPreference and put the login screen back.
		assertNull(new MyPreference(main).getUser());
		assertTrue(shown(main) instanceof LoginFragment);
	}

	@Test
	public void menuOpensResultsAndExamAndLogoutClearsUser() throws Exception {
		MainActivity main = loggedIn();
		PausedExecutorService loads = StubSupport.holdLoads(); // the results are left before they come
		shadowOf(main).clickMenuItem(R.id.action_results);
		idle();
		assertTrue(shown(main) instanceof ResultFragment);
		shadowOf(main).clickMenuItem(R.id.action_take_exam);
		// Taking an exam is no fragment: the menu starts ExaminationActivity, seen as the next
		// started intent.
		assertEquals(ExaminationActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.action_logout);
		// Logout has already finished the activity when the held results load ends; the user must
		// stay cleared after that late end runs.
		StubSupport.runHeldLoads(loads);
		assertNull(new MyPreference(main).getUser());
		assertTrue(main.isFinishing());
	}

	@Test
	public void editProfileUpdatesServerAndStoredUser() throws Exception {
		final MainActivity main = loggedIn();
		shadowOf(main).clickMenuItem(R.id.action_edit_profile);
		idle();
		View v = shown(main).getView();
		// The phone field is prefilled from the stored user's mobile number.
		assertEquals("9876543210", ((EditText) v.findViewById(R.id.editText_phone)).getText().toString());
		((EditText) v.findViewById(R.id.editText_name)).setText("Asha Rāo"); // beyond Latin-1
		((EditText) v.findViewById(R.id.editText_password)).setText("newpass");
		// The server decodes parameters as UTF-8 unless the body names another charset, so ā must
		// survive the round trip into the stored user.
		v.findViewById(R.id.button_save).performClick();
		StubSupport.waitUntil(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Asha Rāo", new MyPreference(main).getUser().getName());
		// The stored password must follow the new one: the server checks old_password against its
		// own copy, so the next save in this test would otherwise be refused.
		assertEquals("newpass", new MyPreference(main).getUser().getPassword());

		// the screen left for the profile before the answer came: the change is stored all the same
		((EditText) v.findViewById(R.id.editText_phone)).setText("9000000002");
		// From here the save's background work is held, so its answer is handled only after the
		// screen has switched to the profile.
		PausedExecutorService loads = StubSupport.holdLoads();
		v.findViewById(R.id.button_save).performClick();
		shadowOf(main).clickMenuItem(R.id.action_profile);
		idle();
		StubSupport.runHeldLoads(loads);
		// The stored mobile number must still change, even though the edit screen is gone by the
		// time the answer is handled.
		StubSupport.waitUntil(() -> "9000000002".equals(new MyPreference(main).getUser().getMobileNo()));

		// the server took the change: the new password logs in
		shown(main).getView().findViewById(R.id.button_logout).performClick();
		idle();
		// Logout cleared the stored user, so only the server's copy knows newpass at this point.
		login(main, "asha@example.com", "newpass");
		StubSupport.waitUntil(() -> shown(main) instanceof HomeFragment);
		assertEquals("Asha Rāo", new MyPreference(main).getUser().getName());
	}

	@Test
	public void transactionsListEachSubscription() throws Exception {
		MainActivity main = loggedIn();
		// subject 1 is not one of 11 and 12
		StubSupport.addSubject(1, 2, "Costing");
		shadowOf(main).clickMenuItem(R.id.action_transactions);
		idle();
		ExpandableListView list = (ExpandableListView) shown(main).getView().findViewById(R.id.expandableListView);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Two groups, one for each subscription of this user, in the order login returned them.
		assertEquals(2, adapter.getGroupCount());
		View group = adapter.getGroupView(0, false, null, list);
		assertEquals("CA Foundation", text(group, R.id.textView_course));
		assertEquals("2024-01-10", text(group, R.id.textView_date));
		View child = adapter.getChildView(0, 0, true, null, list);
		assertEquals("1", text(child, R.id.textView_transaction_id));
		// Each subject name is preceded by a newline, hence the leading one. The added subject 1
		// is absent: the text holds just the names of subjects 11 and 12.
		assertEquals("\nPrinciples of Accounting\nBusiness Law", text(child, R.id.textView_subjects));
		assertEquals("2099-12-31", text(child, R.id.textView_expired));
		assertEquals("3000", text(child, R.id.textView_amount));
		assertEquals("CA Intermediate", text(adapter.getGroupView(1, false, null, list), R.id.textView_course));
	}

	private static void drawer(MainActivity main, int position) {
		// The drawer fragment's root view is the ListView itself. performItemClick with a null
		// view and the position as id selects that entry, and idle() commits the screen change.
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		list.performItemClick(null, position, position);
		idle();
	}

	@Test
	public void drawerOpensAboutTeamTestimonialsAndContact() {
		final MainActivity main = launch();
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("Developed By", list.getAdapter().getItem(7));
		final MyApplication app = (MyApplication) main.getApplication();
		// From here the background half of each load waits. About, Team and Testimonials are all
		// left for Home before their data arrives; runHeldLoads then ends those loads while Home
		// is shown, and Home must stay.
		PausedExecutorService loads = StubSupport.holdLoads();
		drawer(main, 4); // each left before its load ends
		drawer(main, 5);
		drawer(main, 3);
		drawer(main, 0);
		StubSupport.runHeldLoads(loads);
		View home = shown(main).getView();
		// A guest's home hides the user block and offers signup, which starts SignupActivity.
		assertEquals(View.GONE, home.findViewById(R.id.layout_user).getVisibility());
		home.findViewById(R.id.button_signup).performClick();
		assertEquals(SignupActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		drawer(main, 3);
		assertTrue(shown(main) instanceof AboutUsFragment);
		// The loaded rows are kept on MyApplication, so the test waits on them rather than on the
		// view.
		StubSupport.waitUntil(() -> app.getAboutItems() != null);
		String about = text(shown(main).getView(), R.id.textView);
		assertTrue(about, about.contains("We help students prepare") && about.contains("chartered accountants"));
		// The shown text must hold no raw paragraph tags, so any markup in the about rows has to
		// be rendered rather than printed.
		assertFalse(about, about.contains("<p>"));

		drawer(main, 4);
		assertTrue(shown(main) instanceof TeamFragment);
		StubSupport.waitUntil(() -> app.getTeamItems() != null);
		ExpandableListView team = (ExpandableListView) shown(main).getView().findViewById(R.id.expandableListView);
		ExpandableListAdapter adapter = team.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertEquals("Meera Iyer", text(adapter.getGroupView(0, false, null, team), R.id.textView_name));
		assertEquals("Founder and chartered accountant.",
				text(adapter.getChildView(0, 0, true, null, team), android.R.id.text1));

		drawer(main, 5);
		assertTrue(shown(main) instanceof TestimonialFragment);
		StubSupport.waitUntil(() -> app.getTestimonialItems() != null);
		ExpandableListView tl = (ExpandableListView) shown(main).getView().findViewById(R.id.expandableListView);
		adapter = tl.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertEquals("Priya S", text(adapter.getGroupView(0, false, null, tl), android.R.id.text1));
		assertEquals("Clear questions and quick results.",
				text(adapter.getChildView(1, 0, true, null, tl), android.R.id.text1));

		// kept: a second visit lists the same rows without loading again
		drawer(main, 4);
		ExpandableListView again = (ExpandableListView) shown(main).getView().findViewById(R.id.expandableListView);
		assertEquals(2, again.getExpandableListAdapter().getGroupCount());

		drawer(main, 6);
		assertTrue(shown(main) instanceof ContactUsFragment);
		// The contact screen's root is a ViewGroup whose first child holds the contact text.
		assertTrue(((TextView) ((android.view.ViewGroup) shown(main).getView()).getChildAt(0)).getText()
				.toString().contains("support@exams.example"));
	}

	private static void assertOneScreen(MainActivity main) {
		// Exactly one child in the container: each navigation must replace the previous screen's
		// view rather than add another on top.
		assertEquals(1, ((android.view.ViewGroup) main.findViewById(R.id.container)).getChildCount());
	}

	@Test
	public void drawerMenuHomeButtonsLoginAndBackLeaveOneScreen() {
		final MainActivity main = launch();
		drawer(main, 0);
		shown(main).getView().findViewById(R.id.button_login).performClick();
		idle();
		assertOneScreen(main);
		main.onBackPressed();
		idle();
		assertTrue(shown(main) instanceof HomeFragment);
		shown(main).getView().findViewById(R.id.button_login).performClick();
		idle();
		login(main, "asha@example.com", "secret1");
		StubSupport.waitUntil(() -> shown(main) instanceof HomeFragment);
		assertOneScreen(main);
		drawer(main, 3);
		shadowOf(main).clickMenuItem(R.id.action_transactions);
		idle();
		assertOneScreen(main);
		drawer(main, 6);
		assertOneScreen(main);
		assertTrue(shown(main) instanceof ContactUsFragment);
		// Back from Contact returns to Transactions, so drawer navigation keeps the previous
		// screen on the back stack while still showing a single view.
		main.onBackPressed();
		idle();
		assertOneScreen(main);
		assertTrue(shown(main) instanceof TransactionsFragment);
	}

	@Test
	public void unreachableServerShowsErrorDialogAndSettingsRetries() {
		// Stopping the server makes every request fail. StubSupport keeps the port, so server()
		// later restarts it at the address the app already uses.
		StubSupport.stop();
		SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
		StubSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog instanceof ConnectionErrorDialog);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(first.isFinishing());

		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The latest-alert record outlives the first splash, so the wait is for a dialog other
		// than the one already handled.
		StubSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button opens the system settings for a result, not as a plain start.
		Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.Settings.ACTION_SETTINGS, settings.getAction());

		StubSupport.server();
		// Even a cancelled result makes the splash try again; with the server back, it goes on to
		// MainActivity.
		shadowOf(splash).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
		StubSupport.waitUntil(() -> {
			Intent next = shadowOf(splash).getNextStartedActivity();
			return next != null && next.getComponent() != null
					&& next.getComponent().getClassName().equals(MainActivity.class.getName());
		});
	}
}
