/*
 * Runs a payment in a WebView. onCreate gathers the buyer and order details passed in the starting
 * Intent, form-encodes them and posts them to the server's registration handler. A WebViewClient
 * watches page addresses. On the success page it shows a thank-you panel and logs the stored user
 * in again through LoginTask, and on the cancel page it shows a cancellation message. A JavaScript
 * bridge named HTMLOUT lets the page report outcome text, which opens StatusActivity, and the OK
 * button closes the activity.
 */
package com.garlatec.app.ccavanue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garlatec.app.R;
import com.garlatec.app.api.UrlUtil;
import com.garlatec.app.api.UserItem;
import com.garlatec.app.ccavanue.utility.ServiceUtility;
import com.garlatec.app.dialog.ConnectionErrorDialog;
import com.garlatec.app.utils.MyPreference;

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
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity implements View.OnClickListener{

	private ProgressDialog dialog;
	private WebView webview;
	private TextView instructionText, resultText;
	private Button okButton;
	private View resultView;
	
	/**
	 * Kept as a field so the JavaScript bridge can read the email and password extras after
	 * onCreate returns.
	 */
	Intent mainIntent;
	String html, encVal;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		resultView = findViewById(R.id.scrollView);
		resultText = (TextView) findViewById(R.id.textView_result);
		instructionText = (TextView) findViewById(R.id.textView_instruction);
		
		okButton = (Button) findViewById(R.id.button_ok);
		okButton.setOnClickListener(this);
		// The result panel stays hidden until the success or cancel page finishes loading.
		resultView.setVisibility(View.GONE);
		
		mainIntent = getIntent();
		webview = (WebView) findViewById(R.id.webview);
		// JavaScript must be on both for the payment page and for the HTMLOUT bridge to be
		// callable.
		webview.getSettings().setJavaScriptEnabled(true);
		// Exposed to the page's JavaScript as "HTMLOUT"
		class MyJavaScriptInterface {

			/**
			 * From API level 17 onward, only methods marked with this annotation can be called
			 * from page script.
			 */
			@JavascriptInterface
			@SuppressWarnings("unused")
			public void processHTML(String html) {
				String status = null;
				// The checks run in this order, so text containing both "Failure" and "Success"
				// counts as declined, and text containing none of the three words gives "Status
				// Not Known!".
				if (html.indexOf("Failure") != -1) {
					status = "Transaction Declined!";
				} else if (html.indexOf("Success") != -1) {
					status = "Transaction Successful!";
				} else if (html.indexOf("Aborted") != -1) {
					status = "Transaction Cancelled!";
				} else {
					status = "Status Not Known!";
				}
				Intent intent = new Intent(getApplicationContext(), StatusActivity.class);
				intent.putExtra("transStatus", status);
				// Forwards the email and password extras received by this activity so
				// StatusActivity gets the same credentials.
				intent.putExtra("rgstemail", mainIntent.getStringExtra("rgstemail"));
				intent.putExtra("stpass", mainIntent.getStringExtra("stpass"));
				startActivity(intent);
			}

		}

		// Each value comes from a string extra set by whoever started this activity; the fields
		// with empty values are still sent as keys.
		StringBuffer params = new StringBuffer();
		params.append(ServiceUtility.addToPostParams("address",	mainIntent.getStringExtra("address")));
		params.append(ServiceUtility.addToPostParams("amount",	mainIntent.getStringExtra("amount")));
		params.append(ServiceUtility.addToPostParams("city",	mainIntent.getStringExtra("city")));
		params.append(ServiceUtility.addToPostParams("country",	mainIntent.getStringExtra("country")));
		params.append(ServiceUtility.addToPostParams("course",	mainIntent.getStringExtra("course")));
		params.append(ServiceUtility.addToPostParams("customer_identifier",	""));
		params.append(ServiceUtility.addToPostParams("rgstemail", mainIntent.getStringExtra("rgstemail")));
		params.append(ServiceUtility.addToPostParams("merchant_param1",	""));
		params.append(ServiceUtility.addToPostParams("merchant_param2",	""));
		params.append(ServiceUtility.addToPostParams("merchant_param3",	""));
		params.append(ServiceUtility.addToPostParams("merchant_param4",	""));
		params.append(ServiceUtility.addToPostParams("merchant_param5",	""));
		params.append(ServiceUtility.addToPostParams("mobile",	mainIntent.getStringExtra("mobile")));
		params.append(ServiceUtility.addToPostParams("name",	mainIntent.getStringExtra("name")));
		params.append(ServiceUtility.addToPostParams("other",	mainIntent.getStringExtra("other")));
		params.append(ServiceUtility.addToPostParams("stpass",	mainIntent.getStringExtra("stpass")));
		params.append(ServiceUtility.addToPostParams("promo_code", ""));
		params.append(ServiceUtility.addToPostParams("csrgno", mainIntent	.getStringExtra("csrgno")));
		params.append(ServiceUtility.addToPostParams("state",	mainIntent.getStringExtra("state")));
		params.append(ServiceUtility.addToPostParams("student",	mainIntent.getStringExtra("student")));
		params.append(ServiceUtility.addToPostParams("subject", mainIntent	.getStringExtra("subject")));
		params.append(ServiceUtility.addToPostParams("zip", mainIntent.getStringExtra("zip")));
		params.append(ServiceUtility.addToPostParams("customer_identifier", ""));
		params.append(ServiceUtility.addToPostParams("moborder", "true"));
		
		// Drop the trailing separator
		String vPostParams = params.substring(0,params.length() - 1);
		
		// what is bought, without the student's password and personal details
		Log.d("payment_request", "course=" + mainIntent.getStringExtra("course") + "&subject="
				+ mainIntent.getStringExtra("subject") + "&amount=" + mainIntent.getStringExtra("amount"));
		// Registered before postUrl so the page can call HTMLOUT from its first load.
		webview.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT"); 
		// Set before loading so the callbacks also fire for the first page.
		webview.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The progress bar is shown at every page start and hidden again in
				// onPageFinished.
				findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				// Substring matching means any address containing these paths, including ones with
				// query strings, counts. The WebView is hidden while these pages load so they do
				// not show before the result panel replaces them.
				if(url.indexOf("/succsessfull.php") != -1){
					view.setVisibility(View.INVISIBLE);
				} else if(url.indexOf("/cancel.php") != -1){
					view.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Passes the webview field rather than view; they are the same object because this
				// client is attached only to that WebView.
				super.onPageFinished(webview, url);
				findViewById(R.id.progressBar).setVisibility(View.GONE);
				
				if(url.indexOf("/succsessfull.php") != -1){
					Toast.makeText(getApplicationContext(), "Payment success", Toast.LENGTH_SHORT).show();
					resultText.setText("Thank you for payment. Your payment has been received successfully.");
					resultText.setBackgroundColor(getResources().getColor(R.color.question_green));
					webview.setVisibility(View.GONE);
					resultView.setVisibility(View.VISIBLE);
					
					// Log in again so the stored user picks up the new subscription
					MyPreference mPreference = new MyPreference(WebViewActivity.this);
					// If the stored user cannot be parsed, item stays null and the re-login is
					// skipped.
					UserItem item = null;
					try {
						item = mPreference.getUser();
					}  catch (JSONException e) {
						e.printStackTrace();
					}
					if(item != null){
						// LoginTask reads its arguments by position: index 0 is the address, 1 the
						// email and 2 the password.
						new LoginTask().execute(UrlUtil.API+"login", item.getEmail(), item.getPassword());
					}
				} else if(url.indexOf("/cancel.php") != -1){
					Toast.makeText(getApplicationContext(), "Payment cancel", Toast.LENGTH_SHORT).show();
					resultText.setBackgroundColor(getResources().getColor(R.color.question_red));
					resultText.setText("Your payment has been canceled.");
					webview.setVisibility(View.GONE);
					resultView.setVisibility(View.VISIBLE);
				}
			}
			
			// A load error only shows a toast; the result panel stays hidden and the WebView stays
			// visible.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(getApplicationContext(), "Oh no! " + description,Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every link and redirect itself instead of
				// handing it to another app.
				return false;
			}
		});
		// postUrl sends the encoded parameters as a POST body, encoded as UTF-8 bytes.
		webview.postUrl(UrlUtil.SERVER + "/regrequesthandler.php", EncodingUtils.getBytes(vPostParams, "UTF-8"));
	}

	public void showToast(String msg) {
		Toast.makeText(this, "Toast: " + msg, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onClick(View v) {
		// Only the OK button is registered with this listener, so any click closes the activity.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private class LoginTask extends AsyncTask<String, String, String>{
		/**
		 * Both dialogs use the activity as context, so the task must be created while the activity
		 * is alive.
		 */
		private ProgressDialog dialog = new ProgressDialog(WebViewActivity.this);
		private ConnectionErrorDialog mErrorDialog = new ConnectionErrorDialog(WebViewActivity.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the background request starts and dismissed in onPostExecute whether or
			// not it succeeded.
			dialog.show();
		}

		@Override
		protected String doInBackground(String... url) {
			try {
				HttpPost httpPost = new HttpPost(url[0]);
	            
				HttpParams httpParams = new BasicHttpParams();
	            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
	            HttpProtocolParams.setContentCharset(httpParams, HTTP.ISO_8859_1);
	            HttpProtocolParams.setUseExpectContinue(httpParams, true);
	            HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
	            // 999999999 ms is about 11.6 days (999999999 / 1000 / 86400), so in practice
	            // connect and read wait without a limit.
	            HttpConnectionParams.setConnectionTimeout(httpParams, 999999999);
	            HttpConnectionParams.setSoTimeout(httpParams, 999999999);
	            HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

	            SchemeRegistry schReg = new SchemeRegistry();
	            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	            // Maps plain http to port 80 and https to port 443 using the default socket
	            // factories.
	            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParams, schReg);
	            DefaultHttpClient httpclient = new DefaultHttpClient(conMgr, httpParams);

	            // the e-mail and password go in the body, not in the address
	            ArrayList<NameValuePair> credentials = new ArrayList<NameValuePair>();
	            credentials.add(new BasicNameValuePair("email", url[1]));
	            credentials.add(new BasicNameValuePair("password", url[2]));
	            // The form body is encoded as UTF-8 explicitly, so the default charset set above
	            // does not apply to it.
	            httpPost.setEntity(new UrlEncodedFormEntity(credentials, HTTP.UTF_8));
	            HttpResponse httpReponse = httpclient.execute(httpPost);
	           
	            // Lines are joined without separators, which is fine for a JSON reply but drops
	            // newlines inside the text.
	            BufferedReader reader = new BufferedReader(new InputStreamReader(httpReponse.getEntity().getContent()));
	            StringBuilder result = new StringBuilder();
	            String line = reader.readLine();
	            
	            while (line != null) {
	                result.append(line);
	                line = reader.readLine();
	            }
	            
	            Log.d("response", "login: " + httpReponse.getStatusLine());

				// The reply must be a JSON object with CODE and MSG; if either is missing, an
				// exception is thrown and the catch returns null.
				JSONObject obj = new JSONObject(result.toString());
				
				int code = obj.getInt("CODE");
				String msg = obj.getString("MSG");
				// Only code 1 saves the user from DATA.USER together with the DATA.SUBSCRIBE
				// array; other codes save nothing but still return MSG.
				if (code == 1) {
					JSONObject dataObj = obj.getJSONObject("DATA");
					UserItem user = new UserItem(dataObj.getJSONObject("USER"));
					user.setSubscribes(dataObj.getJSONArray("SUBSCRIBE"));
					
					MyPreference prefs = new MyPreference(WebViewActivity.this);
					prefs.setUser(user);
				}
				
				return msg;
			} catch (Exception e) {
				e.printStackTrace();
				
				try{
					return null;
				}catch(Exception e2){
					e2.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			
			// Null means the request or parsing failed, so the connection error dialog is shown; a
			// non-null message, whatever it says, shows nothing further.
			if(result == null){
				mErrorDialog.show();
			}else if(result.equals("LOGIN SUCCESS")){

			}
		}
		
	}
}
