/*
 * Downloads the catalogue off the main thread and hands it to the rest of the app. GetExamData
 * fetches get_exam_data and parses its five arrays into its own lists. Only on success does it
 * copy them into MyApplication and move on to MainActivity. On failure it shows the error dialog,
 * and a return from the dialog's settings request starts a fresh task.
 */
package com.garlatec.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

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

/**
 * The launcher: loads the catalogue into MyApplication, then opens MainActivity with ACTION 1.
 * When the server can't be reached it shows ConnectionErrorDialog; back from its Settings, it
 * tries again.
 */
public class SplashActivity extends Activity {

	/**
	 * Created once in onCreate and reused for every failed attempt.
	 */
	private ConnectionErrorDialog mErrorDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mErrorDialog = new ConnectionErrorDialog(this);
		new GetExamData().execute(UrlUtil.API + "get_exam_data");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes are ignored. A new task is created each time because an AsyncTask
		// instance can be executed only once.
		if (requestCode == ConnectionErrorDialog.REQUEST_SETTINGS) {
			new GetExamData().execute(UrlUtil.API + "get_exam_data");
		}
	}

	private class GetExamData extends AsyncTask<String, Void, Boolean> {
		/**
		 * These are filled on the background thread and read in onPostExecute. They reach
		 * MyApplication only when all five arrays parsed, so a partial load is never published.
		 */
		private ArrayList<CourseItem> courseItems = new ArrayList<CourseItem>();
		private ArrayList<SubjectItem> subjectItems = new ArrayList<SubjectItem>();
		private ArrayList<ChapterItem> chapterItems = new ArrayList<ChapterItem>();
		private ArrayList<PaperItem> paperItems = new ArrayList<PaperItem>();
		private ArrayList<TestItem> testItems = new ArrayList<TestItem>();

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(new HttpGet(params[0]));
				String output = EntityUtils.toString(response.getEntity());
				Log.d("response", output);
				// getJSONObject and getJSONArray throw when a key is missing or has another type.
				// So a response lacking DATA, or any one of the five arrays, fails the whole load.
				JSONObject data = new JSONObject(output).getJSONObject("DATA");

				JSONArray array = data.getJSONArray("COURSES");
				for (int i = 0; i < array.length(); i++)
					courseItems.add(new CourseItem(array.getJSONObject(i)));
				array = data.getJSONArray("SUBJECTS");
				for (int i = 0; i < array.length(); i++)
					subjectItems.add(new SubjectItem(array.getJSONObject(i)));
				array = data.getJSONArray("CHAPTERS");
				for (int i = 0; i < array.length(); i++)
					chapterItems.add(new ChapterItem(array.getJSONObject(i)));
				array = data.getJSONArray("PAPERS");
				for (int i = 0; i < array.length(); i++)
					paperItems.add(new PaperItem(array.getJSONObject(i)));
				array = data.getJSONArray("TESTS");
				for (int i = 0; i < array.length(); i++)
					testItems.add(new TestItem(array.getJSONObject(i)));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			super.onPostExecute(ok);
			// Runs on the main thread, so the dialog and the application fields are touched from
			// there.
			if (!ok) {
				mErrorDialog.show();
				return;
			}
			MyApplication application = (MyApplication) getApplication();
			application.courseItems = courseItems;
			application.subjectItems = subjectItems;
			application.chapterItems = chapterItems;
			application.paperItems = paperItems;
			application.testItems = testItems;

			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			intent.putExtra("ACTION", 1);
			startActivity(intent);
			// Finishing removes the splash from the back stack, so Back from MainActivity does not
			// return here.
			finish();
		}
	}
}
