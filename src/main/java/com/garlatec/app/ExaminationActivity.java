/*
 * Runs one exam session in four stages: pick an exam, load its questions, answer them, then show
 * statistics and post the result to the server. Each stage is a fragment swapped into
 * R.id.container, and the fragments report back through the callback interfaces this activity
 * implements. Questions and review state pass to the question screen through static fields on
 * QuestionFragment rather than through arguments. The result fields below are filled first by
 * onExamSelected and later by onExamFinish, and ResultSubmit reads them on a background thread
 * when it builds the POST form.
 */
package com.garlatec.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.garlatec.app.api.ChapterItem;
import com.garlatec.app.api.CourseItem;
import com.garlatec.app.api.PaperItem;
import com.garlatec.app.api.QuestionItem;
import com.garlatec.app.api.SubjectItem;
import com.garlatec.app.api.TestItem;
import com.garlatec.app.api.UserItem;
import com.garlatec.app.fragment.ExamSelectionFragment;
import com.garlatec.app.fragment.ExamStatisticsFragment;
import com.garlatec.app.fragment.HelpImageFragment;
import com.garlatec.app.fragment.LoadingQuestionsFragment;
import com.garlatec.app.fragment.QuestionFragment;
import com.garlatec.app.fragment.QuestionNavigationFragment;
import com.garlatec.app.utils.MyPreference;
import com.garlatec.app.api.UrlUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

/**
 * Both the navigation drawer and the question screen work on the same static
 * QuestionFragment.QUESTIONS list, so selecting a drawer item and attempting a question stay in
 * step.
 */
