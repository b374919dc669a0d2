/*
 * Lists the subjects of one course for multiple selection and shows the summed price of the
 * checked subjects in the action bar. It hands the chosen subjects to a host callback. setup binds
 * every cached subject to a SubjectAdapter and filters it by the course's sku id. For the course
 * whose sku id is 1, setup passes the matching subjects to the callback at once, without waiting
 * for a choice. Item clicks and the check-all toggle each recompute the total from the checked
 * rows. The proceed button sends the checked subjects, or shows a toast asking for at least one.
 */
package com.garlatec.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garlatec.app.MyApplication;
import com.garlatec.app.R;
import com.garlatec.app.adapter.SubjectAdapter;
import com.garlatec.app.api.CourseItem;
import com.garlatec.app.api.SubjectItem;

import java.util.ArrayList;

public class SelectSubjectsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,CompoundButton.OnCheckedChangeListener {
    /**
     * Receives the chosen subjects, either from the proceed button or directly from setup for sku
     * id 1.
     */
    public interface OnSubjectSelectCallback{
        public void onSubjectSelect(ArrayList<SubjectItem> subjectItems);
    }
    private ListView mListView;
    private Button mProceedButton;
    private OnSubjectSelectCallback subjectSelectCallback;
    /**
     * The course whose subjects are shown; setup filters by its sku id and compares it with each
     * subject's parent id.
     */
    private CourseItem courseItem;
    /**
     * Toggle whose state is copied to every row in onCheckedChanged.
     */
    private ToggleButton checkAll;

    public SelectSubjectsFragment(OnSubjectSelectCallback subjectSelectCallback, CourseItem courseItem) {
        this.subjectSelectCallback = subjectSelectCallback;
        this.courseItem = courseItem;
        // a configuration change keeps this instance, and with it courseItem
        setRetainInstance(true);
    }
    /**
     * Leaves courseItem null, while setup reads courseItem's sku id; the callback comes from the
     * host in onAttach.
     */
    public SelectSubjectsFragment(){

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // the host hands the callback on again when it is made anew
        if (activity instanceof OnSubjectSelectCallback) subjectSelectCallback = (OnSubjectSelectCallback) activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_subjects, container, false);
        mProceedButton = (Button)rootView.findViewById(R.id.button_proceed);
        mProceedButton.setOnClickListener(this);
        mListView = (ListView)rootView.findViewById(R.id.listView);
        // Multiple-choice mode makes the list keep checked positions, which onClick, onItemClick
        // and onCheckedChanged read back.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(this);

        checkAll = (ToggleButton) rootView.findViewById(R.id.toggle_checkall);
        checkAll.setOnCheckedChangeListener(this);

        // Runs after the views and listeners are set, since it binds the adapter to mListView.
        setup();
        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();
        ActionBarActivity activity = (ActionBarActivity)getActivity();
        activity.getSupportActionBar().setTitle("Select Subject");
    }

    /**
     * Needs courseItem set and the application's subject list loaded; it reads the sku id twice.
     */
    private void setup(){
        MyApplication myApplication = (MyApplication)getActivity().getApplication();
        SubjectAdapter adapter = new SubjectAdapter(getActivity(),myApplication.subjectItems);
        mListView.setAdapter(adapter);
        // The sku id is passed to the filter as text, e.g. 3 becomes "3".
        adapter.getFilter().filter("" + courseItem.getSkuId());
        if (courseItem.getSkuId() == 1){
            ArrayList<SubjectItem> arrayList = new ArrayList<>();
            // Filter.filter works asynchronously, so right after the call the list may still show
            // every subject; the parent-id test keeps only subjects of this course.
            for (int i = 0;i< mListView.getCount();i++){
                SubjectItem item = (SubjectItem)adapter.getItem(i);
                if (item.getParentId() == courseItem.getSkuId()){
                    arrayList.add(item);
                }
            }
            subjectSelectCallback.onSubjectSelect(arrayList);
        }
    }

    @Override
    public void onClick(View v) {
        // getCheckedItemPositions can keep entries for rows that were unchecked again, with the
        // value false, so each entry's value is tested, not just its key.
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        ArrayList<SubjectItem> selectedItems = new ArrayList<>();
        SubjectAdapter adapter = (SubjectAdapter)mListView.getAdapter();
        for (int i = 0;i< checked.size();i++){
            int position = checked.keyAt(i);
            if (checked.valueAt(i)){
                selectedItems.add((SubjectItem)adapter.getItem(position));
            }
        }
        // An empty selection sends nothing and only shows the toast.
        if (selectedItems.size() > 0) {
            subjectSelectCallback.onSubjectSelect(selectedItems);
        } else {
            Toast.makeText(getActivity(),"Please Select Atleast One Subject", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        ArrayList<SubjectItem> selectedItems = new ArrayList<>();
        SubjectAdapter adapter = (SubjectAdapter)mListView.getAdapter();
        // total is an int, so each float addition is cut back to a whole number: prices "99.5" and
        // "100.25" give 99, then 199.25 cut to 199.
        int total = 0;
        for (int i = 0;i< checked.size();i++){
            int positionTemp = checked.keyAt(i);
            if (checked.valueAt(i)){
                selectedItems.add((SubjectItem)adapter.getItem(positionTemp));
                try {
                    // A price that does not parse, or is null, throws, and the catch adds nothing
                    // for that subject.
                    total += Float.parseFloat(((SubjectItem)adapter.getItem(positionTemp)).getSkuPrice());
                }
                catch (Exception e){
                    total += 0;
                }
            }
        }
        ActionBarActivity activity = (ActionBarActivity)getActivity();
        // Replaces the title set in onResume, e.g. "Total 199 INR", until the next resume.
        activity.getSupportActionBar().setTitle("Total " + total + " INR");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checks or unchecks every row currently in the list, then sums the checked prices the
        // same way as onItemClick.
        for (int i = 0;i< mListView.getCount();i++){
            mListView.setItemChecked(i,isChecked);
        }
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        ArrayList<SubjectItem> selectedItems = new ArrayList<>();
        SubjectAdapter adapter = (SubjectAdapter)mListView.getAdapter();
        int total = 0;
        for (int i = 0;i< checked.size();i++){
            int positionTemp = checked.keyAt(i);
            if (checked.valueAt(i)){
                selectedItems.add((SubjectItem)adapter.getItem(positionTemp));
                try {
                    total += Float.parseFloat(((SubjectItem)adapter.getItem(positionTemp)).getSkuPrice());
                }
                catch (Exception e){
                    total += 0;
                }
            }

        }
        ActionBarActivity activity = (ActionBarActivity)getActivity();
        activity.getSupportActionBar().setTitle("Total " + total + " INR");
    }
}
