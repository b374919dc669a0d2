/*
 * Lets a user choose an exam and passes the choice to the host activity through
 * OnExamSelectionCallBack. The user first picks a course, then either a subject and chapter
 * (chapter exam) or a paper and test (mock exam), and then a level. Exam data is cached in five
 * MyApplication lists. When the course list is empty, GetFormData downloads and parses the data
 * off the main thread, stores it there and calls setupForms. setupForms builds the spinner
 * adapters, and then filterBySubscription narrows courses and subjects to the stored user's
 * unexpired subscriptions. Each spinner selection filters the next spinner and shows or hides the
 * layouts for later steps, while the exam type radio group switches between the chapter and mock
 * sections.
 */
package com.garlatec.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.garlatec.app.ExaminationActivity;
import com.garlatec.app.MyApplication;
import com.garlatec.app.R;
import com.garlatec.app.adapter.ChapterSpinnerAdapter;
import com.garlatec.app.adapter.CourseSpinnerAdapter;
import com.garlatec.app.adapter.PaperSpinnerAdapter;
import com.garlatec.app.adapter.SubjectSpinnerAdapter;
import com.garlatec.app.adapter.TestSpinnerAdapter;
import com.garlatec.app.api.ChapterItem;
import com.garlatec.app.api.CourseItem;
import com.garlatec.app.api.PaperItem;
import com.garlatec.app.api.SubjectItem;
import com.garlatec.app.api.SubscribeItem;
import com.garlatec.app.api.TestItem;
import com.garlatec.app.api.UserItem;
import com.garlatec.app.dialog.ConnectionErrorDialog;
import com.garlatec.app.utils.DateValidationUtil;
import com.garlatec.app.utils.MyPreference;
import com.garlatec.app.api.UrlUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the listener for the exam type group, the start button and all five
 * spinners, and the handlers tell the sources apart by view id.
 */
public class ExamSelectionFragment extends Fragment implements RadioGroup.OnCheckedChangeListener,View.OnClickListener,AdapterView.OnItemSelectedListener{
	private Spinner courseSpinner,subjectSpinner,chapterSpinner,paperSpinner,testSpinner;
	private Button startExamButton;
	/**
	 * Set in onAttach from the host activity and used only by onClick.
	 */
	private OnExamSelectionCallBack onExamSelectionCallback;
	private RadioGroup examTypeGroup,examLevelGroup;
	/**
	 * mockView and chapterView swap with the exam type, and the layout* views hide or reveal each
	 * later step of the selection.
	 */
	private View mockView,chapterView,layoutChapter,layoutSubject,layoutPaper,layoutTest,layoutLevel;
	private ProgressDialog loadingDialog;
	/**
	 * These adapters stay null until setupForms runs, which is why onCheckedChanged checks
	 * paperAdapter before rebuilding fields.
	 */
	private CourseSpinnerAdapter courseAdapter;
	private SubjectSpinnerAdapter subjectAdapter;
	private PaperSpinnerAdapter paperAdapter;
	private ChapterSpinnerAdapter chapterAdapter;
	private TestSpinnerAdapter testAdapter;
	/**
	 * A null user is treated as a guest in onClick and setSubFields, and filterBySubscription
	 * reloads this field.
	 */
	private UserItem userItem;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Non-cancelable, so the screen stays blocked while GetFormData is loading.
		loadingDialog = new ProgressDialog(getActivity());
		loadingDialog.setCancelable(false);
        View rootView = inflater.inflate(R.layout.fragment_exam_selection, container, false);
        