public class ExaminationActivity extends ActionBarActivity
		implements QuestionNavigationFragment.QuestionNavigationCallbacks,
		ExamSelectionFragment.OnExamSelectionCallBack,
		LoadingQuestionsFragment.OnQuestionLoadCompleteCallback,
		QuestionFragment.OnQuestionAttemptCallback,
		ExamStatisticsFragment.OnReviewCallback {

	private QuestionNavigationFragment mNavigationDrawerFragment;
	/**
	 * Set in onClickExamStart and onReviewClicked; onQuestionNavigationItemClicked needs one of
	 * these to have run first, or this is still null.
	 */
	private QuestionFragment mQuestionFragment;

	private CharSequence mTitle;

	public static final boolean IS_EXAM_RUNNING = false;
	private ProgressDialog progressDialog;

	// RESULT PARAMETERS
	private CourseItem courseItem;
	/**
	 * The course, subject, chapter, paper and test items may be null, depending on whether a
	 * chapter or mock exam was picked; the result form sends an empty string for any that is
	 * missing.
	 */
	private SubjectItem subjectItem;
	private ChapterItem chapterItem;
	private PaperItem paper;
	private TestItem test;
	private String examType;
	private int examLevel;
	private int totalQuestions = 0;
	private int totalMarks = 0;
	private int totalTrue = 0;
	private int totalFalse = 0;
	private int totalScore = 0;

	/**
	 * Stays "FAIL" unless onExamFinish works out a pass ratio.
	 */
	private String resultStatus = "FAIL";
	
	/**
	 * Becomes true only after the server answers with CODE 1, so a failed upload is tried again
	 * the next time onExamFinish runs.
	 */
	private boolean isResultSubmitted = false;
	/**
	 * Set true by a back press and cleared when an exam starts, so a finish callback that fires
	 * after the user has backed out does not record or upload a result.
	 */
	private boolean onBackPressed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_examination);

		mNavigationDrawerFragment = (QuestionNavigationFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		
		// The selection screen is put on the back stack, so the stack holds one entry at first;
		// onBackPressed finishes the activity at that depth.
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.container, new ExamSelectionFragment()).addToBackStack("Exam")
		.commit();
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
			getMenuInflater().inflate(R.menu.examination, menu);
			try {
				// Puts the stored user's name on the profile action. Any error while reading the
				// user is only logged, and the menu is still shown.
				UserItem user = new MyPreference(this).getUser();
				if (user != null) {
					MenuItem mi = menu.findItem(R.id.action_profile);
					mi.setTitle(user.getName());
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
		if (id == R.id.action_profile) {
			// ACTION 1 makes MainActivity show login or home, depending on whether a user is
			// stored; this activity finishes, so Back will not return to the exam.
			Intent i = new Intent(this, MainActivity.class);
			i.putExtra("ACTION", 1);
			startActivity(i);
			finish();
			return true;
		} else if (id == R.id.action_drawer) {
			// The drawer lists the questions, so it only opens while a question screen is active.
			if (QuestionFragment.is_active) {
				mNavigationDrawerFragment.toggleDrawer();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onExamSelected(CourseItem courseItem, SubjectItem subjectItem,
			ChapterItem chapterItem, PaperItem paperItem, TestItem testItem,
			int level, boolean isMock) {

		this.courseItem = courseItem;
		this.subjectItem = subjectItem;
		this.chapterItem = chapterItem;
		paper = paperItem;
		test = testItem;
		examType = isMock ? "Mock" : "Chapter";
		examLevel = level;

		// These ids are only logged. A missing item is shown as 0.
		int courseId = courseItem == null ? 0 : courseItem.getSkuId();
		int subject = subjectItem == null ? 0 : subjectItem.getSkuId();
		int chapter = (int) (chapterItem == null ? 0L : chapterItem.getId());

		Log.d("exam param", courseId + " / " + subject + " / " + chapter);

		// Chapter exams load by subject and chapter, and mock exams load by paper and test; the
		// level is passed in both cases.
		if (!isMock) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(
							R.id.container,
							LoadingQuestionsFragment.init(courseItem,
									subjectItem, chapterItem, level)).commit();
		} else {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(
							R.id.container,
							LoadingQuestionsFragment.init(courseItem,
									paperItem, testItem, level)).commit();
		}
	}

	@Override
	public void onQuestionLoadComplete(ArrayList<QuestionItem> questions) {
		// The loaded list becomes the shared static question set, and review mode is cleared so
		// the new attempt starts answerable; the swipe help overlay is shown before the exam
		// starts.
		QuestionFragment.QUESTIONS = questions;
		QuestionFragment.IS_IN_REVIEW_MODE = false;
		HelpImageFragment f = new HelpImageFragment(R.drawable.help_swipe_left);
		f.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
		f.show(getSupportFragmentManager(), "");
	}

	@Override
	public void onQuestionAttempt() {
		mNavigationDrawerFragment.refreshList();
	}

	@Override
	public void onClickExamStart() {
		onBackPressed = false;
		mQuestionFragment = new QuestionFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, mQuestionFragment).commit();
		// The drawer gets the same list reference that the new question screen reads, so answer
		// changes show in both.
		mNavigationDrawerFragment.setQuestions(QuestionFragment.QUESTIONS);
	}

	@Override
	public void onExamFinish(int totalQuestion, int totalAttemt, int totalRight,
			int timeInSec) {
		if(!onBackPressed){
			totalQuestions = totalQuestion;
			totalTrue = totalRight;
			// Questions that were not attempted count as false, because false is the total minus
			// the right answers.
			totalFalse = totalQuestions - totalTrue;
			totalScore = 4 * totalTrue;
			
			try {
				// Pass means at least half correct. For example, 10/5 = 2.0 gives PASS, and 10/4 =
				// 2.5 gives FAIL. With 0 right, float division gives Infinity (or NaN when there
				// are also 0 questions), and both compare as FAIL rather than throwing.
				resultStatus = ((float) totalQuestion / totalRight) <= 2 ? "PASS" : "FAIL";
			} catch (Exception e) {
			}
			
			getSupportFragmentManager()
					.beginTransaction()
					.replace(
							R.id.container,
							ExamStatisticsFragment.instantiate(totalQuestion,
									totalAttemt, totalRight, timeInSec))
					.commit();
			
			// The upload runs only until one has succeeded, so going back into the stats screen
			// later does not post the result twice.
			if(!isResultSubmitted)
				new ResultSubmit().execute(UrlUtil.API + "add_exam_result");
		}
	}

	@Override
	public void onReviewClicked() {
		// Review starts again from question 1 over the same static question list, in read-only
		// review mode.
		QuestionFragment.IS_IN_REVIEW_MODE = true;
		QuestionFragment.CURRENT_QUESTION = 1;
		mQuestionFragment = new QuestionFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, mQuestionFragment).commit();
	}

	@Override
	public void onQuestionNavigationItemClicked(int position) {
		mQuestionFragment.setQuestion(position);
	}

	@Override
	public void onBackPressed() {
		onBackPressed = true;
		// Any back press first sets the flag that mutes onExamFinish, and it does so even when it
		// only pops a fragment.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1)
			getSupportFragmentManager().popBackStack();
		else
			finish();
	}

	public void changeFragment(Fragment fragment, boolean addToBackStack) {
	}

	public void setDrawerLayoutNavigation(int type) {
		// The type is passed straight to the drawer fragment as its lock mode.
		mNavigationDrawerFragment.setDrawerLockMode(type);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the menu so the profile title matches the user who is stored now.
		supportInvalidateOptionsMenu();
	}

	/**
	 * Posts the finished exam's result fields as a form and reports the outcome with a toast. It
	 * returns "success" only when the JSON reply has CODE 1, and null on any other code or on any
	 * exception.
	 */
	private class ResultSubmit extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created on the UI thread before the request starts, and it is
			// dismissed in onPostExecute whatever the result.
			progressDialog = new ProgressDialog(ExaminationActivity.this);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpPost httpPost = new HttpPost(params[0]);

				HttpParams httpParameters = new BasicHttpParams();
				HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParameters, "ISO-8859-1");
				HttpProtocolParams.setUseExpectContinue(httpParameters, true);

				HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
				// Both values are in milliseconds, for connecting and for waiting on socket reads.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 999999999);
				HttpConnectionParams.setSoTimeout(httpParameters, 999999999);
				HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
				SchemeRegistry schReg = new SchemeRegistry();
				schReg.register(new Scheme("http",
						PlainSocketFactory.getSocketFactory(), 80));
				schReg.register(new Scheme("https",
						SSLSocketFactory.getSocketFactory(), 443));
				ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
						httpParameters, schReg);
				DefaultHttpClient httpclient = new DefaultHttpClient(conMgr,
						httpParameters);
				ArrayList<NameValuePair> nameValuePairs;

				nameValuePairs = new ArrayList<NameValuePair>();
				
				MyPreference preference = new MyPreference(getApplicationContext());
				UserItem userItem = preference.getUser();
				
				// A missing user is sent as userid 0.
				nameValuePairs.add(new BasicNameValuePair("userid", (userItem == null ? 0 : userItem.getId()) + ""));
				nameValuePairs.add(new BasicNameValuePair("course", (courseItem == null ? "" : courseItem.getSkuName()) + ""));
				nameValuePairs.add(new BasicNameValuePair("subject", (subjectItem == null ? "" : subjectItem.getSkuName()) + ""));
				nameValuePairs.add(new BasicNameValuePair("chapter", chapterItem == null ? "" : chapterItem.getName()));
				nameValuePairs.add(new BasicNameValuePair("examtype", examType));
				nameValuePairs.add(new BasicNameValuePair("paper", (paper == null ? "" : paper.getName()) + ""));
				nameValuePairs.add(new BasicNameValuePair("test", (test == null ? "" : test.getName()) + ""));
				nameValuePairs.add(new BasicNameValuePair("level", "" + examLevel));
				// Total and totalscore are sent as twice the question count and twice the right
				// answers. For example, 10 questions with 7 right sends total=20 and
				// totalscore=14, along with the raw counts that follow.
				nameValuePairs.add(new BasicNameValuePair("total", "" + (totalQuestions * 2)));
				nameValuePairs.add(new BasicNameValuePair("totalscore", "" + (totalTrue * 2)));				
				nameValuePairs.add(new BasicNameValuePair("totalquestions", totalQuestions+""));
				nameValuePairs.add(new BasicNameValuePair("true", totalTrue+""));
				nameValuePairs.add(new BasicNameValuePair("false", totalFalse+""));
				nameValuePairs.add(new BasicNameValuePair("status", resultStatus));
				
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				final HttpResponse resp = httpclient.execute(httpPost);

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(resp.getEntity().getContent()));
				StringBuilder builder = new StringBuilder();
				for (String str = reader.readLine(); str != null; str = reader
						.readLine()) {
					builder.append(str);
				}

				Log.d("response", builder.toString());
				
				// The reply must be a JSON object with an integer CODE and a string MSG; if either
				// is missing the code throws, and the method falls through to null.
				JSONObject obj = new JSONObject(builder.toString());
				int status = obj.getInt("CODE");
				obj.getString("MSG");

				return status == 1 ? "success" : null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// The toast shows the literal "success" text that doInBackground returns.
			if(result != null){
				isResultSubmitted = true;
				Toast.makeText(ExaminationActivity.this, result, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ExaminationActivity.this, "Result not saved", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
