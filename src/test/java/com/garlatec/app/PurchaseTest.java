/*
 * Robolectric tests of buying courses against the stub server: the course list, choosing subjects,
 * the sign-up and upgrade forms, the summary, the payment page and the status screen. A WebView
 * shadow keeps the last posted form. browse() sends that form to the stub over HTTP, follows the
 * redirect and hands the page to the activity's JavaScript interface, doing what a browser would.
 * The helpers toForm, pickSubjects and upgrade drive a screen to a given step, waiting on
 * background loads and idling the main looper after each click. Some tests also check that
 * passwords and names are never written to the device log.
 */
package com.garlatec.app;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlatec.app.api.SubscribeItem;
import com.garlatec.app.api.UrlUtil;
import com.garlatec.app.ccavanue.StatusActivity;
import com.garlatec.app.ccavanue.WebViewActivity;
import com.garlatec.app.fragment.SelectCourseFragment;
import com.garlatec.app.fragment.SignUpFragment;
import com.garlatec.app.utils.MyPreference;
import com.garlatec.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Course list, sign-up, upgrade and the payment result, against the stub. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PurchaseTest.PostKeepingWebView.class)
public class PurchaseTest {

	/** Robolectric's WebView keeps no posted form: this one keeps the last. */
	@Implements(WebView.class)
	public static class PostKeepingWebView extends ShadowWebView {
		/**
		 * Static, so the tests can read it without a handle on the shadow. It holds only the most
		 * recent post.
		 */
		static String posted;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			// The body is kept as text so that its url-encoded fields can be searched.
			posted = new String(postData);
		}
	}

	private StubServer server;

	@Before
	public void setUp() {
		// Kept so a test can switch the stub to paid answers.
		server = StubSupport.server();
	}

	@Test
	public void subscribeOpensSignupForGuestAndUpgradeForUser() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		// The array slot lets the lambda hand out the intent it waited for, which then opens
		// MainActivity as the launch would.
		StubSupport.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		// Drawer index 1 shows the course list used below.
		main.onNavigationDrawerItemSelected(1);
		idle();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandableListView);
		// Group 1 is the course with id 2. A guest's subscribe opens sign-up for it.
		View child = subscribe(list, 1);
		assertTrue(((TextView) child.findViewById(R.id.textView_tags)).getText().toString().contains("Audit, Tax, Costing"));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SignupActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("COURSEID", 0));
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
		ListView subjects = (ListView) signup.findViewById(R.id.listView);
		StubSupport.waitUntil(() -> subjects.getAdapter().getCount() == 2);
		// Rows 0 and 1 carry subject ids 21 and 22. Choosing both gives the 4500 total in the
		// title.
		subjects.performItemClick(null, 0, 21);
		subjects.performItemClick(null, 1, 22);
		assertEquals("Total 4500 INR", signup.getSupportActionBar().getTitle());

		// Logging in after the list was built still turns subscribe into upgrade, so the check
		// reads the stored user at click time. Group 2 maps to course id 3.
		StubSupport.storeUser("asha@example.com", "secret1");
		subscribe(list, 2);
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(UpgradeCourseActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(3, intent.getIntExtra("COURSEID", 0));
	}

	@Test
	public void signUpReachesPaymentSummaryKeepsTheFormOnBackAndPostsIt() throws Exception {
		// Course group 1 (id 2) with both its subject rows.
		SignupActivity activity = toForm(1, 0, 1);
		assertEquals("Sign Up", activity.getSupportActionBar().getTitle());
		fill(activity, "secret9");
		((Spinner) activity.findViewById(R.id.spinner_city)).setSelection(1);
		activity.findViewById(R.id.button_register).performClick();
		idle();
		// Back from the summary returns to the form, which must keep what was entered.
		activity.onBackPressed();
		idle();
		// a subject of the course whose id ends the id of one chosen is not listed with them
		StubSupport.addSubject(1, 2, "Costing");
		assertEquals("Karnataka", String.valueOf(((Spinner) activity.findViewById(R.id.spinner_state)).getSelectedItem()));
		assertEquals("Mysuru", String.valueOf(((Spinner) activity.findViewById(R.id.spinner_city)).getSelectedItem()));
		activity.findViewById(R.id.button_register).performClick();
		idle();
		assertEquals("CA Intermediate", text(activity, R.id.textView_course));
		// Each subject ends with a comma and newline, and the added Costing is absent.
		assertEquals("Auditing,\nTaxation,\n", text(activity, R.id.textView_subjects));
		assertEquals("4500", text(activity, R.id.textView_amount));

		activity.findViewById(R.id.button_proceed).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		// Creating the payment activity posts the form, which the shadow keeps.
		Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		String posted = postedForm();
		for (String field : new String[]{"rgstemail=neha%40example.com", "stpass=secret9", "name=Neha+Shah",
				"state=Karnataka", "city=Mysuru", "course=2", "subject=21%2C22%2C", "amount=4500", "student=1",
				"csrgno=555"}) {
			// Wrapping the body in "&" lets the first and last fields match, and stops a field
			// such as course=2 from matching inside a longer one.
			assertTrue(field, ("&" + posted + "&").contains("&" + field + "&"));
		}
		// Neither the password nor the name may reach the device log.
		assertNotLogged("secret9");
		assertNotLogged("Neha");
	}

	@Test
	public void courseOneTakesAllItsSubjects() {
		// Course group 0 opens no subject list, so the summary says all subjects and shows the
		// course's 3000.
		SignupActivity activity = toForm(0);
		fill(activity, "secret9");
		activity.findViewById(R.id.button_register).performClick();
		idle();
		assertEquals("All subjects", text(activity, R.id.textView_subjects));
		assertEquals("3000", text(activity, R.id.textView_amount));
	}

	@Test
	public void backOnCourseOneFormGoesWhereBackOnItsSubjectsWould() {
		SignupActivity listed = toForm(0);
		// Reached through the course list, back from the form returns to that list.
		listed.onBackPressed();
		idle();
		assertTrue(listed.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SelectCourseFragment);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignupActivity.class).putExtra("COURSEID", 1);
		// Started with course id 1, the activity goes straight to the form, so back finishes it.
		SignupActivity direct = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
		idle();
		assertTrue(direct.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SignUpFragment);
		direct.onBackPressed();
		idle();
		assertTrue(direct.isFinishing());
	}

	@Test
	public void purchaseScreensStayWhenMadeAnew() throws Exception {
		PausedExecutorService loads = StubSupport.holdLoads();
		ActivityController<SignupActivity> signup = Robolectric.buildActivity(SignupActivity.class).setup();
		// Recreating while the course list is held must still leave a working list once the loads
		// run.
		signup.recreate(); // as on a rotation, here while the course list loads
		StubSupport.runHeldLoads(loads);
		pickSubjects(signup.get(), 1, 0);
		assertTrue(signup.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof SignUpFragment);

		StubSupport.storeUser("asha@example.com", "secret1");
		loads = StubSupport.holdLoads();
		ActivityController<UpgradeCourseActivity> upgrade = Robolectric.buildActivity(UpgradeCourseActivity.class).setup();
		// The same check on the upgrade screen, after which the screen is recreated at each later
		// step: subjects, form and summary.
		upgrade.recreate();
		StubSupport.runHeldLoads(loads);
		pickSubjects(upgrade.get(), 2);
		upgrade.recreate();
		// The recreated upgrade screen reloads its subject list, so row 0 is chosen again before
		// going on.
		final ListView list = (ListView) upgrade.get().findViewById(R.id.listView);
		StubSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		upgrade.get().findViewById(R.id.button_proceed).performClick();
		idle();
		upgrade.recreate();
		upgrade.get().findViewById(R.id.button_register).performClick();
		idle();
		upgrade.recreate();
		assertEquals("Company Law,\n", text(upgrade.get(), R.id.textView_subjects));
		upgrade.get().findViewById(R.id.button_proceed).performClick();
		Intent intent = shadowOf(upgrade.get()).getNextStartedActivity();
		// Subject ids are sent comma-ended, here the single id 31.
		assertEquals("31,", intent.getStringExtra("subject"));
		assertEquals("asha@example.com", intent.getStringExtra("rgstemail"));
	}

	@Test
	public void signUpFormRejectsMismatchedPasswords() {
		SignupActivity activity = toForm(2, 0);
		fill(activity, "secret9");
		((TextView) activity.findViewById(R.id.editText_confirm_password)).setText("other");
		activity.findViewById(R.id.button_register).performClick();
		idle();
		assertEquals("Password and confirm password do not match", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SignUpFragment);
	}

	@Test
	public void upgradeShowsTheStoredUserAndPostsThePurchase() throws Exception {
		Intent intent = upgrade();
		assertEquals("asha@example.com", intent.getStringExtra("rgstemail"));
		// Email and password come from the stored user, not from the form, whose name field is
		// disabled.
		assertEquals("secret1", intent.getStringExtra("stpass"));
		assertEquals("3", intent.getStringExtra("course"));
		assertEquals("31,", intent.getStringExtra("subject"));
		assertEquals("1200", intent.getStringExtra("amount"));
	}

	@Test
	public void unpaidAnswerShowsCancelled() throws Exception {
		// The stub has not been set to paid, so its redirect leads to the cancel page.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, upgrade()).setup().get();
		String url = browse(web);
		assertTrue(url.endsWith("/cancel.php"));
		assertEquals("Your payment has been canceled.", text(web, R.id.textView_result));
		// The status screen is started with the cancelled message in transStatus.
		assertEquals("Transaction Cancelled!", shadowOf(web).getNextStartedActivity().getStringExtra("transStatus"));
	}

	@Test
	public void paidAnswerStoresTheNewSubscriptionOnReLogin() throws Exception {
		Intent intent = upgrade();
		// The stub's password for user 1 is changed to one holding characters with meaning in
		// URLs, and the local user is stored with the same text. The re-login after payment must
		// succeed with it.
		StubSupport.read(UrlUtil.API + "update_user?id=1&email=asha@example.com&old_password=secret1&password=River+7%26Stone");
		StubSupport.storeUser("asha@example.com", "River+7%26Stone");
		server.setPaid(true);
		final WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertTrue(browse(web).endsWith("/succsessfull.php"));
		assertTrue(text(web, R.id.textView_result).startsWith("Thank you for payment"));
		// A successful payment triggers a re-login whose stored user gains the new subscription as
		// the third item.
		StubSupport.waitUntil(() -> new MyPreference(web).getUser().getSubscribeItems().size() == 3);
		SubscribeItem added = new MyPreference(web).getUser().getSubscribeItems().get(2);
		assertEquals(3, added.getCourseId());
		assertEquals("1200", added.getAmount());
		Intent status = shadowOf(web).getNextStartedActivity();
		assertEquals("Transaction Successful!", status.getStringExtra("transStatus"));
		assertEquals("asha@example.com", status.getStringExtra("rgstemail"));
		// The password must not reach the device log.
		assertNotLogged("River 7&Stone");
	}

	@Test
	public void statusActivityShowsADeclinedPayment() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusActivity.class)
				.putExtra("transStatus", "Transaction Declined!");
		ActivityController<StatusActivity> controller = Robolectric.buildActivity(StatusActivity.class, intent).setup();
		// The status comes from the intent extra and must show again after the recreate.
		controller.recreate(); // as on a rotation: the status stays
		StatusActivity status = controller.get();
		idle();
		assertEquals("Transaction Declined!", text(status, R.id.textView_title));
		View root = status.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		assertEquals(status.getResources().getColor(R.color.question_red),
				((android.graphics.drawable.ColorDrawable) root.getBackground()).getColor());
		status.findViewById(R.id.button_ok).performClick();
		assertTrue(status.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	/** New sign-up without a course: the course list loads itself; picks the course and subject rows. */
	private SignupActivity toForm(int course, int... subjects) {
		// Built without COURSEID, so the activity loads the course list itself.
		SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
		pickSubjects(activity, course, subjects);
		final Spinner states = (Spinner) activity.findViewById(R.id.spinner_state);
		// Three state entries, the prompt plus two, show the states arrived. Choosing one loads
		// its cities, and Bengaluru being selected marks that load as done.
		StubSupport.waitUntil(() -> states.getCount() == 3);
		states.setSelection(1);
		final Spinner cities = (Spinner) activity.findViewById(R.id.spinner_city);
		StubSupport.waitUntil(() -> "Bengaluru".equals(String.valueOf(cities.getSelectedItem())));
		return activity;
	}

	private void pickSubjects(ActionBarActivity activity, int course, int... rows) {
		final ExpandableListView courses = (ExpandableListView) activity.findViewById(R.id.expandableListView);
		// Three groups show the whole course list has loaded.
		StubSupport.waitUntil(() -> courses.getExpandableListAdapter() != null
				&& courses.getExpandableListAdapter().getGroupCount() == 3);
		subscribe(courses, course);
		idle();
		if (rows.length == 0) return; // course 1 needs no choice; others stay on their subjects
		final ListView list = (ListView) activity.findViewById(R.id.listView);
		// Two subject rows show that the chosen course's subjects loaded.
		StubSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		for (int row : rows) {
			// No row view is passed. The adapter's own id for the row is what the list's listener
			// receives.
			list.performItemClick(null, row, list.getAdapter().getItemId(row));
		}
		activity.findViewById(R.id.button_proceed).performClick();
		idle();
	}

	/** A stored user upgrades course 3 with its first subject, up to the payment page's intent. */
	private Intent upgrade() throws Exception {
		StubSupport.storeUser("asha@example.com", "secret1");
		UpgradeCourseActivity activity = Robolectric.buildActivity(UpgradeCourseActivity.class).setup().get();
		// Group 2 (course id 3) and its first subject, which the summary names Company Law.
		pickSubjects(activity, 2, 0);
		assertEquals("asha@example.com", text(activity, R.id.editText_email));
		// The name comes from the stored user and cannot be edited.
		assertFalse(activity.findViewById(R.id.editText_name).isEnabled());
		activity.findViewById(R.id.button_register).performClick();
		idle();
		assertEquals("CS Executive", text(activity, R.id.textView_course));
		assertEquals("Company Law,\n", text(activity, R.id.textView_subjects));
		activity.findViewById(R.id.button_proceed).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private View subscribe(ExpandableListView list, int group) {
		// Builds row 0 of the group straight from the adapter, since that row holds the subscribe
		// button, so the group need not be expanded first.
		View child = list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
		child.findViewById(R.id.button_subscribe).performClick();
		idle();
		return child;
	}

	private void fill(ActionBarActivity a, String password) {
		// The ids and values are matched by index, so the two arrays must stay the same length and
		// order.
		int[] ids = {R.id.editText_name, R.id.editText_email, R.id.editText_password, R.id.editText_confirm_password,
				R.id.editText_address, R.id.editText_country, R.id.editText_zipcode, R.id.editText_phone,
				R.id.editText_regnumber};
		String[] values = {"Neha Shah", "neha@example.com", password, password, "1 Hill Road", "India", "560002",
				"9000000001", "555"};
		for (int i = 0; i < ids.length; i++) {
			((TextView) a.findViewById(ids[i])).setText(values[i]);
		}
		// Ticks the acceptance box that the form requires alongside the fields.
		a.findViewById(R.id.checkBox_accept).performClick();
	}

	/** The browser's part: posts what WebViewActivity posted, follows the redirect, hands the page over. */
	private String browse(WebViewActivity web) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(UrlUtil.SERVER + "/regrequesthandler.php").openConnection();
		// Redirects are not followed so the 302 and its Location can be checked.
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		post.getOutputStream().write(postedForm().getBytes("UTF-8"));
		assertEquals(302, post.getResponseCode());
		// Location is a path and is joined to the server address to get the page.
		String url = UrlUtil.SERVER + post.getHeaderField("Location");
		String page = StubSupport.read(url);
		WebView view = (WebView) web.findViewById(R.id.webview);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Runs the page callbacks the activity expects from a real load before the HTML is handed
		// over.
		client.onPageStarted(view, url, null);
		client.onPageFinished(view, url);
		// The interface object is typed only as Object here, so processHTML is looked up and
		// called by reflection.
		Object htmlOut = shadowOf(view).getJavascriptInterface("HTMLOUT");
		Method processHTML = htmlOut.getClass().getMethod("processHTML", String.class);
		processHTML.setAccessible(true);
		processHTML.invoke(htmlOut, page);
		idle();
		return url;
	}

	private String postedForm() {
		return PostKeepingWebView.posted;
	}

	/** Nothing written to the device log holds the text. */
	private static void assertNotLogged(String text) {
		// Every entry the log holds so far is checked.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(text));
		}
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
