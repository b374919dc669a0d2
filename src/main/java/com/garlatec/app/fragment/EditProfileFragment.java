/*
 * Lets the user held in MyPreference edit name, password, address and mobile number, and posts the
 * changes to the update_user endpoint. The fields are filled from the stored user at view
 * creation, on every resume and after each update finishes. Pressing save runs a background task.
 * It sends the stored id, email and old password together with the edited values as a UTF-8 form,
 * then reads a JSON reply holding CODE and MSG. On CODE 1 the edited values are written back into
 * the stored user; the reply message is shown as a toast, and a failure shows the connection error
 * dialog.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garlatec.app.R;
import com.garlatec.app.api.UserItem;
import com.garlatec.app.dialog.ConnectionErrorDialog;
import com.garlatec.app.utils.MyPreference;
import com.garlatec.app.api.UrlUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileFragment extends Fragment implements View.OnClickListener {

    private Button saveButton;
    private EditText nameText;
    private EditText passwordText;
    private EditText confirmPasswordText;
    private EditText addressText;
    private ProgressDialog progressDialog;
    private ConnectionErrorDialog errorDialog;
    private EditText phoneText;
    /**
     * Filled by update(); the task takes its id, email and password as the request's identity and
     * old password.
     */
    private UserItem userItem;
    private MyPreference preference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_profile,
                container, false);

        nameText = (EditText) rootView.findViewById(R.id.editText_name);
        passwordText = (EditText) rootView.findViewById(R.id.editText_password);
        confirmPasswordText = (EditText) rootView.findViewById(R.id.editText_confirm_password);
        addressText = (EditText) rootView.findViewById(R.id.editText_address);
        phoneText = (EditText) rootView.findViewById(R.id.editText_phone);

        saveButton = (Button) rootView.findViewById(R.id.button_save);
        saveButton.setOnClickListener(this);

        errorDialog = new ConnectionErrorDialog(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        // kept for the update, which stores the user even when the screen is left before it ends
        preference = new MyPreference(getActivity());

        update();

        return rootView;
    }

    private void update () {

        MyPreference preference = new MyPreference(getActivity());

        // An error reading the stored user is only logged, leaving the fields and userItem as they
        // were.
        try {
            userItem = preference.getUser();
            nameText.setText(userItem.getName());
            addressText.setText(userItem.getAddress());
            // Both password boxes start with the stored password, so an untouched form sends it
            // back as the new password.
            passwordText.setText(userItem.getPassword());
            confirmPasswordText.setText(userItem.getPassword());
            phoneText.setText(userItem.getMobileNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills the fields on every resume, so edits not yet saved are replaced on returning
        // from another screen.
        update();

        ActionBarActivity actionBarActivity = ((ActionBarActivity) getActivity());
        actionBarActivity.getSupportActionBar().setTitle("Edit Profile");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressDialog.dismiss(); // an update still running does not keep its dialog past the view
    }

    private boolean validate() {
        return true;
    }

    @Override
    public void onClick(View v) {

        if (validate())
            new UpdateProfile().execute(UrlUtil.API + "update_user");

    }

    private class UpdateProfile extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String message=null;

            try {

                HttpPost httppost = new HttpPost(params[0]);

                HttpParams httpParameters = new BasicHttpParams();

                HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
                // ISO-8859-1 is only the default content charset; the form entity below sets UTF-8
                // explicitly.
                HttpProtocolParams.setContentCharset(httpParameters, HTTP.ISO_8859_1);
                // The client sends Expect: 100-continue and waits for the server's go-ahead before
                // sending the body.
                HttpProtocolParams.setUseExpectContinue(httpParameters, true);

                HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
                // Both timeouts are in milliseconds: 999999999 ms is about 11.6 days, so a stalled
                // connection waits almost without limit.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 999999999);
                HttpConnectionParams.setSoTimeout(httpParameters, 999999999);
                HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

                // Register the HTTP and HTTPS protocols.
                SchemeRegistry schReg = new SchemeRegistry();
                // Maps http to port 80 with plain sockets and https to port 443 with TLS sockets,
                // so the URL's scheme chooses the socket type.
                schReg.register(new Scheme("http", PlainSocketFactory
                        .getSocketFactory(), 80));
                schReg.register(new Scheme("https",
                        SSLSocketFactory.getSocketFactory(), 443));

                // The connection manager and client are built anew on every save.
                ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
                        httpParameters, schReg);

                DefaultHttpClient httpClient = new DefaultHttpClient(conMgr,
                        httpParameters);

                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair("id", userItem.getId() + ""));
                nameValuePairs.add(new BasicNameValuePair("email", userItem.getEmail().toString()));
                nameValuePairs.add(new BasicNameValuePair("old_password", userItem.getPassword().toString()));

                nameValuePairs.add(new BasicNameValuePair("name", nameText.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("password", passwordText.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("address", addressText.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("mobile", phoneText.getText().toString()));


                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                HttpResponse response = httpClient.execute(httppost);

                // Getting the response entity and reading it as String
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent()));

                StringBuilder builder = new StringBuilder();
                for (String line = reader.readLine(); line != null; line = reader
                        .readLine()) {
                    builder.append(line);
                }
                Log.d("response", builder.toString());
                JSONObject o = new JSONObject(builder.toString());
                // A reply without CODE or MSG throws JSONException, which returns null and leads
                // to the error dialog.
                int code = o.getInt("CODE");
                message = o.getString("MSG");
                // Only CODE 1 changes the stored user. Any other code still returns MSG, so a
                // reply of CODE 0 with a message is shown as a toast and nothing is saved.
                if (code == 1) {
                    // Re-reads the stored user so only the four edited fields change while its id
                    // and email stay as stored.
                    UserItem item = preference.getUser();
                    item.setName(nameText.getText().toString());
                    item.setPassword(passwordText.getText().toString());
                    item.setAddress(addressText.getText().toString());
                    item.setMobileNo(phoneText.getText().toString());
                    preference.setUser(item);
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return message;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            // Dismissed before the activity check so the dialog closes even when the screen has
            // been left.
            progressDialog.dismiss();
            if (getActivity() == null) return; // the screen was left meanwhile
            if (message != null) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            } else {
                errorDialog.show();
            }
            // Reloads the fields from storage: after CODE 1 they show the saved values, and
            // otherwise the edits give way to the values stored before.
            update();
        }
    }

    public interface OnEditProfileCallback {
        void onEditProfileComplete();
    }

}
