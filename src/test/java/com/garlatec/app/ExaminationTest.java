/*
 * Robolectric tests that drive the exam screens against the stub server, which is restarted before
 * each test. They cover choosing a chapter or mock test and the checks on that choice, the
 * subscription filter on subjects, loading questions, answering with the timer and question
 * drawer, submitting, scoring, review, and the stored-results list. Every helper acts on the
 * shared `exam` field, clicks or selects, then runs the main looper so the resulting work is done
 * before the next assertion. Background loads are awaited with StubSupport.waitUntil, and the
 * lifecycle test holds them in a paused executor and releases them later. Scores are checked on
 * screen and again in what the stub returns from get_exam_result.
 */
package com.garlatec.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlatec.app.api.SubjectItem;
import com.garlatec.app.api.UrlUtil;
import com.garlatec.app.api.UserItem;
import com.garlatec.app.dialog.ConnectionErrorDialog;
import com.garlatec.app.fragment.ExamSelectionFragment;
import com.garlatec.app.fragment.ExamStatisticsFragment;
import com.garlatec.app.fragment.LoadingQuestionsFragment;
import com.garlatec.app.fragment.QuestionFragment;
import com.garlatec.app.utils.MyPreference;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exam selection, loading, the exam with its timer and drawer, finish, review, results. */
@RunWith(RobolectricTestRunner.class)
public class ExaminationTest {
	/**
	 * The activity every helper acts on. It is set by open() and by the tests that build
	 * ExaminationActivity themselves, so it must be reassigned whenever the activity is rebuilt or
	 * recreated.
	 */
	private ExaminationActivity exam;

	@Before
	public void setUp() {
		// Each test gets a running stub. Tests that need an unreachable server stop it themselves
		// and may start it again.
		StubSupport.server();
	}

