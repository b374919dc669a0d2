/*
 * Prepares an exam before it starts, in one of two modes chosen by the `init` factory used:
 * chapter-wise (course, subject, chapter) or mock (course, paper, test). The view shows the
 * selection and fixed instructions, then starts `FetchQuestion`. That task posts the selection to
 * the `get_questions` endpoint on a background thread, reports each stage in the status text, and
 * parses the reply's DATA array into `QuestionItem`s. When a non-empty list arrives, it goes to
 * the host through `OnQuestionLoadCompleteCallback`. The start button is then revealed and the
 * question count and estimated time are shown. Tapping start calls the host again.
 */
package com.garlatec.app.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garlatec.app.R;
import com.garlatec.app.api.ChapterItem;
import com.garlatec.app.api.CourseItem;
import com.garlatec.app.api.PaperItem;
import com.garlatec.app.api.QuestionItem;
import com.garlatec.app.api.SubjectItem;
import com.garlatec.app.api.TestItem;
import com.garlatec.app.api.UrlUtil;
import com.garlatec.app.dialog.ConnectionErrorDialog;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoadingQuestionsFragment extends Fragment implements View.OnClickListener {
    private TextView statusView, courseText, subjectTitleText, chapterTitleText, subjectText, chapterText, examTypeText, instructionView, questionsText, timeText, levelText;
    /**
     * Chapter mode sets `subjectItem` and `chapterItem`; mock mode sets `paper` and `test`. The
     * other pair stays null, and every use of them is guarded by `isMock`.
     */
    private CourseItem courseItem = null;
    private SubjectItem subjectItem = null;
    private ChapterItem chapterItem = null;
    private OnQuestionLoadCompleteCallback onLoadCompleteListener;
    private int level = 0;//level=1 for easy level, any other level is hard
    private boolean isMock = false;//chapter wise exam=false , MOCK EXAM=true
    private PaperItem paper = null;
    private TestItem test = null;
    private Button mStartButton;

    /**
     * Chapter-wise factory: leaves `paper` and `test` null and clears `isMock`.
     */
    public static LoadingQuestionsFragment init(CourseItem courseItem, SubjectItem subjectItem, ChapterItem chapterItem, int level) {
        LoadingQuestionsFragment fragment = new LoadingQuestionsFragment();
        fragment.courseItem = courseItem;
        fragment.subjectItem = subjectItem;
        fragment.chapterItem = chapterItem;
        fragment.level = level;
        fragment.isMock = false;
        fragment.setRetainInstance(true); // a configuration change keeps the selection
        return fragment;
    }

    /**
     * Mock factory: leaves `subjectItem` and `chapterItem` null and sets `isMock`.
     */
    public static LoadingQuestionsFragment init(CourseItem courseItem, PaperItem paper,TestItem test, int level) {
        LoadingQuestionsFragment fragment = new LoadingQuestionsFragment();
        fragment.courseItem = courseItem;
        fragment.paper = paper;
        fragment.test = test;
        fragment.level = level;
        fragment.isMock = true;
        fragment.setRetainInstance(true); // a configuration change keeps the selection
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loading_questions, container, false);
        statusView = (TextView) view.findViewById(R.id.textView_status);
        courseText = (TextView) view.findViewById(R.id.textView_course);
        subjectTitleText = (TextView) view.findViewById(R.id.textView_subject_title);
        chapterTitleText = (TextView) view.findViewById(R.id.textView_chapter_title);
        subjectText = (TextView) view.findViewById(R.id.textView_subject);
        chapterText = (TextView) view.findViewById(R.id.textView_chapter);
        examTypeText = (TextView) view.findViewById(R.id.textView_examtype);
        questionsText = (TextView) view.findViewById(R.id.textView_questions);
        timeText = (TextView) view.findViewById(R.id.textView_time);
        levelText = (TextView) view.findViewById(R.id.textView_level);
        // `courseItem` is read in both modes, so the fragment must come from one of the `init`
        // factories; the bare constructor leaves it null.
        courseText.setText(courseItem.getSkuName());
        // The default level 0 is also shown as HARD.
        levelText.setText(level == 1 ? "EASY" : "HARD");
        // Mock mode reuses the subject and chapter rows, relabelling them to show the paper and
        // test names.
        if (isMock) {
            examTypeText.setText("MOCK");
            subjectTitleText.setText("Mock : ");
            chapterTitleText.setText("Paper : ");
            subjectText.setText(paper.getName());
            chapterText.setText(test.getName());
        } else {
            examTypeText.setText("CHAPTER");
            subjectTitleText.setText("Subject : ");
            chapterTitleText.setText("Chapter : ");
            subjectText.setText(subjectItem.getSkuName());
            chapterText.setText(chapterItem.getName());
        }
        instructionView = (TextView) view.findViewById(R.id.textView_instruction);
        instructionView.setText(Html.fromHtml("<ol><lh><b>Instruction</b><br>-This is a time based test and would be automatically submitted when the time is over. Time left is shown above right navigation panel.</li><br>-The marks of each question are shown above the question to the right.</li><br>-Comprehension type questions would be shown in a separate box and number of questions based on the given passage would be written on top of it.</li><br>-The images in question,options or comprehension can be made larger by moving the mouse on that image.</li><br>-Navigation Panel is shown on right of the screen. It shows the status of each question whether it is answered, unanswered or marked for review. You can click on the colored box in front of the question in the navigation panel to go to that question.</li><br>-If you want to mark a question to solve later, click on the checkbox saying \"mark for review\".A Red box appears in front of that question in navigation panel.</li><br>-Once you submit the test, the solution appears immediately. You can click on print solution to view printable format of solution</li><br>-Use pause button to pause the test.You can pause maximum upto two times.</li></ol>"));
        mStartButton = (Button) view.findViewById(R.id.button_start);
        mStartButton.setOnClickListener(this);
        // `INVISIBLE` rather than `GONE`, so the button keeps its space in the layout while
        // questions load.
        mStartButton.setVisibility(View.INVISIBLE);

        // Runs on every view creation. Because the instance is retained, a configuration change
        // recreates the view and sends another request.
        new FetchQuestion().execute(UrlUtil.API + "get_questions");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        activity.getSupportActionBar().setTitle("Loading Questions");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement `OnQuestionLoadCompleteCallback`; otherwise this cast throws
        // `ClassCastException` on attach.
        onLoadCompleteListener = (OnQuestionLoadCompleteCallback) activity;
    }

    /**
     * `doInBackground` runs off the main thread. `onProgressUpdate` and `onPostExecute` run on the
     * main thread, where the views may be touched.
     */
    private class FetchQuestion extends AsyncTask<String, String, ArrayList<QuestionItem>> {
        @Override
        protected ArrayList<QuestionItem> doInBackground(String... params) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                // The form always carries seven keys: course, test, paper, subject, chapter,
                // is_mock and level. Fields of the unused mode are sent as empty strings.
                nameValuePairs.add(new BasicNameValuePair("course", "" + courseItem.getSkuId()));
                if (isMock) {
                    // Mock mode identifies the test and paper by name, while chapter mode sends
                    // subject and chapter ids.
                    nameValuePairs.add(new BasicNameValuePair("test", "" + test.getName()));
                    nameValuePairs.add(new BasicNameValuePair("paper", "" + paper.getName()));
                    nameValuePairs.add(new BasicNameValuePair("subject", ""));
                    nameValuePairs.add(new BasicNameValuePair("chapter", ""));
                } else {
                    nameValuePairs.add(new BasicNameValuePair("test", ""));
                    nameValuePairs.add(new BasicNameValuePair("paper", ""));
                    nameValuePairs.add(new BasicNameValuePair("subject", "" + subjectItem.getSkuId()));
                    nameValuePairs.add(new BasicNameValuePair("chapter", "" + chapterItem.getId()));
                }

                nameValuePairs.add(new BasicNameValuePair("is_mock", "" + (isMock ? 1 : 0)));
                nameValuePairs.add(new BasicNameValuePair("level", "" + level));
                // The parameters are sent as a UTF-8 url-encoded form body.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                publishProgress("Connecting server....");
                HttpResponse response = client.execute(httpPost);
                publishProgress("Reading response....");
                String resString = EntityUtils.toString(response.getEntity());
                publishProgress("Creating questions list...");
                Log.d("response", resString);
                // The reply must be a JSON object with a DATA array. Any other shape throws, and
                // the exception handler below turns that into a null result.
                JSONArray array = new JSONObject(resString).getJSONArray("DATA");
                publishProgress("Creating questions list...");
                ArrayList<QuestionItem> questionitems = new ArrayList<>();
                int lim = array.length();
                for (int i = 0; i < lim; i++) {
                    JSONObject item = array.getJSONObject(i);
                    // Each array element becomes one question, in server order.
                    questionitems.add(new QuestionItem(item));
                }
                publishProgress("Ready...");
                return questionitems;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    return null;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Only the first value is shown, and each stage replaces the previous text.
            statusView.setText(values[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<QuestionItem> questionItemArrayList) {
            super.onPostExecute(questionItemArrayList);
            // `getActivity()` is null once the fragment is detached, and the dialog and callback
            // both need it.
            if (getActivity() == null) return; // the screen was left meanwhile
            // Null means failure and shows the error dialog. An empty list shows neither the
            // dialog nor the start button.
            if (questionItemArrayList == null) new ConnectionErrorDialog(getActivity()).show();
            if (questionItemArrayList != null && questionItemArrayList.size() > 0) {
                // The host receives the questions before the start button becomes visible, so it
                // already holds them when start is tapped.
                onLoadCompleteListener.onQuestionLoadComplete(questionItemArrayList);
                mStartButton.setVisibility(View.VISIBLE);
                questionsText.setText(questionItemArrayList.size() + "");
                // Allows 54 seconds per question: 50 questions give 2700 s, which `getTime`
                // renders as "45 m 0 s ".
                timeText.setText(getTime((questionItemArrayList.size() * 54)) + " ");
            }
        }
    }

    public interface OnQuestionLoadCompleteCallback {
        void onQuestionLoadComplete(ArrayList<QuestionItem> questions);

        void onClickExamStart();
    }

    /**
     * Hours are whole multiples of 3600 s, minutes are total minutes less those hours, and seconds
     * are the remainder of 60. For 4000 s: hr = 1, min = 66 - 60 = 6, sec = 40, giving "1 h 6 m 40
     * s ". The hour part is left out when it is zero.
     */
    private String getTime(int totalTimeInSec) {
        int hr = totalTimeInSec;
        hr = hr / 60 / 60;
        int min = totalTimeInSec / 60;
        min -= hr * 60;
        int sec = totalTimeInSec % 60;
        return (hr > 0 ? (hr + " h ") : "") + min + " m " + sec + " s ";
    }

    @Override
    public void onClick(View v) {
        // No check of `v` is needed, since only the start button registers this listener.
        onLoadCompleteListener.onClickExamStart();
    }
}
