/*
 * Lists courses from the application's courseItems in an expandable list and passes the course
 * whose subscribe button is pressed to a selection callback. The callback is either given to the
 * constructor or taken from the host activity in onAttach, which replaces the constructor's only
 * when the activity implements the interface. Expanding a group collapses the one expanded before
 * it, so at most one stays open.
 */
package com.garlatec.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.garlatec.app.MyApplication;
import com.garlatec.app.R;
import com.garlatec.app.adapter.CourseAdapter;
import com.garlatec.app.api.CourseItem;
import com.garlatec.app.dialog.ConnectionErrorDialog;

public class CoursesFragment extends Fragment implements CourseAdapter.OnSubscribeButtonClickCallback, ExpandableListView.OnGroupExpandListener {

    private ExpandableListView mExpandableListView;
    private ConnectionErrorDialog mErrorDialog;
    private ProgressDialog loadingDialog;

    private OnCourseSelectCallback onCourseSelectCallback;

    public CoursesFragment()
    {
    }

    public CoursesFragment(OnCourseSelectCallback onCourseSelectCallback) {
        this.onCourseSelectCallback = onCourseSelectCallback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When the host doesn't implement the interface the cast throws; the exception is
        // swallowed and any constructor-supplied callback is kept.
        try {
            onCourseSelectCallback = (OnCourseSelectCallback)activity;
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_select_course,
                container, false);
        mExpandableListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        loadingDialog = new ProgressDialog(getActivity());
        mErrorDialog = new ConnectionErrorDialog(getActivity());

        setup();

        mExpandableListView.setOnGroupExpandListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBarActivity actionBarActivity = ((ActionBarActivity) getActivity());
        actionBarActivity.getSupportActionBar().setTitle("Select Course");
    }

    private void setup() {
        MyApplication application = (MyApplication)getActivity().getApplication();
        // Reads the shared courseItems field as it is at view creation, and passes this fragment
        // as the subscribe callback.
        mExpandableListView.setAdapter(new CourseAdapter(getActivity(), application.courseItems, this));
    }

    @Override
    public void onSubscribeButtonClick(CourseItem courseItem) {
        onCourseSelectCallback.onCourseSelected(courseItem);
    }

    /**
     * Index of the last expanded group, -1 before any expansion.
     */
    private int previousGroup = -1;

    @Override
    public void onGroupExpand(int groupPosition) {
        // Expanding group 2 and then group 5 collapses 2; expanding the same group again skips the
        // collapse. The first expansion passes -1 to collapseGroup.
        if (groupPosition != previousGroup)
            mExpandableListView.collapseGroup(previousGroup);
        previousGroup = groupPosition;
    }

    public interface OnCourseSelectCallback {
        void onCourseSelected(CourseItem courseItem);
    }
}