	private static void idle() {
		// Runs only what is queued on the main looper. Work on other threads is awaited with
		// StubSupport.waitUntil instead.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher loads the catalogue, then the exam screen opens as MainActivity opens it. */
	private void open() {
		// SplashActivity fetches the catalogue first. Its next started activity shows that fetch
		// is done, and that intent is then ignored.
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		StubSupport.waitUntil(() -> shadowOf(splash).getNextStartedActivity() != null);
		exam = Robolectric.buildActivity(ExaminationActivity.class).setup().get();
		idle();
	}

	/**
	 * Idling after the click lets the listeners, fragment changes and dialogs it triggers settle
	 * before the caller asserts.
	 */
	private void click(int id) {
		exam.findViewById(id).performClick();
		idle();
	}

	/**
	 * Position 0 is the prompt row: the course spinner counts 2 entries with the one course at
	 * position 1, and the selection toasts fire when it is left on 0. Idling lets the selection
	 * listener fill the dependent spinners.
	 */
	private void choose(int spinner, int position) {
		((Spinner) exam.findViewById(spinner)).setSelection(position);
		idle();
	}

	private String text(int id) {
		return ((TextView) exam.findViewById(id)).getText().toString();
	}

	/**
	 * The fragment in the container shows which stage is on screen: selection, loading, question
	 * or statistics.
	 */
	private Object screen() {
		return exam.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private void startAndWaitForQuestions() {
		// Questions load in the background while LoadingQuestionsFragment is shown.
		click(R.id.button_start);
		// The wait ends when a view with the start id is visible again, i.e. the summary with
		// question count and time is showing.
		StubSupport.waitUntil(() -> exam.findViewById(R.id.button_start).getVisibility() == View.VISIBLE);
	}

	/** Course 1, subject 11, its first chapter, easy: MCQ q1, q2, q3, q5 and non-MCQ q4. */
	private void loadChapterOne() {
		// Position 1 in each spinner is the first real entry after its prompt row.
		choose(R.id.spinner_course, 1);
		choose(R.id.spinner_subject, 1);
		choose(R.id.spinner_chapter, 1);
		startAndWaitForQuestions();
	}

	private void begin() {
		click(R.id.button_start);
		// The second start click opens the info dialog, and its positive button enters the first
		// question.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void submit() {
		click(R.id.button_submit);
		// The sending dialog is captured right after the click, before the result post returns, so
		// the wait below follows that dialog and not a later one.
		final Dialog sending = ShadowDialog.getLatestDialog();
		StubSupport.waitUntil(() -> !sending.isShowing());
	}

	private static JSONObject lastResult(int userId) throws Exception {
		// Only the first DATA entry is read, and the tests take it as the result just saved.
		return new JSONObject(StubSupport.read(UrlUtil.API + "get_exam_result?userid=" + userId)).getJSONArray("DATA").getJSONObject(0);
	}

	@Test
	public void chapterExamIsAnsweredSubmittedScoredAndStored() throws Exception {
		// Logging a user in lifts the guest limits shown in guestGetsOnlyTheFirstChapterAndNoMock
		// and adds user id 1's subscriptions.
		StubSupport.storeUser("asha@example.com", "secret1");
		open();
		loadChapterOne();
		assertEquals("5", text(R.id.textView_questions));
		// 4 m 30 s is 270 seconds, the same span the timer test counts down and then reports as
		// time taken.
		assertTrue(text(R.id.textView_time).startsWith("4 m 30 s"));
		click(R.id.button_start);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(info).getMessage().toString().startsWith("Total Questions : 5"));
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// Trace of the answers: q1 right, q2 wrong, q3 right and flagged for review, q4 non-MCQ
		// and only viewed, q5 answered then cleared.
		click(R.id.radio_option_1); // q1 right
		click(R.id.button_next);
		click(R.id.radio_option_1); // q2 wrong
		click(R.id.button_next);
		click(R.id.radio_option_3); // q3 right ("Plant &amp; machinery"), marked for review
		click(R.id.toggleButton_review);
		click(R.id.button_next);
		assertEquals(View.VISIBLE, exam.findViewById(R.id.layout_answer).getVisibility()); // q4 shows its answer
		click(R.id.button_next);
		click(R.id.radio_option_4); // q5 right, then cleared
		click(R.id.button_clear);
		submit();

		assertTrue(screen() instanceof ExamStatisticsFragment);
		// Attempts 4 is right plus wrong. Right 3 counts q1, q3 and the non-MCQ q4, wrong 1 counts
		// only q2, and the cleared q5 is in neither. Marks 6 matches two for each of the 3 right.
		assertEquals("4", text(R.id.textView_attempts));
		assertEquals("3", text(R.id.textView_right));
		assertEquals("1", text(R.id.textView_wrong));
		assertEquals("6", text(R.id.textView_marks));
		assertEquals("PASS", text(R.id.textView_result).trim());
		assertEquals("success", ShadowToast.getTextOfLatestToast());
		// The stored "false" is 2, not the 1 shown on screen, because it also counts the
		// unanswered q5: 5 questions minus 3 right.
		JSONObject stored = lastResult(1);
		assertEquals("Accounting Basics", stored.getString("chapter"));
		assertEquals("Chapter", stored.getString("examtype"));
		assertEquals("3", stored.getString("true"));
		assertEquals("2", stored.getString("false"));
		assertEquals("PASS", stored.getString("status"));
	}

	@Test
	public void mockExamShowsInstructionsAndLoadsTheChosenTest() throws Exception {
		StubSupport.storeUser("asha@example.com", "secret1");
		open();
		// Mock mode swaps the chapter spinners for paper and test spinners, and picking a course
		// then opens the course's instructions.
		click(R.id.radio_mock);
		choose(R.id.spinner_course, 1);
		AlertDialog instructions = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(instructions.isShowing());
		// The instructions use a custom view whose first child is the title carrying the course
		// name.
		TextView title = (TextView) ((ViewGroup) shadowOf(instructions).getView()).getChildAt(0);
		assertTrue(title.getText().toString().contains("CA Foundation"));
		// The neutral button closes the instructions, after which paper and test can be chosen.
		instructions.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		choose(R.id.spinner_paper, 1);
		choose(R.id.spinner_test, 1);
		startAndWaitForQuestions();
		assertEquals("MOCK", text(R.id.textView_examtype));
		assertEquals("Paper 1", text(R.id.textView_subject));
		assertEquals("Test 1", text(R.id.textView_chapter));
		assertEquals("2", text(R.id.textView_questions));

		begin();
		// Only the second of the two mock options is chosen, giving 1 right.
		assertTrue(text(R.id.textView_question).contains("Goodwill"));
		click(R.id.radio_option_2);
		submit();
		assertEquals("1", text(R.id.textView_right));
		JSONObject stored = lastResult(1);
		assertEquals("Mock", stored.getString("examtype"));
		assertEquals("Paper 1", stored.getString("paper"));
		assertEquals("Test 1", stored.getString("test"));
	}

	@Test
	public void guestGetsOnlyTheFirstChapterAndNoMock() {
		open();
		choose(R.id.spinner_course, 1);
		choose(R.id.spinner_subject, 1);
		// Chapter position 2 is the second chapter, which a guest may not start, so the screen
		// stays on selection.
		choose(R.id.spinner_chapter, 2);
		click(R.id.button_start);
		assertEquals("Only first chapter free for Guest User.", ShadowToast.getTextOfLatestToast());
		assertTrue(screen() instanceof ExamSelectionFragment);

		choose(R.id.spinner_chapter, 1);
		// Switching to mock still shows the instructions. The block only comes on start, which
		// puts the chapter radio back.
		click(R.id.radio_mock);
		AlertDialog instructions = ShadowAlertDialog.getLatestAlertDialog();
		instructions.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		click(R.id.button_start);
		assertTrue(((RadioButton) exam.findViewById(R.id.radio_chapter)).isChecked());
		assertEquals(instructions, ShadowAlertDialog.getLatestAlertDialog()); // no mock instructions again
		assertTrue(screen() instanceof ExamSelectionFragment);

		// After the mode switches back, subject and chapter are chosen again before the first
		// chapter loads. The loading fragment is checked at once, before the load ends.
		choose(R.id.spinner_subject, 1);
		choose(R.id.spinner_chapter, 1);
		click(R.id.button_start);
		assertTrue(screen() instanceof LoadingQuestionsFragment);
	}

	@Test
	public void eachFieldLeftUnselectedIsToasted() throws Exception {
		StubSupport.storeUser("asha@example.com", "secret1");
		open();
		// The checks run in a fixed order and each toast names only the first empty field: course,
		// subject, chapter, then paper and test once mock is chosen.
		click(R.id.button_start);
		assertEquals("Please Select Course", ShadowToast.getTextOfLatestToast());
		choose(R.id.spinner_course, 1);
		click(R.id.button_start);
		assertEquals("Please Select Subject", ShadowToast.getTextOfLatestToast());
		choose(R.id.spinner_subject, 1);
		click(R.id.button_start);
		assertEquals("Please Select Chapter", ShadowToast.getTextOfLatestToast());
		click(R.id.radio_mock);
		// Dismisses the mock instructions that picking mock opened, so the next start reaches the
		// paper check.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		click(R.id.button_start);
		assertEquals("Please Select Paper", ShadowToast.getTextOfLatestToast());
		choose(R.id.spinner_paper, 1);
		click(R.id.button_start);
		assertEquals("Please Select Test", ShadowToast.getTextOfLatestToast());
		assertTrue(screen() instanceof ExamSelectionFragment);
	}

	@Test
	public void expiredSubscriptionsSubjectsAreLeftOut() throws Exception {
		StubSupport.storeUser("asha@example.com", "secret1"); // course 1: 11, 12 running; course 2: 21 expired
		open();
		Spinner course = (Spinner) exam.findViewById(R.id.spinner_course);
		// Two entries: the prompt and course 1. Course 2 is left out because its only subscribed
		// subject, 21, has expired.
		assertEquals(2, course.getCount());
		assertEquals(1, course.getItemIdAtPosition(1));
		choose(R.id.spinner_course, 1);
		Spinner subject = (Spinner) exam.findViewById(R.id.spinner_subject);
		// Three entries: the prompt plus subjects 11 and 12.
		assertEquals(3, subject.getCount());
		assertEquals(11, ((SubjectItem) subject.getItemAtPosition(1)).getSkuId());
		assertEquals(12, ((SubjectItem) subject.getItemAtPosition(2)).getSkuId());
	}

	@Test
	public void switchingToMockAndBackKeepsTheSubscriptionFilter() throws Exception {
		StubSupport.storeUser("asha@example.com", "secret1");
		MyPreference preference = new MyPreference(RuntimeEnvironment.getApplication());
		UserItem user = preference.getUser(); // adds subject 22 of course 2, whose 21 has expired
		// The added subscription uses the same comma-ended subject list as the stored ones and
		// expires far ahead, so course 2 gets one running subject.
		user.setSubscribes(user.getSubscribes().put(new JSONObject("{\"id\":9,\"course\":2,\"subject\":\"22,\","
				+ "\"amount\":\"2500\",\"regdate\":\"2024-01-01\",\"expdate\":\"2099-01-01\"}")));
		preference.setUser(user);
		open();
		choose(R.id.spinner_course, 2);
		// Switching to mock and back reloads the course list. The second pick of course 2 must
		// still list only 22 and keep the expired 21 out.
		click(R.id.radio_mock);
		click(R.id.radio_chapter);
		choose(R.id.spinner_course, 2);
		Spinner subject = (Spinner) exam.findViewById(R.id.spinner_subject);
		assertEquals(2, subject.getCount());
		assertEquals(22, ((SubjectItem) subject.getItemAtPosition(1)).getSkuId());
	}

	@Test
	public void reviewShowsTheAnswerGivenRedAndTheRightOneGreen() throws Exception {
		StubSupport.storeUser("asha@example.com", "secret1");
		open();
		loadChapterOne();
		begin();
		click(R.id.radio_option_2); // q1: Cash account; right is Purchases account
		click(R.id.button_next);
		// Right answers are q2 and q4, which counts as right without being answered: 2 of 5.
		click(R.id.radio_option_2); // q2 right: with non-MCQ q4, 2 of 5 right is 40%
		submit();
		assertEquals("FAIL", text(R.id.textView_result).trim());
		assertEquals("FAIL", lastResult(1).getString("status"));
		// Review reopens the exam from Q1 with the stored answers in read-only options.
		click(R.id.button_review);

		assertTrue(text(R.id.textView_question).startsWith("Q: 1)"));
		RadioButton given = (RadioButton) exam.findViewById(R.id.radio_option_2);
		RadioButton right = (RadioButton) exam.findViewById(R.id.radio_option_1);
		assertTrue(given.isChecked());
		assertFalse(given.isEnabled());
		assertEquals(exam.getResources().getColor(R.color.question_red), ((ColorDrawable) given.getBackground()).getColor());
		assertEquals(exam.getResources().getColor(R.color.question_green), ((ColorDrawable) right.getBackground()).getColor());
		// In review the submit button reads End and closes the activity instead of posting again.
		assertEquals("End", text(R.id.button_submit));
		click(R.id.button_submit);
		assertTrue(exam.isFinishing());
	}

	@Test
	public void unreachableServerIsToldOnEachExamScreen() throws Exception {
		// The stub is stopped before any request, so the activity's catalogue load fails at once.
		StubSupport.stop(); // neither catalogue nor server
		exam = Robolectric.buildActivity(ExaminationActivity.class).setup().get();
		StubSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ConnectionErrorDialog);
		// The mock layout still appears on the radio click even though no catalogue arrived.
		click(R.id.radio_mock);
		assertEquals(View.VISIBLE, exam.findViewById(R.id.layout_mock).getVisibility());

		StubSupport.server();
		open();
		choose(R.id.spinner_course, 1);
		choose(R.id.spinner_subject, 1);
		choose(R.id.spinner_chapter, 1);
		// Whatever dialog is latest now is kept only to detect the next one. The stub is stopped
		// after the forms loaded, so only the question load fails.
		final Dialog formsError = ShadowAlertDialog.getLatestAlertDialog();
		StubSupport.stop();
		click(R.id.button_start);
		StubSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != formsError);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ConnectionErrorDialog);

		StubSupport.server();
		exam = Robolectric.buildActivity(ExaminationActivity.class).setup().get();
		idle();
		loadChapterOne();
		// The third stage reaches a started exam, then loses the server just before submitting.
		begin();
		StubSupport.stop();
		// submit() still returns because the sending dialog closes on failure too, and the toast
		// reports the unsaved result.
		submit();
		assertEquals("Result not saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void examScreensLeftOrMadeAnewWhileLoadingCarryOn() {
		// Background loads queue without running until runHeldLoads, so lifecycle events can
		// happen mid-load.
		PausedExecutorService loads = StubSupport.holdLoads();
		ActivityController<ExaminationActivity> left = Robolectric.buildActivity(ExaminationActivity.class).setup();
		left.pause().stop().destroy(); // before the catalogue came
		// The catalogue result arrives after the first activity was destroyed. The test passes
		// only if nothing throws.
		StubSupport.runHeldLoads(loads);
		ActivityController<ExaminationActivity> controller = Robolectric.buildActivity(ExaminationActivity.class).setup();
		exam = controller.get();
		StubSupport.waitUntil(() -> ((Spinner) exam.findViewById(R.id.spinner_course)).getCount() > 1);
		choose(R.id.spinner_course, 1);
		choose(R.id.spinner_subject, 1);
		choose(R.id.spinner_chapter, 1);
		loads = StubSupport.holdLoads();
		click(R.id.button_start);
		// Recreating mid-load returns to the selection screen. The held question load then
		// finishes against the old instance.
		controller.recreate(); // as on a rotation while the questions load; the exam starts over
		StubSupport.runHeldLoads(loads);
		exam = controller.get();
		assertTrue(screen() instanceof ExamSelectionFragment);
		choose(R.id.spinner_course, 1);
		choose(R.id.spinner_subject, 1);
		choose(R.id.spinner_chapter, 1);
		loads = StubSupport.holdLoads();
		click(R.id.button_start);
		exam.onBackPressed(); // while the questions load
		controller.pause().stop().destroy();
		// No assertion follows: the load finishing after back and destroy must not throw.
		StubSupport.runHeldLoads(loads);
	}

	/**
	 * Calls the chronometer's tick listener directly, once per simulated second, instead of
	 * letting real time pass.
	 */
	private static void tick(Chronometer clock, int times) {
		for (int i = 0; i < times; i++) {
			clock.getOnChronometerTickListener().onChronometerTick(clock);
		}
	}

	@Test
	public void timerCountsOnlyRunningTimeAndSubmitsWhenItRunsOut() throws Exception {
		StubSupport.storeUser("asha@example.com", "secret1");
		open();
		loadChapterOne();
		click(R.id.button_start);
		Chronometer clock = (Chronometer) exam.findViewById(R.id.chronometer);
		// These 5 ticks come while the info dialog is open and, like the 5 paused ticks below, are
		// not counted.
		tick(clock, 5); // the info dialog is still open
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		click(R.id.button_pause);
		tick(clock, 5);
		click(R.id.button_resume);
		tick(clock, 269);
		// Only the 269 running ticks count: 270 − 269 leaves 1 s.
		assertEquals("0 m 1 s ", exam.getSupportActionBar().getTitle().toString());
		assertTrue(screen() instanceof QuestionFragment);

		// The 270th running tick ends the time and submits on its own, with no answer given.
		tick(clock, 1);
		final Dialog sending = ShadowDialog.getLatestDialog();
		StubSupport.waitUntil(() -> !sending.isShowing());
		assertTrue(screen() instanceof ExamStatisticsFragment);
		assertEquals("270", text(R.id.textView_time));
		// With nothing answered, the stored right count is 1, from the non-MCQ q4.
		assertEquals("1", lastResult(1).getString("true")); // non-MCQ q4 counts as right
	}

	@Test
	public void questionDrawerShowsEachStatusAndJumpsToAQuestion() throws Exception {
		StubSupport.storeUser("asha@example.com", "secret1");
		open();
		loadChapterOne();
		begin();
		// Sets up four states: q1 answered, q2 flagged unanswered, q3 answered and flagged, q4
		// never visited.
		click(R.id.radio_option_1);
		click(R.id.button_next);
		click(R.id.toggleButton_review);
		click(R.id.button_next);
		click(R.id.radio_option_3);
		click(R.id.toggleButton_review);
		shadowOf(exam).clickMenuItem(R.id.action_drawer);
		idle();

		GridView grid = (GridView) exam.findViewById(R.id.navigation_drawer);
		// Expected backgrounds in order for q1 to q4: green, red, blue and gray.
		int[] colours = {R.drawable.rect_green, R.drawable.rect_red, R.drawable.rect_blue, R.drawable.rect_gray};
		for (int i = 0; i < colours.length; i++) {
			assertEquals(colours[i], shadowOf(grid.getChildAt(i).getBackground()).getCreatedFromResId());
		}
		assertEquals("5", ((TextView) grid.getChildAt(4).findViewById(R.id.textView)).getText().toString());
		// A tap on the fifth cell must jump straight to question 5.
		grid.performItemClick(grid.getChildAt(4), 4, grid.getItemIdAtPosition(4));
		idle();
		assertTrue(text(R.id.textView_question).startsWith("Q: 5)"));
	}

	@Test
	public void resultsScreenListsTheUsersStoredExams() throws Exception {
		StubSupport.storeUser("ravi@example.com", "secret2");
		// ACTION 1 starts MainActivity for a logged-in user, as the launcher would.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ACTION", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_results);
		idle();
		final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandableListView);
		// The adapter is set only when the results load returns, so its presence marks the end of
		// the load.
		StubSupport.waitUntil(() -> list.getExpandableListAdapter() != null);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		list.expandGroup(0);
		idle();
		// After expanding, child 0 is the date header of the group and child 1 is its first result
		// row.
		assertEquals("2024-03-05 10:30", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("Company Law", ((TextView) list.getChildAt(1).findViewById(R.id.TextView_subject)).getText().toString());
		assertEquals("PASS", ((TextView) list.getChildAt(1).findViewById(R.id.TextView_status)).getText().toString());
	}

	@Test
	public void resultsScreenWithoutServerShowsConnectionError() throws Exception {
		StubSupport.storeUser("ravi@example.com", "secret2");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ACTION", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Stopping the stub after setup means only the results request fails.
		StubSupport.stop();
		shadowOf(main).clickMenuItem(R.id.action_results);
		StubSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ConnectionErrorDialog);
	}
}
