/*
 * Runs a timed, one-question-at-a-time exam screen over the shared static list QUESTIONS, with the
 * static CURRENT_QUESTION as the cursor. setupView draws the current question with its listeners
 * detached, then reattaches them, so that ticking boxes from code does not write back into the
 * item. User input goes through the two onCheckedChanged handlers and onClick into
 * setQuestionStatus, which updates the item and tells the host activity through
 * OnQuestionAttemptCallback. Chronometer ticks count time only after the info dialog closes and
 * while the pause overlay is hidden, and once the 54-seconds-per-question budget runs out,
 * submitExam tallies the results. In review mode the inputs are locked, submit becomes "End", and
 * the user's choice is shown red and the right option green.
 */
package com.garlatec.app.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlatec.app.ExaminationActivity;
import com.garlatec.app.R;
import com.garlatec.app.api.QuestionItem;
import com.garlatec.app.dialog.ExamInfoDialog;
import com.garlatec.app.api.UrlUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class QuestionFragment extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, Chronometer.OnChronometerTickListener,
		RadioGroup.OnCheckedChangeListener, DialogInterface.OnDismissListener,
		DialogInterface.OnCancelListener {

	/**
	 * Must be filled and non-empty before the view is created, because onCreateView shows item 0
	 * and reads size() for the dialog.
	 */
	public static ArrayList<QuestionItem> QUESTIONS;
	/**
	 * True between onResume and onPause.
	 */
	public static boolean is_active = false;
	/**
	 * Reset to 0 by every onCreateView; the next and previous buttons keep it within 0..size-1,
	 * but setQuestion stores whatever index it is given.
	 */
	public static int CURRENT_QUESTION = 0;

	/* views */
	private TextView mAnswerTextView;
	private Button mSubmitButtom;
	private TextView mQuestionTextView;
	private Button mNextButton;
	private Button mPrevButton;
	private RadioButton mOptionButton1;
	private RadioButton mOptionButton2;
	private RadioButton mOptionButton3;
	private RadioButton mOptionButton4;
	/**
	 * radio_option_0 stands for "no answer": checking it stores "" as the user answer and gives a
	 * NOT_ANSWERED or NOT_ATTEMPT_WITH_REVIEW status.
	 */
	private RadioButton mDefaultOptionButton;
	private CheckBox mReviewToggle;
	private View mAnswerView;
	private Chronometer mChoronometer;
	private Button mClearButton;
	private OnQuestionAttemptCallback onQuestionAttemptCallback;

	/* params */
	public static boolean IS_IN_REVIEW_MODE = false;
	/**
	 * Its checked id is what setQuestionStatus reads to tell answered questions from unanswered
	 * ones.
	 */
	private RadioGroup mAnswersGroup;
	/**
	 * Set only by onCancel or onDismiss of the info dialog; in review mode that dialog is never
	 * shown, so ticks never count.
	 */
	public boolean exam_start = false;
	/**
	 * Both counters grow on the same ticks; timeInSec is reported to onExamFinish, while
	 * elpseTimeInSec drives the remaining time and the auto-submit limit.
	 */
	private int timeInSec = 0;
	private int elpseTimeInSec = 0;
	private DisplayImageOptions mDisplayImageoptions;
	private ImageView imageView;
	private ProgressBar progressBar;
	private Button pauseButton;
	/**
	 * Overlay shown by the pause button; ticks are not counted while it is visible.
	 */
	private View pauseView;
	private Button resumeButton;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement
		// OnQuestionAttemptCallback.
		onQuestionAttemptCallback = (OnQuestionAttemptCallback) activity;

		// The launcher icon is the placeholder while loading, for an empty URI and on failure;
		// RGB_565 stores 2 bytes per pixel instead of 4.
		mDisplayImageoptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_question, container,
				false);
		/* initialize views */
		mNextButton = (Button) rootView.findViewById(R.id.button_next);
		mPrevButton = (Button) rootView.findViewById(R.id.button_previous);
		mSubmitButtom = (Button) rootView.findViewById(R.id.button_submit);
		mClearButton = (Button) rootView.findViewById(R.id.button_clear);
		imageView = (ImageView) rootView.findViewById(R.id.imageView);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		pauseView = rootView.findViewById(R.id.pause);
		pauseButton = (Button) rootView.findViewById(R.id.button_pause);
		resumeButton = (Button) rootView.findViewById(R.id.button_resume);

		mAnswersGroup = (RadioGroup) rootView
				.findViewById(R.id.radioGroup_options);
		mAnswerView = rootView.findViewById(R.id.layout_answer);
		mReviewToggle = (CheckBox) rootView.findViewById(R.id.toggleButton_review);
		mChoronometer = (Chronometer) rootView.findViewById(R.id.chronometer);
		// The clock starts at once, but onChronometerTick ignores ticks until exam_start is true.
		mChoronometer.start();
		mChoronometer.setOnChronometerTickListener(this);
		mDefaultOptionButton = (RadioButton) rootView
				.findViewById(R.id.radio_option_0);
		mOptionButton1 = (RadioButton) rootView.findViewById(R.id.radio_option_1);
		mOptionButton2 = (RadioButton) rootView.findViewById(R.id.radio_option_2);
		mOptionButton3 = (RadioButton) rootView.findViewById(R.id.radio_option_3);
		mOptionButton4 = (RadioButton) rootView.findViewById(R.id.radio_option_4);
		mQuestionTextView = (TextView) rootView
				.findViewById(R.id.textView_question);
		mAnswerTextView = (TextView) rootView.findViewById(R.id.textView_answer);

		/* add events listeners */
		mNextButton.setOnClickListener(this);
		mPrevButton.setOnClickListener(this);
		mSubmitButtom.setOnClickListener(this);

		CURRENT_QUESTION = 0;
		setupView();

		final ExamInfoDialog dialog = new ExamInfoDialog(getActivity());
		// At this point elapsed is 0, so 10 questions give 540 s, shown as "9 m 0 s ".
		dialog.setMessage("Total Questions : " + QUESTIONS.size()
				+ "\nTotal Time: " + getTime());

		// The listeners are set after show(), which still works because the user can only close
		// the dialog later.
		if (!IS_IN_REVIEW_MODE) {
			dialog.show();
			dialog.setOnDismissListener(this);
			dialog.setOnCancelListener(this);
		}
		pauseButton.setOnClickListener(this);
		resumeButton.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		is_active = true;
		// Requires the host to be an ExaminationActivity, or the cast throws.
		ExaminationActivity activity = (ExaminationActivity) getActivity();
		activity.getSupportActionBar().setTitle("Question");
		activity.setDrawerLayoutNavigation(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	@Override
	public void onPause() {
		super.onPause();
		is_active = false;
	}

	/**
	 * Does nothing outside review mode.
	 */
	private void setControlsMode() {

		if (IS_IN_REVIEW_MODE) {
			mOptionButton1.setEnabled(false);
			mOptionButton2.setEnabled(false);
			mOptionButton3.setEnabled(false);
			mOptionButton4.setEnabled(false);
			pauseButton.setVisibility(View.GONE);
			mReviewToggle.setEnabled(false);
			mReviewToggle.setVisibility(View.INVISIBLE);
			mClearButton.setEnabled(false);
			mClearButton.setVisibility(View.INVISIBLE);
			mChoronometer.setVisibility(View.INVISIBLE);
			mAnswersGroup.setEnabled(false);
		}

	}

	/**
	 * Detaching lets setupView call setChecked and check without firing handlers that would
	 * overwrite the item's status and user answer with a half-drawn state.
	 */
	private void enableEvents(boolean b) {
		if (b) {
			mReviewToggle.setOnCheckedChangeListener(this);
			mClearButton.setOnClickListener(this);
			mAnswersGroup.setOnCheckedChangeListener(this);
			mChoronometer.setOnChronometerTickListener(this);
		} else {
			mReviewToggle.setOnCheckedChangeListener(null);
			mClearButton.setOnClickListener(null);
			mAnswersGroup.setOnCheckedChangeListener(null);
			mChoronometer.setOnChronometerTickListener(null);
		}
	}

	private void setupView() {

		enableEvents(false);

		// CURRENT_QUESTION must be a valid index here.
		QuestionItem questionItem = QUESTIONS.get(CURRENT_QUESTION);

		// Both review statuses tick the review box.
		if (questionItem.getStatus() == QuestionItem.Status.ATTEMPT_WITH_REVIEW) {
			mReviewToggle.setChecked(true);
		} else if (questionItem.getStatus() == QuestionItem.Status.NOT_ATTEMPT_WITH_REVIEW) {
			mReviewToggle.setChecked(true);
		} else {
			mReviewToggle.setChecked(false);
		}

		String[] options = questionItem.getOptions();
		if (options.length > 0) {

		}

		boolean isMcq = questionItem.isMcq();

		/*
		 * Set question and option texts.
		 */

		mQuestionTextView.setText(Html.fromHtml("Q: " + (CURRENT_QUESTION + 1)
				+ ") " + questionItem.getQuestion()));

		// Assumes at least four options, or indexing throws.
		if (isMcq) {
			mOptionButton1.setText(Html.fromHtml(""
					+ questionItem.getOptions()[0]));
			mOptionButton2.setText(Html.fromHtml(""
					+ questionItem.getOptions()[1]));
			mOptionButton3.setText(Html.fromHtml(""
					+ questionItem.getOptions()[2]));
			mOptionButton4.setText(Html.fromHtml(""
					+ questionItem.getOptions()[3]));
			/* hide answer */
			mAnswerView.setVisibility(View.GONE);

			mAnswersGroup.setVisibility(View.VISIBLE);

		} else {
			// A non-MCQ question shows its answer openly and hides the options.
			mAnswerTextView.setText(Html.fromHtml("A: "
					+ questionItem.getAnswer()));
			mAnswerView.setVisibility(View.VISIBLE);

			mAnswersGroup.setVisibility(View.GONE);
		}

		/*
		 * load the question image
		 */
		if (questionItem.getImage() != null && questionItem.getImage().length()>0) {
			// The URL is IMAGE_PREFIX + "question/" + the item's image name.
			ImageLoader.getInstance().displayImage(UrlUtil.IMAGE_PREFIX + "question/"+questionItem.getImage(),
					imageView, mDisplayImageoptions,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setProgress(0);
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							progressBar.setVisibility(View.GONE);
							imageView.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
							// Percent loaded, for example 512 of 2048 bytes gives 25.
							progressBar.setProgress(Math.round(100.0f * current
									/ total));
						}
					});
		} else {
			progressBar.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
		}

		/*
		 * exam review mode
		 */

		setControlsMode();

		if (IS_IN_REVIEW_MODE) {
			/* override submit button */
			mSubmitButtom.setText("End");
			// Replaces the fragment's own listener, so in review mode submit goes back instead of
			// calling submitExam.
			mSubmitButtom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});

			/* colorize result */

			mOptionButton1.setBackgroundColor(Color.WHITE);
			// White first clears colours left from the previous question.
			mOptionButton2.setBackgroundColor(Color.WHITE);
			mOptionButton3.setBackgroundColor(Color.WHITE);
			mOptionButton4.setBackgroundColor(Color.WHITE);
			mDefaultOptionButton.setBackgroundColor(Color.WHITE);
			// getPreviousAnsweredRadioButtonId and getRightAnswerRadiouButtonId run for every
			// question, MCQ or not, so each item needs four options and non-null answers.
			mAnswersGroup.check(getPreviousAnsweredRadioButtonId());

			// Green is applied after red, so when the user's choice is right the button ends up
			// green; with no answer, radio_option_0 turns red.
			RadioButton rightButton = (RadioButton) mAnswersGroup
					.findViewById(getRightAnswerRadiouButtonId());
			RadioButton userButton = (RadioButton) mAnswersGroup
					.findViewById(getPreviousAnsweredRadioButtonId());
			userButton.setBackgroundColor(getResources().getColor(
					R.color.question_red));
			rightButton.setBackgroundColor(getResources().getColor(
					R.color.question_green));

		} else {
			mAnswersGroup.check(getPreviousAnsweredRadioButtonId());
			enableEvents(true);
		}

	}

	/**
	 * Matches the stored user answer against options 0 to 3 by exact string equality, and the
	 * first match wins; for options {"A","B","C","D"} and answer "C" it returns radio_option_3,
	 * and "" or no match gives radio_option_0.
	 */
	private int getPreviousAnsweredRadioButtonId() {

		int resourceId;
		QuestionItem questionItem = QUESTIONS.get(CURRENT_QUESTION);
		if (questionItem.getUserAnswer().equals(questionItem.getOptions()[0])) {
			resourceId = R.id.radio_option_1;
		} else if (questionItem.getUserAnswer().equals(
				questionItem.getOptions()[1]))
			resourceId = R.id.radio_option_2;
		else if (questionItem.getUserAnswer().equals(
				questionItem.getOptions()[2]))
			resourceId = R.id.radio_option_3;
		else if (questionItem.getUserAnswer().equals(
				questionItem.getOptions()[3]))
			resourceId = R.id.radio_option_4;
		else
			resourceId = R.id.radio_option_0;

		return resourceId;
	}

	/**
	 * Same mapping for the correct answer; it is case-sensitive, while submitExam compares
	 * ignoring case.
	 */
	private int getRightAnswerRadiouButtonId() {

		int resourceId;
		QuestionItem questionItem = QUESTIONS.get(CURRENT_QUESTION);
		if (questionItem.getAnswer().equals(questionItem.getOptions()[0]))
			resourceId = R.id.radio_option_1;
		else if (questionItem.getAnswer().equals(questionItem.getOptions()[1]))
			resourceId = R.id.radio_option_2;
		else if (questionItem.getAnswer().equals(questionItem.getOptions()[2]))
			resourceId = R.id.radio_option_3;
		else if (questionItem.getAnswer().equals(questionItem.getOptions()[3]))
			resourceId = R.id.radio_option_4;
		else
			resourceId = R.id.radio_option_0;

		return resourceId;
	}

	/**
	 * The current question's status is saved before the index changes, so next and previous record
	 * the question being left.
	 */
	@Override
	public void onClick(View v) {

		/* set the question status */

		setQuestionStatus();

		/* action to perform depending upon the button pressed */

		switch (v.getId()) {
		case R.id.button_submit:
			submitExam();
			break;

		case R.id.button_previous:
			// Stays on the first question when already there, but still redraws it.
			if (CURRENT_QUESTION > 0)
				CURRENT_QUESTION--;
			setupView();
			break;

		case R.id.button_clear:
			// Checking option 0 fires the group listener, which clears the stored answer.
			mAnswersGroup.check(R.id.radio_option_0);
			break;

		case R.id.button_next:
			// Stays on the last question when already there.
			if (CURRENT_QUESTION < QUESTIONS.size() - 1)
				CURRENT_QUESTION++;
			setupView();
			break;

		// Shows the overlay, which also stops ticks from counting.
		case R.id.button_pause:
			pauseView.setVisibility(View.VISIBLE);
			break;
		// Hides the overlay so the clock counts again.
		case R.id.button_resume:
			pauseView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Status is the review tick combined with whether "no answer" is checked: ticked and empty
	 * gives NOT_ATTEMPT_WITH_REVIEW, ticked and chosen gives ATTEMPT_WITH_REVIEW, unticked gives
	 * NOT_ANSWERED or ANSWERED.
	 */
	private void setQuestionStatus() {
		QuestionItem questionItem = QUESTIONS.get(CURRENT_QUESTION);

		if (!IS_IN_REVIEW_MODE) {

			if (mReviewToggle.isChecked()) {
				if (mAnswersGroup.getCheckedRadioButtonId() == R.id.radio_option_0)
					questionItem
							.setStatus(QuestionItem.Status.NOT_ATTEMPT_WITH_REVIEW);
				else
					questionItem
							.setStatus(QuestionItem.Status.ATTEMPT_WITH_REVIEW);
			} else {
				if (mAnswersGroup.getCheckedRadioButtonId() == R.id.radio_option_0)
					questionItem.setStatus(QuestionItem.Status.NOT_ANSWERED);
				else
					questionItem.setStatus(QuestionItem.Status.ANSWERED);
			}
			// The host is told after every status change outside review mode.
			onQuestionAttemptCallback.onQuestionAttempt();
		}
	}

	/* when review checkbox clicked */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		/* set the question status */

		setQuestionStatus();

	}

	/**
	 * The Chronometer calls this about once a second; each counted tick adds one second to both
	 * counters.
	 */
	@Override
	public void onChronometerTick(Chronometer chronometer) {

		if (pauseView.getVisibility() != View.VISIBLE && exam_start) {
			/* auto submit after time out .. */
			elpseTimeInSec++;
			timeInSec++;
			// The limit is 54 s per question, for example 20 questions give 1080 s, which is 18
			// minutes.
			if (elpseTimeInSec >= QUESTIONS.size() * 54) {
				submitExam();
			}

			ExaminationActivity activity = (ExaminationActivity) getActivity();
			activity.getSupportActionBar().setTitle(getTime());
			activity.getSupportActionBar().setSubtitle("time remain");

		}

	}

	private String getTime() {
		// Remaining seconds split into h/m/s; 100 questions at 0 elapsed give 5400 s, so hr=1,
		// min=90-60=30, sec=0, shown as "1 h 30 m 0 s ".
		int totalTimeInSec = (QUESTIONS.size() * 54) - elpseTimeInSec;
		int hr = totalTimeInSec / 60 / 60;
		int min = totalTimeInSec / 60 - hr * 60;
		int sec = totalTimeInSec % 60;

		return (hr > 0 ? hr + " h " : "") + min + " m " + sec + " s ";

	}

	/**
	 * Counts a non-MCQ question as both attempted and right; an MCQ counts only with status
	 * ANSWERED or ATTEMPT_WITH_REVIEW, and is right when its answer equals the user's ignoring
	 * case.
	 */
	private void submitExam() {
		int totalQuestion = QUESTIONS.size();
		int totalRightAnswer = 0;
		int totalAttemt = 0;

		// For example 3 MCQs (one ANSWERED and right, one ANSWERED and wrong, one NOT_ANSWERED)
		// plus 1 non-MCQ give attempted 3 and right 2.
		for (QuestionItem questionItem : QUESTIONS) {
			if (!questionItem.isMcq()) {
				totalAttemt++;
				totalRightAnswer++;
			} else {
				if (questionItem.getStatus() == QuestionItem.Status.ANSWERED
						|| questionItem.getStatus() == QuestionItem.Status.ATTEMPT_WITH_REVIEW) {
					totalAttemt++;
					if (questionItem.getAnswer().equalsIgnoreCase(
							questionItem.getUserAnswer())) {
						totalRightAnswer++;
					}
				}
			}

		}

		onQuestionAttemptCallback.onExamFinish(totalQuestion, totalAttemt,
				totalRightAnswer, timeInSec);
	}

	/**
	 * Fires only while enableEvents(true) is in effect, so only on user changes or the clear
	 * button.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton buttonView = (RadioButton) group.findViewById(checkedId);

		QuestionItem questionItem = QUESTIONS.get(CURRENT_QUESTION);
		// Clearing does not notify the host here, but setQuestionStatus below still calls
		// onQuestionAttempt.
		if (buttonView.getId() == R.id.radio_option_0) {
			questionItem.setUserAnswer("");
		} else {
			// The stored answer is the raw option string behind the button (radio_option_1 is the
			// group's second child), as the right answer and the options are compared raw.
			questionItem.setUserAnswer(questionItem.getOptions()[group.indexOfChild(buttonView) - 1]);
			onQuestionAttemptCallback.onQuestionAttempt();
		}
		/* set the question status */

		setQuestionStatus();
	}

	/**
	 * Jumps straight to an index chosen outside the fragment; the index is not range-checked
	 * before setupView reads it.
	 */
	public void setQuestion(int index) {
		QuestionFragment.CURRENT_QUESTION = index;
		Log.d("setQuestion", index + "");
		setupView();
	}

	/**
	 * Implemented by the host activity: onQuestionAttempt after each status change, onExamFinish
	 * with the totals and the counted seconds.
	 */
	public static interface OnQuestionAttemptCallback {
		public void onQuestionAttempt();

		public void onExamFinish(int totalQuestion, int totalAttemt,
				int totalRightAnswer, int timeInSec);
	}

	/**
	 * Cancelling the info dialog also starts the exam clock.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		exam_start = true;
	}

	/**
	 * Either way of closing the dialog starts counting time.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		exam_start = true;
	}
}
