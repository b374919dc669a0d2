/*
 * Shows the outcome of a payment (completed, cancelled or rejected) with the given message and a
 * background colour chosen by status, and the OK button always returns with the back action.
 * Instances come from init, which stores status, details and credentials in fields. For a
 * completed payment only, the view creation starts LoginTask, which posts the stored e-mail and
 * password in the background, reads the JSON reply and, when its CODE is 1, saves the user and
 * their subscriptions through MyPreference. The server's MSG then appears as a toast, or a
 * connection error dialog appears if the request or parsing failed.
 */
package com.garlatec.app.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentCompleteFragment extends Fragment implements View.OnClickListener {
	private View rootView;

	/**
	 * Each outcome picks one background colour in onResume, and only COMPLETE triggers the login.
	 */
	public enum Payment {
		COMPLETE, CANCEL, REJECT
	}

	/**
	 * A fragment built without init, for example by the system through the no-argument
	 * constructor, shows the cancelled state.
	 */
	private Payment status = Payment.CANCEL;
	private String message, courseString, emailString, passwordString;
	private String[] subjectString;
	private String amountString;
	private TextView title, course, subjects, amount;
	private Button okButton;

	/**
	 * The values go into plain fields rather than an arguments Bundle, so they outlive a
	 * configuration change only because the instance is retained.
	 */
	public static PaymentCompleteFragment init(Payment status, String message,
			String selectedCourse, String[] selectedSubjects,
			String amountString, String email, String password) {
		PaymentCompleteFragment fragment = new PaymentCompleteFragment();
		fragment.status = status;
		fragment.message = message;
		fragment.courseString = selectedCourse;
		fragment.subjectString = selectedSubjects;
		fragment.amountString = amountString;
		fragment.emailString = email;
		fragment.passwordString = password;
		// a configuration change keeps this instance, and with it the payment's status and details
		fragment.setRetainInstance(true);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_payment_complete,
				container, false);
		course = (TextView) rootView.findViewById(R.id.textView_course);
		amount = (TextView) rootView.findViewById(R.id.textView_amount);
		title = (TextView) rootView.findViewById(R.id.textView_title);
		subjects = (TextView) rootView.findViewById(R.id.textView_subjects);
		okButton = (Button) rootView.findViewById(R.id.button_ok);
		okButton.setOnClickListener(this);
		title.setText(message);

		// onCreateView runs again whenever the view is rebuilt, including after a configuration
		// change on this retained instance, so the login request is sent each time.
		if (status == Payment.COMPLETE) {
			new LoginTask().execute(UrlUtil.API + "login", emailString,
					passwordString);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The colour is set here rather than in onCreateView, so it is applied again each time the
		// fragment comes back to the foreground.
		if (status == Payment.CANCEL) {
			rootView.setBackgroundColor(getResources().getColor(
					R.color.theme_orange));
		} else if (status == Payment.REJECT) {
			rootView.setBackgroundColor(getResources().getColor(
					R.color.question_red));
		} else if (status == Payment.COMPLETE) {
			rootView.setBackgroundColor(getResources().getColor(
					R.color.question_green));
		}
	}

	@Override
	public void onClick(View v) {
		// All three statuses lead to the same back action.
		if (status == Payment.CANCEL) {
			getActivity().onBackPressed();
		} else if (status == Payment.REJECT) {
			getActivity().onBackPressed();
		} else if (status == Payment.COMPLETE) {
			getActivity().onBackPressed();
		}
	}

	/**
	 * Parameters are expected in the order URL, e-mail, password; the result is the server's MSG
	 * text, or null when any exception occurs.
	 */
	private class LoginTask extends AsyncTask<String, String, String> {

		/**
		 * Both dialogs are built with the activity that is attached when the task is created on
		 * the main thread in onCreateView.
		 */
		private ProgressDialog dialog = new ProgressDialog(getActivity());
		private ConnectionErrorDialog mErrorDialog = new ConnectionErrorDialog(
				getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpPost httpPost = new HttpPost(params[0]);

				HttpParams httpParameters = new BasicHttpParams();
				HttpProtocolParams.setVersion(httpParameters,
						HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParameters,
						"ISO-8859-1");
				HttpProtocolParams.setUseExpectContinue(httpParameters, true);

				HttpConnectionParams.setStaleCheckingEnabled(httpParameters,
						false);
				// Both timeouts are in milliseconds; 999999999 ms is about 11.6 days, so
				// connecting and reading effectively never time out.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						999999999);
				HttpConnectionParams.setSoTimeout(httpParameters, 999999999);
				HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

				// The registry maps http to port 80 and https to port 443 with the default socket
				// factories.
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https",
						SSLSocketFactory.getSocketFactory(), 443));

				ClientConnectionManager manager = new ThreadSafeClientConnManager(
						httpParameters, schemeRegistry);

				DefaultHttpClient client = new DefaultHttpClient(manager,
						httpParameters);

				// the e-mail and password go in the body, not in the address
				ArrayList<NameValuePair> credentials = new ArrayList<NameValuePair>();
				credentials.add(new BasicNameValuePair("email", params[1]));
				credentials.add(new BasicNameValuePair("password", params[2]));
				httpPost.setEntity(new UrlEncodedFormEntity(credentials, "UTF-8"));
				HttpResponse response = client.execute(httpPost);

				// The whole body is read line by line and the line breaks are dropped, which the
				// JSON parser accepts.
				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuilder sb = new StringBuilder();
				String line = in.readLine();
				while (line != null) {
					sb.append(line);
					line = in.readLine();
				}

				// The status line is only logged; the outcome comes from CODE in the JSON body, so
				// a non-200 reply carrying valid JSON still yields its MSG.
				Log.d("response", "login: " + response.getStatusLine());

				JSONObject mainJsonObject = new JSONObject(sb.toString());
				// getInt and getString throw if a key is missing, which ends in the catch below
				// and a null result.
				int responseCode = mainJsonObject.getInt("CODE");
				String msg = mainJsonObject.getString("MSG");

				// Any CODE other than 1 returns MSG without storing anything.
				if (responseCode == 1) {
					// login succeeded: store the user and subscriptions
					JSONObject data = mainJsonObject.getJSONObject("DATA");
					JSONObject user = data.getJSONObject("USER");

					UserItem userItem = new UserItem(user);
					JSONArray subscribes = data.getJSONArray("SUBSCRIBE");
					userItem.setSubscribes(subscribes);

					MyPreference pref = new MyPreference(getActivity());
					pref.setUser(userItem);
				}

				return msg;

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (getActivity() == null) return; // the screen was left meanwhile
			// Appending "" turns a null result into the text "null", so the toast still shows
			// after a failure.
			Toast.makeText(getActivity(), result + "", Toast.LENGTH_SHORT)
					.show();
			// A null result shows the connection error dialog.
			if (result == null)
				mErrorDialog.show();
			else if (result.equals("LOGIN SUCCESS")) {

			}
		}
	}

}
