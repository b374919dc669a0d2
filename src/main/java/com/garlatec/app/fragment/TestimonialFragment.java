/*
 * Shows testimonials in an expandable list. The adapter starts from the list cached in the
 * application object, and the testimonials are downloaded when that cache is null or empty. MyTask
 * parses the JSON response one entry at a time and publishes each entry to the adapter on the UI
 * thread as soon as it is built. A non-empty final list is stored back in the application object.
 * Closing the view cancels a running download and removes its progress dialog. Expanding a group
 * collapses whichever group was expanded before it.
 */
package com.garlatec.app.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.garlatec.app.MyApplication;
import com.garlatec.app.R;
import com.garlatec.app.adapter.TestimonialAdapter;
import com.garlatec.app.api.TestimonialItem;
import com.garlatec.app.api.UrlUtil;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TestimonialFragment extends Fragment implements ExpandableListView.OnGroupExpandListener {

    private ExpandableListView listView;
    private TestimonialAdapter adapter;
    private int previousGroup = -1;
    /**
     * Holds the running download, or stays null when cached testimonials were shown; onDestroyView
     * relies on that.
     */
    private MyTask task;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_testimonial, container, false);
        listView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        ArrayList<TestimonialItem> testimonialItems = ((MyApplication) getActivity()
                .getApplication())
                .getTestimonialItems();
        // Built on the cached list even if it is null or empty, so downloaded entries can be
        // appended to it through addItem.
        adapter = new TestimonialAdapter(testimonialItems,getActivity());
        listView.setAdapter(adapter);
        // The download starts only after the adapter exists, because onProgressUpdate adds to it.
        if (testimonialItems == null || testimonialItems.size() == 0)
            (task = new MyTask()).execute(UrlUtil.API_URL + UrlUtil.TESTIMONIAL);
        listView.setOnGroupExpandListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBarActivity activity = (ActionBarActivity)getActivity();
        activity.getSupportActionBar().setTitle("Testimonials");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a download still running ends with the view: its dialog goes, and it reports to no one
        if (task != null) {
            task.cancel(true);
            task.loading.dismiss();
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Expanding the group already recorded skips the collapse; any other group closes the
        // previous one, e.g. opening 4 after 2 collapses 2.
        if (groupPosition != previousGroup) {
            listView.collapseGroup(previousGroup);
        }
        previousGroup = groupPosition;
    }

    /**
     * TestimonialItem as the progress type carries each parsed entry to the UI thread on its own.
     */
    private class MyTask extends AsyncTask<String,TestimonialItem,ArrayList<TestimonialItem>> {
        private ProgressDialog loading;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request; dismissed in onPostExecute, or in
            // onDestroyView when the view goes first.
            loading = new ProgressDialog(getActivity());
            loading.show();
        }

        @Override
        protected ArrayList<TestimonialItem> doInBackground(String... params) {
            // Made outside the try so the method always returns a list, possibly partial or empty,
            // which onPostExecute can size without a null check.
            ArrayList<TestimonialItem> testimonialItems = new ArrayList<>();
            try {
                HttpGet get = new HttpGet(params[0]);
                HttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(get);
                String output = EntityUtils.toString(response.getEntity());
                Log.d("Rsponse",output);
                JSONObject mainObject = new JSONObject(output);
                // Reads the DATA array; if the key is missing or not an array, the exception skips
                // the loop and an empty list is returned.
                JSONArray array = mainObject.getJSONArray("DATA");
                for (int i = 0,lim = array.length();i < lim;i++){
                    JSONObject object = array.getJSONObject(i);
                    TestimonialItem testimonialItem = new TestimonialItem(object);
                    testimonialItems.add(testimonialItem);
                    // Sends the entry to onProgressUpdate, so rows appear while later entries are
                    // still being parsed.
                    publishProgress(testimonialItem);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return testimonialItems;
        }

        @Override
        protected void onProgressUpdate(TestimonialItem... values) {
            super.onProgressUpdate(values);
            // Each publishProgress call carries one entry, so only the first value is added.
            adapter.addItem(values[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<TestimonialItem> testimonialItems) {
            super.onPostExecute(testimonialItems);
            loading.dismiss();
            // Only a list with entries is cached; after an empty result the next view tries the
            // download again.
            if (testimonialItems.size() > 0){
                MyApplication myApplication = (MyApplication)getActivity().getApplication();
                myApplication.setTestimonialItems(testimonialItems);
            }
        }
    }

}
