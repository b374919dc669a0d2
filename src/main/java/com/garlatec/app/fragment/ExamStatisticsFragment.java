/*
 * Shows the figures of one finished exam: total questions, attempts, right answers, wrong answers
 * and marks derived from them, a pass or fail verdict and the time taken. The figures come in
 * through the four-argument constructor or `instantiate`, and retaining the instance keeps them
 * across configuration changes. Tapping submit only shows a toast. Tapping review shows a toast
 * and then calls the hosting activity through `OnReviewCallback`, which `onAttach` obtains by
 * casting that activity.
 */
package com.garlatec.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garlatec.app.R;

public class ExamStatisticsFragment extends Fragment implements View.OnClickListener {
    private Button submitButton, reviewButton;
    private TextView totalQuestionsText, totalAttemptsText, rightText, wrongText, marksText, resultText, timeText;
    /**
     * All zero when the no-argument constructor is used, so the screen then shows 0 everywhere and
     * PASS, because 0/2f = 0 is not greater than 0 right answers.
     */
    private int totalQuestions = 0, totalAttempt = 0, totalRight = 0, timeInsec = 0;
    private OnReviewCallback onReviewCallback;

    public ExamStatisticsFragment(int totalQuestions, int totalAttempt, int totalRight, int timeInSec) {
        this.totalQuestions = totalQuestions;
        this.totalAttempt = totalAttempt;
        this.totalRight = totalRight;
        this.timeInsec = timeInSec;
        // a configuration change keeps this instance, and with it the statistics
        setRetainInstance(true);
    }

    public ExamStatisticsFragment() {
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement `OnReviewCallback`; otherwise this cast throws
        // `ClassCastException` when the fragment attaches.
        onReviewCallback = (OnReviewCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exam_statistics, container, false);
        submitButton = (Button) rootView.findViewById(R.id.button_submit);
        reviewButton = (Button) rootView.findViewById(R.id.button_review);
        totalQuestionsText = (TextView) rootView.findViewById(R.id.textView_total_question);
        totalAttemptsText = (TextView) rootView.findViewById(R.id.textView_attempts);
        rightText = (TextView) rootView.findViewById(R.id.textView_right);
        wrongText = (TextView) rootView.findViewById(R.id.textView_wrong);
        marksText = (TextView) rootView.findViewById(R.id.textView_marks);
        resultText = (TextView) rootView.findViewById(R.id.textView_result);
        timeText = (TextView) rootView.findViewById(R.id.textView_time);

        totalQuestionsText.setText(totalQuestions+"");
        totalAttemptsText.setText(totalAttempt+"");
        rightText.setText(totalRight+"");
        // Wrong counts only attempted questions: 30 attempts with 24 right gives 6, and
        // unattempted questions appear in neither count.
        wrongText.setText((totalAttempt-totalRight)+"");
        // Each right answer is worth two marks, so 24 right gives 48.
        marksText.setText((totalRight*2)+"");
        // Float division sets the pass line at half the questions. With 25 questions it is 12.5,
        // so 12 right fails and 13 passes.
        resultText.setText((totalQuestions/2f)<=totalRight?" PASS ":" FAIL ");
        // Shown as raw seconds, with no conversion.
        timeText.setText(""+timeInsec);

        submitButton.setOnClickListener(this);
        reviewButton.setOnClickListener(this);
        return rootView;
    }

    /**
     * Returns the base `Fragment` type, so callers cannot reach this class's members without a
     * cast.
     */
    public static Fragment instantiate(int totalQuestion, int totalAttemt,int totalRight,int timeInSec) {
        return new ExamStatisticsFragment(totalQuestion, totalAttemt,totalRight,timeInSec);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        // Set on every resume so the title comes back when this fragment returns to the front.
        activity.getSupportActionBar().setTitle("Previous Exams");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_submit:
                Toast.makeText(getActivity(),"Submit",Toast.LENGTH_SHORT).show();
                break;
            case R.id.button_review:
                Toast.makeText(getActivity(),"Review",Toast.LENGTH_SHORT).show();
                // The host is called only after the toast has been queued.
                onReviewCallback.onReviewClicked();
                break;
        }
    }

    public interface OnReviewCallback{
        void onReviewClicked();
    }
}
