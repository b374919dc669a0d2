/*
 * Shows the course catalogue in an expandable list and passes the course whose subscribe button is
 * pressed to a host callback. When the application object holds no courses, onCreateView starts
 * GetCourseAndSubjectData. That task downloads one JSON document and parses its five arrays off
 * the UI thread. It then stores all five lists in the application object and calls setup to bind
 * the courses. With courses already cached, setup runs at once. A progress dialog covers the
 * download, a connection error dialog is shown on failure, and onGroupExpand collapses the last
 * expanded group whenever a different one opens.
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
import com.garlatec.app.api.UrlUtil;
import com.garlatec.app.dialog.ConnectionErrorDialog;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCourseFragment extends Fragment implements CourseAdapter.OnSubscribeButtonClickCallback,ExpandableListView.OnGroupExpandListener {

    /**
     * Implemented by the host; receives the course chosen through a subscribe button in the list.
     */
    public interface OnCourseSelectCallback{
        public void onCourseSelected(CourseItem courseItem);
    }

    /**
     * Set by the one-argument constructor, or in onAttach when the host activity implements the
     * interface; onSubscribeButtonClick forwards every choice to it.
     */
    private OnCourseSelectCallback onCourseSelectCallback;
    private ExpandableListView mExpandableListView;
    private ProgressDialog loadingDialog;
    /**
     * Position of the last expanded group, read and updated by onGroupExpand; it starts at -1
     * before any group has been expanded.
     */
    private int previousGroup = -1;
    /**
     * Created in onCreateView; onPostExecute replaces it with a new instance each time a load
     * fails.
     */
    private ConnectionErrorDialog mErrorDialog;

    /**
     * Lets the creator hand the callback over directly instead of taking it from the host
     * activity.
     */
    public SelectCourseFragment(OnCourseSelectCallback courseSelectCallback) {
        this.onCourseSelectCallback = courseSelectCallback;
    }

    /** For the system, which makes this fragment anew; onAttach gives the callback. */
    public SelectCourseFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement the interface, the cast throws, the empty catch swallows
        // it, and the field keeps whatever the constructor set.
        try {
            onCourseSelectCallback = (OnCourseSelectCallback) activity;
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_select_course, container, false);
        mExpandableListView = (ExpandableListView)rootView.findViewById(R.id.expandableListView);
        loadingDialog = new ProgressDialog(getActivity());
        mErrorDialog = new ConnectionErrorDialog(getActivity());
        mExpandableListView.setOnGroupExpandListener(this);
        // Runs after the listener and both dialogs exist; without courses in the application the
        // catalogue is loaded first, and its task calls setup.
        MyApplication myApplication = (MyApplication) getActivity().getApplication();
        if (myApplication.courseItems == null || myApplication.courseItems.size() == 0) {
            new GetCourseAndSubjectData().execute(UrlUtil.API + "get_exam_data");
        } else {
            setup();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be an ActionBarActivity for this cast; the title is set again on every
        // resume.
        ActionBarActivity activity = (ActionBarActivity)getActivity();
        activity.getSupportActionBar().setTitle("Select Course");

    }

    /**
     * Binds the course list cached in the application object, with this fragment as the
     * subscribe-button callback. Since it reads that cache, it is only called once the cache holds
     * courses, either in onCreateView or after a successful download.
     */
    private void setup(){
        MyApplication myApplication = (MyApplication) getActivity().getApplication();
        mExpandableListView
                .setAdapter(new CourseAdapter(getActivity(), myApplication.courseItems
                        ,this));
    }

    @Override
    public void onSubscribeButtonClick(CourseItem courseItem) {
        // Passes the course straight to the host; this fragment keeps no selection of its own.
        onCourseSelectCallback.onCourseSelected(courseItem);
    }

    /**
     * Takes the request URL and returns the course list, or null when any step throws; the
     * progress type goes unused because publishProgress is not called.
     */
    private class GetCourseAndSubjectData extends AsyncTask<String,ArrayList<CourseItem>,
            ArrayList<CourseItem>>{

        /**
         * Filled in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute after
         * doInBackground finishes, so the UI thread sees the worker's lists.
         */
        private ArrayList<CourseItem> courseItems;
        private ArrayList<SubjectItem> subjectItems;
        private ArrayList<ChapterItem> chapterItems;
        private ArrayList<PaperItem> paperItems;
        private ArrayList<TestItem> testItems;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request starts; onPostExecute dismisses the dialog,
            // and so does onDestroyView.
            loadingDialog.show();
        }

        @Override
        protected ArrayList<CourseItem> doInBackground(String... params) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet getCourses = new HttpGet( params[0]);
                // The body is read whatever the HTTP status; a body that is not a JSON object
                // makes the JSONObject constructor throw, and the task returns null.
                HttpResponse response = client.execute(getCourses);
                String responseString = EntityUtils.toString(response.getEntity());
                Log.d("response", responseString);
                JSONObject mainObject = new JSONObject(responseString);
                // Each key must be present, because getJSONObject and getJSONArray throw on a
                // missing key; a single absent array therefore discards the whole download.
                JSONObject dataObject = mainObject.getJSONObject("DATA");
                JSONArray coursesArray = dataObject.getJSONArray("COURSES");
                JSONArray subjectsArray = dataObject.getJSONArray("SUBJECTS");
                JSONArray chapterArray = dataObject.getJSONArray("CHAPTERS");
                JSONArray papersArray = dataObject.getJSONArray("PAPERS");
                JSONArray testsArray = dataObject.getJSONArray("TESTS");
                // The lists are created only after all five arrays were found, so a failed lookup
                // leaves them null.
                courseItems = new ArrayList<>();
                subjectItems = new ArrayList<>();
                chapterItems = new ArrayList<>();
                paperItems = new ArrayList<>();
                testItems = new ArrayList<>();
                // Each element must be a JSON object; getJSONObject throws on anything else, and
                // the exception ends the whole parse, not just that element.
                for (int i = 0,lim = coursesArray.length();i < lim ;i++){
                    JSONObject courseItem = coursesArray.getJSONObject(i);
                    courseItems.add(new CourseItem(courseItem));
                    Log.d("course",courseItem.toString());
                }

                // The other four arrays are parsed the same way and in this order; a failure in
                // any of them also drops the courses already built, because the method then
                // returns null.
                for (int i = 0,lim = subjectsArray.length();i < lim;i++) {
                    JSONObject subjectItem = subjectsArray.getJSONObject(i);
                    subjectItems.add(new SubjectItem(subjectItem));
                    Log.d("subject",subjectItem.toString());
                }

                for (int i = 0,lim = chapterArray.length();i < lim;i++) {
                    JSONObject chapterItem = chapterArray.getJSONObject(i);
                    chapterItems.add(new ChapterItem(chapterItem));
                    Log.d("chapter",chapterItem.toString());
                }

                for (int i = 0,lim = papersArray.length();i < lim;i++) {
                    JSONObject paperItem = papersArray.getJSONObject(i);
                    paperItems.add(new PaperItem(paperItem));
                    Log.d("paper",paperItem.toString());
                }

                for (int i = 0,lim = testsArray.length();i < lim;i++) {
                    JSONObject testItem = testsArray.getJSONObject(i);
                    testItems.add(new TestItem(testItem));
                    Log.d("test",testItem.toString());
                }

                // Only the course list is returned; the other four lists reach onPostExecute
                // through the fields.
                return courseItems;
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // Reached only after an exception was caught above.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CourseItem> result) {
            super.onPostExecute(result);
            // Dismissed before the activity check so the dialog goes even when the screen was left
            // during the download.
            loadingDialog.dismiss();
            if (getActivity() == null) return; // the screen was left meanwhile
            // A null result shows a new connection error dialog, and keeps none of the lists that
            // the failure cut short.
            if (result == null){
                mErrorDialog = new ConnectionErrorDialog(getActivity());
                mErrorDialog.show();
            }
            else if (courseItems != null && courseItems.size() > 0) {
                // All five lists replace the application's cache together, so every later reader
                // sees the same download.
                MyApplication myApplication = (MyApplication) getActivity().getApplication();
                myApplication.courseItems = courseItems;
                myApplication.subjectItems = subjectItems;
                myApplication.chapterItems = chapterItems;
                myApplication.paperItems = paperItems;
                myApplication.testItems = testItems;
                setup();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadingDialog.dismiss(); // a load still running does not keep its dialog past the view
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Example: with group 0 open, expanding group 2 collapses 0 and records 2. Collapsing
        // group 2 by hand and expanding it again skips the collapse, since the position matches.
        if (groupPosition != previousGroup) {
            mExpandableListView.collapseGroup(previousGroup);
        }
        previousGroup = groupPosition;
    }

}
