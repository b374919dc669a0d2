/*
 * Sends the trimmed email and the password as a GET query to the login endpoint and, on a reply
 * with CODE 1, stores the returned user with its subscriptions in MyPreference before telling the
 * host. onClick checks the fields and starts LoginTask, which shows a progress dialog, parses the
 * JSON off the main thread and then picks an error dialog, the host callback or a toast. The host
 * activity must implement OnLoginCompleteCallback.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garlatec.app.R;
import com.garlatec.app.api.UrlUtil;
import com.garlatec.app.api.UserItem;
import com.garlatec.app.dialog.ConnectionErrorDialog;
import com.garlatec.app.utils.MyPreference;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Email and password; logs in, stores the user with its subscriptions and tells the activity.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

    private EditText emailText, passwordText;
    private Button loginButton;
    /**
     * Set in onAttach from the host activity; called only after a reply with CODE 1.
     */
    private OnLoginCompleteCallback mLoginCompleteCallback;

    public interface OnLoginCompleteCallback {
        public void onLoginComplete();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mLoginCompleteCallback = (OnLoginCompleteCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        emailText = (EditText) rootView.findViewById(R.id.editText_email);
        passwordText = (EditText) rootView.findViewById(R.id.editText_password);
        loginButton = (Button) rootView.findViewById(R.id.button_login);
        loginButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        activity.getSupportActionBar().setTitle("Login");
    }

    @Override
    public void onClick(View v) {
        String email = emailText.getText().toString().trim();
        String password = passwordText.getText().toString();
        // Both must be non-empty, the email after trimming; otherwise a toast asks for them and no
        // request is sent.
        if (email.length() == 0 || password.length() == 0) {
            Toast.makeText(getActivity(), "Please enter email and password", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            new LoginTask().execute(UrlUtil.API + "login?email=" + URLEncoder.encode(email, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private class LoginTask extends AsyncTask<String, String, String> {

        private ProgressDialog dialog = new ProgressDialog(getActivity());
        private ConnectionErrorDialog mErrorDialog = new ConnectionErrorDialog(getActivity());
        /**
         * Set in doInBackground and read in onPostExecute; it stays 0 when the request or parsing
         * fails before CODE is read.
         */
        private int code;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(new HttpGet(params[0]));
                String output = EntityUtils.toString(response.getEntity());
                Log.d("response", output);

                JSONObject mainJsonObject = new JSONObject(output);
                // Only CODE 1 counts as a successful login; any other code still returns MSG so it
                // can be shown to the user.
                code = mainJsonObject.getInt("CODE");
                if (code == 1) {
                    JSONObject data = mainJsonObject.getJSONObject("DATA");
                    UserItem userItem = new UserItem(data.getJSONObject("USER"));
                    userItem.setSubscribes(data.getJSONArray("SUBSCRIBE"));
                    // The user is saved here, before the callback runs, so it is already stored
                    // when onLoginComplete is called.
                    new MyPreference(getActivity()).setUser(userItem);
                }
                return mainJsonObject.getString("MSG");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // Null means no usable reply and shows the connection error dialog; a reply with
            // another code shows the server's MSG as a toast.
            if (result == null) {
                mErrorDialog.show();
            } else if (code == 1) {
                mLoginCompleteCallback.onLoginComplete();
            } else {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
