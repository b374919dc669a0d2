package com.garlatec.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garlatec.app.R;
import com.garlatec.app.adapter.QuestionAdapter;
import com.garlatec.app.api.QuestionItem;

import java.util.ArrayList;

/**
 * The exam's question drawer: a grid with one numbered cell per question, coloured by its status.
 * A tap closes the drawer and asks the activity to show that question.
 */
public class QuestionNavigationFragment extends Fragment implements AdapterView.OnItemClickListener {

	private QuestionNavigationCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private GridView mGridView;
	private QuestionAdapter mAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbacks = (QuestionNavigationCallbacks) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mGridView = (GridView) inflater.inflate(R.layout.fragment_question_navigation, container, false);
		mAdapter = new QuestionAdapter(getActivity(), new ArrayList<QuestionItem>());
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		return mGridView;
	}

	/**
	 * @param fragmentId   the id of this fragment in the activity's layout
	 * @param drawerLayout the layout holding it
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void toggleDrawer() {
		if (isDrawerOpen())
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		else
			mDrawerLayout.openDrawer(mFragmentContainerView);
	}

	public void setQuestions(ArrayList<QuestionItem> questions) {
		mAdapter = new QuestionAdapter(getActivity(), questions);
		mGridView.setAdapter(mAdapter);
	}

	public void refreshList() {
		mAdapter.notifyDataSetChanged();
	}

	/** mode is one of DrawerLayout's LOCK_MODE_* values. */
	public void setDrawerLockMode(int mode) {
		mDrawerLayout.setDrawerLockMode(mode, mFragmentContainerView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mDrawerLayout.closeDrawer(mFragmentContainerView);
		mCallbacks.onQuestionNavigationItemClicked(position);
	}

	public static interface QuestionNavigationCallbacks {
		void onQuestionNavigationItemClicked(int position);
	}
}
