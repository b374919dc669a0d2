/*
 * Shows about-page text, loading it once from the API and caching the list on the application
 * object so later views reuse it. On view creation, a null or empty cache starts a background
 * download, and otherwise the cached items are shown straight away. The task shows a progress
 * dialog, then fetches a JSON object whose DATA array becomes AboutItem objects. When the task
 * finishes, a non-empty result is stored in the cache and each item's content is written into the
 * text view.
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
import android.widget.TextView;

import com.garlatec.app.MyApplication;
import com.garlatec.app.R;
import com.garlatec.app.api.AboutItem;
import com.garlatec.app.api.UrlUtil;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AboutUsFragment extends Fragment {

    private TextView contentView;
    /**
     * Set only when a download was started and left null when the cache was used, which
     * onDestroyView checks before cancelling.
     */
    private MyTask task;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_us,container,false);
        contentView = (TextView) rootView.findViewById(R.id.textView);
        ArrayList<AboutItem> aboutItems = ((MyApplication) getActivity().getApplication()).getAboutItems();
        // On a first visit the cache is null or has zero items, so the fetch runs; a cache with
        // even one item skips the network.
        if (aboutItems == null || aboutItems.size() == 0)
            (task = new MyTask()).execute(UrlUtil.API_URL + UrlUtil.ABOUT);
        else
            setAbout();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBarActivity actionBarActivity = ((ActionBarActivity)getActivity());
        actionBarActivity.getSupportActionBar().setTitle("About Us");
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

    /**
     * Rebuilds the text from the application cache with a newline before each item, so two items A
     * and B give "\nA\nB".
     */
    private void setAbout() {

        MyApplication application = (MyApplication)getActivity().getApplication();
        ArrayList<AboutItem> result = application.getAboutItems();
        // Cleared first so repeated calls replace the earlier text rather than adding to it.
        contentView.setText("");
        for (AboutItem item : result) {
            contentView.append("\n" + item.getContent());
        }
    }

    private class MyTask extends AsyncTask<String, AboutItem, ArrayList<AboutItem>> {

        private ProgressDialog loading;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = new ProgressDialog(getActivity());
            loading.show();
        }

        @Override
        protected ArrayList<AboutItem> doInBackground(String... params) {

            ArrayList<AboutItem> result = new ArrayList<AboutItem>();


            // A network or JSON failure below is only logged, and the items parsed so far are
            // returned, possibly none.
            try {

                HttpGet httpGet = new HttpGet(params[0]);

                HttpClient httpClient = new DefaultHttpClient();

                HttpResponse httpResponse = httpClient.execute(httpGet);

                String response = EntityUtils.toString(httpResponse.getEntity());
                Log.d("Rsponse", response);
                JSONObject object = new JSONObject(response);

                JSONArray aboutArray = object.getJSONArray("DATA");

                int lim = aboutArray.length();

                for (int i = 0; i < lim; i++) {
                    JSONObject o = aboutArray.getJSONObject(i);
                    AboutItem item = new AboutItem(o);
                    result.add(item);
                    // Each item is published, but onProgressUpdate only calls the base method, so
                    // nothing shows until the task ends.
                    publishProgress(item);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(AboutItem... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(ArrayList<AboutItem> aboutItems) {
            super.onPostExecute(aboutItems);
            loading.dismiss();

            // An empty result, from an empty array or a failure, leaves the cache and the text
            // unchanged, and no error is shown.
            if (aboutItems.size() > 0) {
                MyApplication application = (MyApplication)getActivity().getApplication();
                application.setAboutItems(aboutItems);
                contentView.setText("");
                for (AboutItem item : aboutItems) {
                    contentView.append("\n" + item.getContent());
                }
            }

        }
    }


}