        courseSpinner = (Spinner) rootView.findViewById(R.id.spinner_course);
        subjectSpinner = (Spinner) rootView.findViewById(R.id.spinner_subject);
        chapterSpinner = (Spinner) rootView.findViewById(R.id.spinner_chapter);
        paperSpinner = (Spinner) rootView.findViewById(R.id.spinner_paper);
        testSpinner = (Spinner) rootView.findViewById(R.id.spinner_test);
        examTypeGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup_exam_type);
        examLevelGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup_level);
        startExamButton = (Button) rootView.findViewById(R.id.button_start);
        mockView = rootView.findViewById(R.id.layout_mock);
        chapterView = rootView.findViewById(R.id.layout_chapter1);
        
        examTypeGroup.setOnCheckedChangeListener(this);
        startExamButton.setOnClickListener(this);
        
        // Data is fetched only when the cached course list is missing or empty, and onResume runs
        // the same check.
        MyApplication myapp = (MyApplication)getActivity().getApplication();
        if(myapp.courseItems == null || myapp.courseItems.size() == 0) {
        	new GetFormData().execute(UrlUtil.API + "get_exam_data");
        }else {
        	setupForms();
        }
        
        try {
        	// If the stored user cannot be parsed, userItem stays null and the user is handled as
        	// a guest.
        	userItem = new MyPreference(getActivity()).getUser();	
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        
        // onItemSelected shows and hides these step layouts.
        layoutChapter = rootView.findViewById(R.id.layout_chapter);
        layoutSubject = rootView.findViewById(R.id.layout_subject);
        layoutPaper = rootView.findViewById(R.id.layout_paper);
        layoutTest = rootView.findViewById(R.id.layout_test);
        layoutLevel = rootView.findViewById(R.id.layout_level);
        
        
        return rootView;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	
		switch(checkedId) {
			case R.id.radio_chapter:
				mockView.setVisibility(View.GONE);
				chapterView.setVisibility(View.VISIBLE);
				if(paperAdapter == null) break; // no exam data yet: setupForms has not run
				setSubFields(0);
				break;
			case R.id.radio_mock:
				mockView.setVisibility(View.VISIBLE);
				chapterView.setVisibility(View.GONE);
				if(paperAdapter == null) break; // no exam data yet: setupForms has not run
				paperAdapter.areAllItemsEnabled();
				setSubFields(1);
				// check() reports the button that it unchecks as well: no instructions then
				if(((RadioButton) group.findViewById(checkedId)).isChecked()) showInstructionDialog();
				break;
		}
		
		// When no data is loaded, subjectAdapter is still null and the resulting exception is
		// printed and ignored here.
		try {
			CourseItem item = (CourseItem) courseSpinner.getSelectedItem();
			if(item != null) {
				((PaperSpinnerAdapter)paperSpinner.getAdapter()).filter(item.getSkuId());
				subjectAdapter.getFilter().filter(item.getSkuId() + "");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement OnExamSelectionCallBack, otherwise this cast throws
		// ClassCastException.
		onExamSelectionCallback = (OnExamSelectionCallBack) activity;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		loadingDialog.dismiss(); // a load still running does not keep its dialog past the view
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates; the fragment does not handle any result itself.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MyApplication myapp = (MyApplication)getActivity().getApplication();
        if(myapp.courseItems == null || myapp.courseItems.size() == 0) {
			new GetFormData().execute(UrlUtil.API + "get_exam_data");
        }else {
        	setupForms();
        }
        // The host must be an ExaminationActivity; the drawer is unlocked while this screen shows.
        ExaminationActivity exActivity = (ExaminationActivity) getActivity();
        exActivity.getSupportActionBar().setTitle("Select Exam");
        exActivity.setDrawerLayoutNavigation(DrawerLayout.LOCK_MODE_UNLOCKED);
	}
	
	/**
	 * setup and initiate forms objects
	 */
	public void setupForms() {
		// Must run on the main thread after all five MyApplication lists are set, because every
		// adapter is built from them.
		MyApplication myApp = (MyApplication) getActivity().getApplication();
		courseAdapter = new CourseSpinnerAdapter(getActivity(), myApp.courseItems);
		courseSpinner.setAdapter(courseAdapter);
		courseAdapter.getFilter().filter("0");
		subjectAdapter = new SubjectSpinnerAdapter(getActivity(), myApp.subjectItems);
		// Papers and tests start with a course id of 0 and an empty paper name; setSubFields later
		// rebuilds them with real values.
		paperAdapter = new PaperSpinnerAdapter(getActivity(), myApp.paperItems, 0);
		chapterAdapter =  new ChapterSpinnerAdapter(getActivity(), myApp.chapterItems);
		testAdapter = new TestSpinnerAdapter(getActivity(), myApp.testItems, 0,"");
		subjectSpinner.setAdapter(subjectAdapter);
		paperSpinner.setAdapter(paperAdapter);
		chapterSpinner.setAdapter(chapterAdapter);
		testSpinner.setAdapter(testAdapter);
		// Listeners are attached only after every adapter exists, so onItemSelected can use
		// paperAdapter without a null check.
		courseSpinner.setOnItemSelectedListener(this);
		subjectSpinner.setOnItemSelectedListener(this);
		chapterSpinner.setOnItemSelectedListener(this);
		paperSpinner.setOnItemSelectedListener(this);
		testSpinner.setOnItemSelectedListener(this);
		
		// For a logged-in user, this replaces the course and subject adapters just built with
		// subscription-filtered ones.
		filterBySubscription();
	}
	
	/**
	 * part 0 rebuilds the chapter-exam spinners; any other value rebuilds the mock-exam spinners.
	 */
	private void setSubFields(int part) {
		MyApplication myApp = (MyApplication) getActivity().getApplication();
		if(part == 0) {
			chapterAdapter =  new ChapterSpinnerAdapter(getActivity(), myApp.chapterItems);
			if(userItem == null) // a user keeps only the subjects of unexpired subscriptions
				subjectAdapter = new SubjectSpinnerAdapter(getActivity(), myApp.subjectItems);
			chapterSpinner.setAdapter(chapterAdapter);
			subjectSpinner.setAdapter(subjectAdapter);
		} else {
			// With no course selected, the existing paper adapter is kept.
			CourseItem courseItem = (CourseItem) courseSpinner.getSelectedItem();
			if(courseItem != null) {
				paperAdapter = new PaperSpinnerAdapter(getActivity(), myApp.paperItems, courseItem.getSkuId());
			}
			// The paper is read from the spinner's current adapter, because the rebuilt
			// paperAdapter is attached only after this.
			PaperItem paperItem = (PaperItem) paperSpinner.getSelectedItem();
			if(paperItem != null) {
				testAdapter = new TestSpinnerAdapter(getActivity(), myApp.testItems, courseItem.getSkuId(),paperItem.getName());
				testSpinner.setAdapter(testAdapter);
			}
			paperSpinner.setAdapter(paperAdapter);
			
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// A guest may only start the chapter at spinner position 1, the first real item after the
		// placeholder at 0. A mock exam with that chapter is refused and the type is switched back
		// to chapter, which triggers onCheckedChanged.
		if(userItem == null) {
			int chapPosition = chapterSpinner.getSelectedItemPosition();	
			if( chapPosition != 1) {
				Toast.makeText(getActivity(), "Only first chapter free for Guest User.", Toast.LENGTH_SHORT).show();
				return;
			}else {
				if(examTypeGroup.getCheckedRadioButtonId() == R.id.radio_mock) {
					Toast.makeText(getActivity(), "Only first chapter free for Guest User.", Toast.LENGTH_SHORT).show();
					examTypeGroup.check(R.id.radio_chapter);
					return;
				}
			}
		}
		
		// Position 0 of each spinner acts as the "please select" entry. For example, a course at 0
		// shows "Please Select Course" and nothing starts.
		if(courseSpinner.getSelectedItemPosition() == 0)  {
			 Toast.makeText(getActivity(), "Please Select Course", Toast.LENGTH_SHORT).show();
		}else {
			
			if(examTypeGroup.getCheckedRadioButtonId() == R.id.radio_mock) {
				if(paperSpinner.getSelectedItemPosition() == 0) {
					 Toast.makeText(getActivity(), "Please Select Paper", Toast.LENGTH_SHORT).show();
					 return;
				}else if(testSpinner.getSelectedItemPosition() == 0) {
					 Toast.makeText(getActivity(), "Please Select Test", Toast.LENGTH_SHORT).show();
					 return;
				}
			}else {
				if(subjectSpinner.getSelectedItemPosition() == 0) {
					 Toast.makeText(getActivity(), "Please Select Subject", Toast.LENGTH_SHORT).show();
					 return;
				}else if(chapterSpinner.getSelectedItemPosition() == 0) {
					 Toast.makeText(getActivity(), "Please Select Chapter", Toast.LENGTH_SHORT).show();
					 return;
				}
			}
			
			// All five selections are read, but the callback below passes null for the ones the
			// chosen type does not use.
			ChapterItem chapterItem = (ChapterItem) chapterSpinner.getSelectedItem();
			SubjectItem subjectItem = (SubjectItem) subjectSpinner.getSelectedItem();
			CourseItem courseItem = (CourseItem) courseSpinner.getSelectedItem();
			PaperItem paperItem = (PaperItem) paperSpinner.getSelectedItem();
			TestItem testItem = (TestItem) testSpinner.getSelectedItem();
			boolean isMockType =  examTypeGroup.getCheckedRadioButtonId() == R.id.radio_mock ? true : false;
			// Level is sent as 1 for easy and 0 for any other checked level.
			boolean isEasyLevel = examLevelGroup.getCheckedRadioButtonId() == R.id.radio_easy ? true : false;
			if(isMockType) {
				onExamSelectionCallback.onExamSelected(courseItem, null, null, paperItem, testItem, isEasyLevel ? 1 : 0, isMockType);
				Log.d("exam selection", paperItem.getName() + "/" + testItem.getName());
			}else {
				onExamSelectionCallback.onExamSelected(courseItem, subjectItem, chapterItem, null, null, isEasyLevel? 1 : 0, isMockType);
			}
		}
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		MyApplication myApp = (MyApplication) getActivity().getApplication();
		switch(parent.getId()) {
			case R.id.spinner_course:
				// Shows a dialog only for a mock exam with a real course selected.
				showInstructionDialog();
				if(subjectAdapter == null) {
					subjectAdapter = new SubjectSpinnerAdapter(getActivity(), myApp.subjectItems);
				}
				subjectSpinner.setAdapter(subjectAdapter);
				// Filters first by the selected item id; a real course is filtered again below by
				// its sku id.
				subjectAdapter.getFilter().filter(courseSpinner.getSelectedItemId() + "");
				if(position == 0) {
					// Choosing the course placeholder hides every later step and empties the
					// filters with course id 0.
					layoutChapter.setVisibility(View.GONE);
					layoutSubject.setVisibility(View.GONE);
					layoutLevel.setVisibility(View.GONE);
					layoutTest.setVisibility(View.GONE);
					layoutChapter.setVisibility(View.GONE);
					layoutPaper.setVisibility(View.GONE);
					paperAdapter.filter(0);
					subjectAdapter.getFilter().filter("0");
				}else {
					// Both the subject and paper layouts are revealed, but only the section
					// matching the exam type is visible, and both reset to their placeholder.
					layoutSubject.setVisibility(View.VISIBLE);
					subjectSpinner.setSelection(0);
					layoutPaper.setVisibility(View.VISIBLE);
					paperSpinner.setSelection(0);
					CourseItem item = (CourseItem) courseSpinner.getSelectedItem();
					if(item != null) {
						((PaperSpinnerAdapter)paperSpinner.getAdapter()).filter(item.getSkuId());
						subjectAdapter.getFilter().filter(item.getSkuId() + "");
					}
				}
				break;
			case R.id.spinner_subject:
				// A fresh chapter adapter is made for each subject choice and filtered by that
				// subject's id.
				chapterAdapter =  new ChapterSpinnerAdapter(getActivity(), myApp.chapterItems);
				chapterSpinner.setAdapter(chapterAdapter);
				chapterAdapter.getFilter().filter(subjectSpinner.getSelectedItemId() + "");
				if(position == 0) {
					layoutChapter.setVisibility(View.GONE);
				}else {
					layoutChapter.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.spinner_chapter:
				// The level appears only once a real chapter is chosen; the test spinner below
				// applies the same rule for mock exams.
				if(position > 0) {
					layoutLevel.setVisibility(View.VISIBLE);
				}else {
					layoutLevel.setVisibility(View.GONE);
				}
				break;
			case R.id.spinner_paper:
				if(position == 0) {
					layoutTest.setVisibility(View.GONE);
				}else {
					layoutTest.setVisibility(View.VISIBLE);
				}
				PaperItem paperItem = (PaperItem) paperSpinner.getSelectedItem();
				if(paperItem != null ) {
					// Tests are narrowed to those matching both the paper's course id and its
					// name.
					testAdapter.filter(paperItem.getCourseId(), paperItem.getName());
				}
				break;
			case R.id.spinner_test:
				if(position > 0) {
					layoutLevel.setVisibility(View.VISIBLE);
				}else {
					layoutLevel.setVisibility(View.GONE);
				}
				break;
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	
	}
	
	/**
	 * Implemented by the host activity. A mock exam passes null for subject and chapter, a chapter
	 * exam passes null for paper and test, and level is 1 for easy and 0 otherwise.
	 */
	public interface OnExamSelectionCallBack {
		public void onExamSelected(CourseItem course,SubjectItem subject,ChapterItem chapter,PaperItem paper,TestItem test,int level,boolean isMocktype);
	}
	
	/**
	 * Downloads all exam data in one request. doInBackground fills these fields, and onPostExecute
	 * reads them on the main thread.
	 */
	private class GetFormData extends AsyncTask<String, ArrayList<CourseItem>, ArrayList<CourseItem>> {
		
		private ArrayList<CourseItem> courseItems;
		private ArrayList<SubjectItem> subjectItems;
		private ArrayList<ChapterItem> chapterItems;
		private ArrayList<PaperItem> paperItems;
		private ArrayList<TestItem> testItems;
		private ConnectionErrorDialog mErrorDialog;

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
				loadingDialog.show();
		}
		
		@Override
		protected ArrayList<CourseItem> doInBackground(String... params) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(params[0]);
				HttpResponse response = httpClient.execute(httpGet);
				String responseString = EntityUtils.toString(response.getEntity());
				Log.d("response", responseString);
				JSONObject object = new JSONObject(responseString);
				JSONObject childObject = object.getJSONObject("DATA");
				JSONArray coursesArray = childObject.getJSONArray("COURSES");
				JSONArray subjectsArray= childObject.getJSONArray("SUBJECTS");
				JSONArray chaptersArray= childObject.getJSONArray("CHAPTERS");
				JSONArray paperArray= childObject.getJSONArray("PAPERS");
				JSONArray testArray= childObject.getJSONArray("TESTS");
				
				courseItems = new ArrayList<CourseItem>();
				subjectItems = new ArrayList<SubjectItem>();
				chapterItems = new ArrayList<ChapterItem>();
				paperItems = new ArrayList<PaperItem>();
				testItems = new ArrayList<TestItem>();
				
				int lim = coursesArray.length();
				for(int i = 0;i < lim;i++) {
					JSONObject job = coursesArray.getJSONObject(i);
					CourseItem item = new CourseItem(job);
					// Entries with a blank name are skipped. Courses and subjects are checked by
					// sku name; chapters, papers and tests are checked by name.
					if(! item.getSkuName().trim().equals(""))
						courseItems.add(item);
				}
				
				lim = subjectsArray.length();
				for(int i = 0;i < lim;i++) {
					JSONObject job = subjectsArray.getJSONObject(i);
					SubjectItem item = new SubjectItem(job);
					if(! item.getSkuName().trim().equals(""))
						subjectItems.add(item);
				}
				
				lim = chaptersArray.length();
				for(int i = 0;i < lim;i++) {
					JSONObject job = chaptersArray.getJSONObject(i);
					ChapterItem item = new ChapterItem(job);
					if(! item.getName().trim().equals(""))
						chapterItems.add(item);
				}
				
				lim = paperArray.length();
				for(int i = 0;i < lim;i++) {
					JSONObject job = paperArray.getJSONObject(i);
					PaperItem item = new PaperItem(job);
					if(! item.getName().trim().equals(""))
						paperItems.add(item);
				}
				
				lim = testArray.length();
				for(int i = 0;i < lim;i++) {
					JSONObject job = testArray.getJSONObject(i);
					TestItem item = new TestItem(job);
					if(! item.getName().trim().equals(""))
						testItems.add(new TestItem(job));
				}
				
			} catch(Exception e) {
				e.printStackTrace();
				return null;
			}
			// A successful response with no courses returns an empty list rather than null, so no
			// error dialog appears.
			return courseItems;
		}
		
		@Override
		protected void onPostExecute(ArrayList<CourseItem> result) {
			super.onPostExecute(result);
				// Dismissed before the activity check so the dialog closes even when the screen is
				// gone.
				loadingDialog.dismiss();
			if(getActivity() == null) return; // the screen was left meanwhile
				
			// Null means the request or the parsing failed, and the user is told through
			// ConnectionErrorDialog.
			if(result == null) {
				mErrorDialog = new ConnectionErrorDialog(getActivity());
				mErrorDialog.show();
			}else if(courseItems != null && courseItems.size() > 0) {
				MyApplication myApp = (MyApplication) getActivity().getApplication();
				
				myApp.courseItems = courseItems;
				myApp.subjectItems = subjectItems;
				myApp.chapterItems = chapterItems;
				myApp.paperItems = paperItems;
				myApp.testItems = testItems;
				
				setupForms();
			}
		}
	}
	
	private void showInstructionDialog() {
		// Returns unless the exam type is mock and a real course is selected.
		if(courseSpinner.getSelectedItemPosition() == 0 ||  examTypeGroup.getCheckedRadioButtonId() != R.id.radio_mock) {
			return;
		} 
		CourseItem item = (CourseItem) courseSpinner.getSelectedItem();
		// Only sku ids 1 and 2 have instruction layouts; any other course shows no dialog. Each
		// dialog is non-cancelable, so only its Ok button closes it.
		if(item.getSkuId() == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setView(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_mock_1, null));
			AlertDialog dlg = builder.create();
			dlg.setCancelable(false);
			dlg.setButton(DialogInterface.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dlg.show();
		}
		if(item.getSkuId() == 2) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setView(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_mock_2, null));
			AlertDialog dlg = builder.create();
			dlg.setCancelable(false);
			dlg.setButton(DialogInterface.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dlg.show();
		}
	}
	
	public void filterBySubscription() {
		// Reloads the stored user. A guest keeps the full lists from setupForms, while a logged-in
		// user sees only the subjects from unexpired subscriptions and their parent courses.
		ArrayList<CourseItem> coursesItems = new ArrayList<CourseItem>();
		ArrayList<SubjectItem> subjectItems = new ArrayList<SubjectItem>();
		try {
			userItem = new MyPreference(getActivity()).getUser();	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(userItem != null) {
			ArrayList<SubscribeItem> subscribeItems = userItem.getSubscribeItems();
			ArrayList<String>  subjectIds = new ArrayList<String>();
			/**
			 * getting all subject ids from user's products
			 */
			for(SubscribeItem item : subscribeItems) {
				// Expired subscriptions add no subject ids, so a user with only expired ones ends
				// up with empty course and subject spinners.
				if(! DateValidationUtil.isExpired(item.getExpireDate())) {
					subjectIds.addAll(Arrays.asList(item.getSubjectIds()));
				}
			}
			ArrayList<CourseItem> tempCourses = ((MyApplication)getActivity().getApplication()).courseItems;
			ArrayList<SubjectItem> tempSubjects = ((MyApplication)getActivity().getApplication()).subjectItems;
			/**
			 * getting all parent(course) ids from user's subjects list
			 */
			ArrayList<String> courseIds = new ArrayList<String>();
			for(SubjectItem item : tempSubjects) {
				// Ids are compared as strings. For example, a subscription listing subject "5"
				// with a subject of sku 5 and parent 2 adds "2", so course sku 2 is kept.
				if(subjectIds.contains(item.getSkuId()+"")) {
					courseIds.add(item.getParentId()+"");
				}
			}
			
			// Each course is added at most once, even when several of its subjects match, because
			// the loop goes over courses and only tests membership.
			for(CourseItem item : tempCourses) {
				if(courseIds.contains(item.getSkuId() + "")) {
					coursesItems.add(item);
				}
			}
			
			/**
			 * getting all subjects from user's subjects list
			 */
			for(SubjectItem item : tempSubjects) {
				if(subjectIds.contains(item.getSkuId()+"")) {
					subjectItems.add(item);
				}
			}
			
			
			// Replaces the adapters set in setupForms; the spinners keep the listeners already
			// attached there.
			courseAdapter = new CourseSpinnerAdapter(getActivity(), coursesItems);
			courseSpinner.setAdapter(courseAdapter);
			subjectAdapter = new SubjectSpinnerAdapter(getActivity(), subjectItems);
			subjectSpinner.setAdapter(subjectAdapter);
		}
	}
	
	
}
