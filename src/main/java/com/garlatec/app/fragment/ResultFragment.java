/*
 * Loads the stored user's past exam results from the get_exam_result endpoint and shows them in an
 * ExpandableListView through ExamProfileAdapter. onCreateView reads the user id from MyPreference
 * and starts MyTask at once; the task fetches and parses the DATA array off the main thread, then
 * either sets the adapter or shows a connection error dialog. The running task is kept in a field
 * so onDestroyView can cancel it and close its progress dialog.
 */
package com.garlatec.app.fragment;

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

import com.garlatec.app.R;
import com.garlatec.app.adapter.ExamProfileAdapter;
import com.garlatec.app.api.ExamResultItem;
import com.garlatec.app.api.UrlUtil;
import com.garlatec.app.api.UserItem;
import com.garlatec.app.dialog.ConnectionErrorDialog;
import com.garlatec.app.utils.MyPreference;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored user's earlier exams, read from the server: one group per result with its date, and
 * one child with its details.
 */
public class ResultFragment extends Fragment {

    private ExpandableListView listView;
    private MyTask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_result, container, false);
        listView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        // Falls back to 0 when no user is stored or the stored JSON can't be read, so the request
        // still goes out with userid=0.
        int userId = 0;
        try {
            UserItem userItem = new MyPreference(getActivity()).getUser();
            if (userItem != null)
                userId = userItem.getId();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        (task = new MyTask()).execute(UrlUtil.API + "get_exam_result?userid=" + userId);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        activity.getSupportActionBar().setTitle("Results");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a download still running ends with the view: its dialog goes, and it reports to no one
        if (task != null) {
            task.cancel(true);
            // loading is created in onPreExecute, which runs on the main thread inside execute, so
            // it exists by the time the view is destroyed.
            task.loading.dismiss();
        }
    }

    private class MyTask extends AsyncTask<String, String, ArrayList<ExamResultItem>> {
        private ProgressDialog loading;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = new ProgressDialog(getActivity());
            loading.show();
        }

        @Override
        protected ArrayList<ExamResultItem> doInBackground(String... params) {
            try {
                HttpGet get = new HttpGet(params[0]);
                HttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(get);
                String output = EntityUtils.toString(response.getEntity());
                Log.d("response", output);
                JSONArray array = new JSONObject(output).getJSONArray("DATA");
                ArrayList<ExamResultItem> items = new ArrayList<>();
                // lim caches the length; each element becomes one ExamResultItem, and an empty
                // DATA array gives an empty list rather than null.
                for (int i = 0, lim = array.length(); i < lim; i++) {
                    items.add(new ExamResultItem(array.getJSONObject(i)));
                }
                return items;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ExamResultItem> result) {
            super.onPostExecute(result);
            // The progress dialog is closed first so it never stays up behind the error dialog.
            loading.dismiss();
            if (result == null) {
                new ConnectionErrorDialog(getActivity()).show();
            } else {
                listView.setAdapter(new ExamProfileAdapter(result, getActivity()));
            }
        }
    }
}
