/*
 * Loads the exam catalogue from the server and shows its courses in an expandable list with a
 * subscribe action per course. onCreateView starts an AsyncTask that fetches get_exam_data and
 * parses the courses, subjects, chapters, papers and tests. On success the task stores all five
 * lists on MyApplication, where other screens read them, and then builds a CourseAdapter from the
 * stored courses. A progress dialog covers the load, and a failed request or parse shows a
 * connection error dialog. A tapped subscribe button passes the chosen course on to the
 * OnCourseSelectCallback.
 */
package com.garlatec.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.garlatec.app.MyApplication;
import com.garlatec.app.R;
import com.garlatec.app.adapter.CourseAdapter;
import com.garlatec.app.api.ChapterItem;
import com.garlatec.app.api.CourseItem;
import com.garlatec.app.api.PaperItem;
import com.garlatec.app.api.SubjectItem;
import com.garlatec.app.api.TestItem;
import com.garlatec.app.dialog.ConnectionErrorDialog;
import com.garlatec.app.api.UrlUtil;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeCourseFragment extends Fragment implements CourseAdapter.OnSubscribeButtonClickCallback {

    private ExpandableListView mExpandableListView;
    /**
     * Created for each view in onCreateView, shown in onPreExecute, and dismissed both when the
     * task ends and when the view is destroyed.
     */
    private ProgressDialog loadingDialog;
    private ConnectionErrorDialog mErrorDialog;

    private OnCourseSelectCallback onCourseSelectCallback;

    /**
     * Implemented by the host to receive the course the user chose to subscribe to.
     */
    public interface OnCourseSelectCallback {
        public void onCourseSelected(CourseItem courseItem);
    }

    public UpgradeCourseFragment() {

    }

    /**
     * Sets the callback directly; onAttach replaces it whenever the host activity implements the
     * interface.
     */
    public UpgradeCourseFragment(OnCourseSelectCallback onCourseSelectCallback) {
        this.onCourseSelectCallback = onCourseSelectCallback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // the host hands the callback on again when it is made anew
        if (activity instanceof OnCourseSelectCallback) onCourseSelectCallback = (OnCourseSelectCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_course, container, false);

        mExpandableListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);

        loadingDialog = new ProgressDialog(getActivity());

        mErrorDialog = new ConnectionErrorDialog(getActivity());

        // Every new view starts a fresh download, so returning to this fragment loads the
        // catalogue again.
        new GetCourseAndSubjectData().execute(UrlUtil.API + "get_exam_data");

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        ActionBarActivity activity = (ActionBarActivity) getActivity();
        activity.getSupportActionBar().setTitle("Upgrade Course");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadingDialog.dismiss(); // a load still running does not keep its dialog past the view
    }

    /**
     * The result is the parsed course list, or null after any failure; no progress values are
     * published.
     */
    private class GetCourseAndSubjectData extends AsyncTask<String, ArrayList<CourseItem>, ArrayList<CourseItem>> {

        /**
         * The parsed lists are kept in fields so that onPostExecute can publish all five, although
         * only the courses travel as the task result.
         */
        private ArrayList<CourseItem> courseItems;
        private ArrayList<SubjectItem> subjectItems;
        private ArrayList<ChapterItem> chapterItems;
        private ArrayList<PaperItem> paperItems;
        private ArrayList<TestItem> testItems;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingDialog.show();
        }

        @Override
        protected ArrayList<CourseItem> doInBackground(String... params) {
            // Any exception from the request, the body read or the JSON parsing is caught below
            // and turns into a null result, which onPostExecute treats as a connection error.
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(params[0]);
                HttpResponse response = client.execute(httpget);
                String responseString = EntityUtils.toString(response.getEntity());
                Log.d("response", responseString);
                JSONObject mainObject = new JSONObject(responseString);

                // getJSONObject and getJSONArray throw when a key is missing, so a response
                // without DATA or without any of the five arrays counts as a failure.
                JSONObject dataObject = mainObject.getJSONObject("DATA");

                JSONArray coursesArray = dataObject.getJSONArray("COURSES"),
                        subjectsArray = dataObject.getJSONArray("SUBJECTS"),
                        chapterArray = dataObject.getJSONArray("CHAPTERS"),
                        papersArray = dataObject.getJSONArray("PAPERS"),
                        testsArray = dataObject.getJSONArray("TESTS");

                // The lists are created only after all five arrays are found, so a failed parse
                // leaves the fields null or partly filled.
                courseItems = new ArrayList<CourseItem>();
                subjectItems = new ArrayList<SubjectItem>();
                chapterItems = new ArrayList<ChapterItem>();
                paperItems = new ArrayList<PaperItem>();
                testItems = new ArrayList<TestItem>();

                for (int i = 0, lim = coursesArray.length(); i < lim; i++) {
                    JSONObject courseItem = coursesArray.getJSONObject(i);

                    courseItems.add(new CourseItem(courseItem));
                    Log.d("course", courseItem.toString());
                }

                for (int i = 0, lim = subjectsArray.length(); i < lim; i++) {
                    JSONObject subjectItem = subjectsArray.getJSONObject(i);

                    subjectItems.add(new SubjectItem(subjectItem));
                    Log.d("subject", subjectItem.toString());
                }

                for (int i = 0, lim = chapterArray.length(); i < lim; i++) {
                    JSONObject chapterItem = chapterArray.getJSONObject(i);

                    chapterItems.add(new ChapterItem(chapterItem));
                    Log.d("chapter", chapterItem.toString());
                }

                for (int i = 0, lim = papersArray.length(); i < lim; i++) {
                    JSONObject paperItem = papersArray.getJSONObject(i);

                    paperItems.add(new PaperItem(paperItem));
                    Log.d("paper", paperItem.toString());
                }

                for (int i = 0, lim = testsArray.length(); i < lim; i++) {
                    JSONObject testItem = testsArray.getJSONObject(i);

                    testItems.add(new TestItem(testItem));
                    Log.d("test", testItem.toString());
                }

                return courseItems;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CourseItem> courseItems) {
            super.onPostExecute(courseItems);
            loadingDialog.dismiss();
            if (getActivity() == null) return; // the screen was left meanwhile

            // Null means failure; a course list that is non-null but empty matches neither branch,
            // so the dialog closes and the list stays empty.
            if (courseItems == null) {
                mErrorDialog = new ConnectionErrorDialog(getActivity());
                mErrorDialog.show();
            } else if (this.courseItems != null && this.courseItems.size() > 0) {
                MyApplication application = (MyApplication) getActivity().getApplication();
                // These overwrite the shared lists that other screens use to look up course and
                // subject names.
                application.courseItems = this.courseItems;
                application.subjectItems = this.subjectItems;
                application.chapterItems = this.chapterItems;
                application.paperItems = this.paperItems;
                application.testItems = this.testItems;

                setup();
            }
        }
    }

    /**
     * The adapter is built from the lists just stored on the application rather than from the task
     * result, and it opens the first three groups.
     */
    private void setup() {
        MyApplication application = (MyApplication) getActivity().getApplication();
        mExpandableListView.setAdapter(new CourseAdapter(getActivity(), application.courseItems, this));
        mExpandableListView.expandGroup(0);
        mExpandableListView.expandGroup(1);
        mExpandableListView.expandGroup(2);
    }

    /**
     * Forwards the tapped course unchanged to the host's callback.
     */
    @Override
    public void onSubscribeButtonClick(CourseItem courseItem) {
        onCourseSelectCallback.onCourseSelected(courseItem);
    }
}
