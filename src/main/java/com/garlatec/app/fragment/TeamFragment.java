/*
 * Shows team members in an expandable list. When the application object holds team members, the
 * adapter starts from that cached list; otherwise MyTask downloads them. MyTask fetches one JSON
 * document and sends each parsed member to the adapter through publishProgress as soon as it is
 * read. On finishing, it caches a non-empty result in the application object, so later views skip
 * the download. onDestroyView cancels a running task and dismisses its dialog, and onGroupExpand
 * collapses the previously expanded group when another opens.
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
import com.garlatec.app.adapter.TeamAdapter;
import com.garlatec.app.api.TeamItem;
import com.garlatec.app.api.UrlUtil;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TeamFragment extends Fragment implements ExpandableListView.OnGroupExpandListener {

    private ExpandableListView listView;
    private TeamAdapter adapter;
    private int previousGroup = -1;
    /**
     * Set only when a download starts; it stays null when the cached list was used, which
     * onDestroyView checks.
     */
    private MyTask task;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_team, container, false);
        listView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        ArrayList<TeamItem> teamItems = ((MyApplication) getActivity()
                .getApplication())
                .getTeamItems();
        // The adapter is built even when the cached list is null or empty; downloaded members
        // reach it later through addItem.
        adapter = new TeamAdapter(teamItems,getActivity());
        listView.setAdapter(adapter);
        // Downloads only when the cache has no entries; the assignment keeps the task so
        // onDestroyView can cancel it.
        if (teamItems == null || teamItems.size() == 0)
            (task = new MyTask()).execute(UrlUtil.API_URL + UrlUtil.TEAM);
        listView.setOnGroupExpandListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBarActivity activity = (ActionBarActivity)getActivity();
        activity.getSupportActionBar().setTitle("Our Team");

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
        // Example: with group 1 open, expanding group 3 collapses 1 and records 3 in
        // previousGroup.
        if (groupPosition != previousGroup) {
            listView.collapseGroup(previousGroup);
        }
        previousGroup = groupPosition;
    }


    /**
     * TeamItem as the progress type lets each parsed member reach the UI thread one at a time.
     */
    private class MyTask extends AsyncTask<String,TeamItem,ArrayList<TeamItem>> {
        private ProgressDialog loading;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created and shown on the UI thread before the request; onPostExecute or
            // onDestroyView dismisses it.
            loading = new ProgressDialog(getActivity());
            loading.show();
        }

        @Override
        protected ArrayList<TeamItem> doInBackground(String... params) {
            // Created before the try, so a failure still returns a non-null list holding the
            // members parsed before the exception; onPostExecute calls size on it.
            ArrayList<TeamItem> teamItems = new ArrayList<>();
            try {
                HttpGet get = new HttpGet(params[0]);
                HttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(get);
                String output = EntityUtils.toString(response.getEntity());
                Log.d("Rsponse",output);
                JSONObject mainObject = new JSONObject(output);
                // DATA must be an array of objects; a missing key or a wrong element type throws
                // and ends the loop.
                JSONArray array = mainObject.getJSONArray("DATA");
                for (int i = 0,lim = array.length();i < lim;i++){
                    JSONObject object = array.getJSONObject(i);
                    TeamItem teamItem = new TeamItem(object);
                    teamItems.add(teamItem);
                    // Posts the member to onProgressUpdate on the UI thread, so rows appear while
                    // parsing continues.
                    publishProgress(teamItem);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return teamItems;
        }

        @Override
        protected void onProgressUpdate(TeamItem... values) {
            super.onProgressUpdate(values);
            // Only values[0] is read, since each publishProgress call passes exactly one member.
            adapter.addItem(values[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<TeamItem> teamItems) {
            super.onPostExecute(teamItems);
            loading.dismiss();
            // An empty result leaves the cache unset, so the next view downloads again.
            if (teamItems.size() > 0){
                MyApplication myApplication = (MyApplication) getActivity().getApplication();
                myApplication.setTeamItems(teamItems);
            }
        }
    }

}
