/*
 * Builds the home screen: an image slider in a child fragment, two alternative button panels for
 * signed-in and signed-out users, and a set of navigation buttons. On every resume it reads the
 * stored user and shows exactly one of the two panels. Button taps go to the host `MainActivity`,
 * which swaps in login, result, transaction or course fragments. Signup, upgrade and exam open
 * separate activities with intents.
 */
package com.garlatec.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garlatec.app.ExaminationActivity;
import com.garlatec.app.MainActivity;
import com.garlatec.app.MyApplication;
import com.garlatec.app.R;
import com.garlatec.app.SignupActivity;
import com.garlatec.app.UpgradeCourseActivity;
import com.garlatec.app.api.UserItem;
import com.garlatec.app.utils.MyPreference;

import org.json.JSONException;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private Button loginButton, signupButton, takeExamButton, upgradeButton, coursesButton, transactionButton, resultButton;
    /**
     * These two containers are toggled together in `onResume`, so one is `VISIBLE` and the other
     * `GONE` at any time after resume.
     */
    private View userExistView, userNotExistView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        userExistView = view.findViewById(R.id.layout_user);
        userNotExistView = view.findViewById(R.id.layout_not_user);
        loginButton = (Button) view.findViewById(R.id.button_login);
        loginButton.setOnClickListener(this);
        signupButton = (Button) view.findViewById(R.id.button_signup);
        signupButton.setOnClickListener(this);
        takeExamButton = (Button) view.findViewById(R.id.button_exam);
        takeExamButton.setOnClickListener(this);
        upgradeButton = (Button) view.findViewById(R.id.button_upgrade);
        upgradeButton.setOnClickListener(this);
        coursesButton = (Button) view.findViewById(R.id.button_courses);
        coursesButton.setOnClickListener(this);
        resultButton = (Button) view.findViewById(R.id.button_result);
        resultButton.setOnClickListener(this);
        transactionButton = (Button) view.findViewById(R.id.button_transaction);
        transactionButton.setOnClickListener(this);
        // The slider lives in the child fragment manager, nested inside this fragment. `replace`
        // swaps out any slider left from an earlier view, and the images come from the application
        // object.
        getChildFragmentManager().beginTransaction().replace(R.id.slider,
                SliderFragment.newInstance(((MyApplication) getActivity().getApplication()).getImages())).commit();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stays null if reading the stored user throws `JSONException`, so unreadable stored data
        // is shown the same way as having no user.
        UserItem userItem = null;
        try {
            userItem = new MyPreference(getActivity()).getUser();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Checked on each resume rather than once, so coming back from login or signup refreshes
        // which panel shows.
        if(userItem==null){
            userExistView.setVisibility(View.GONE);
            userNotExistView.setVisibility(View.VISIBLE);
        }else{
            userExistView.setVisibility(View.VISIBLE);
            userNotExistView.setVisibility(View.GONE);
        }
        ActionBarActivity actionBarActivity = (ActionBarActivity) getActivity();
        actionBarActivity.getSupportActionBar().setTitle("Home");
    }

    @Override
    public void onPause() {
        // Only defers to the superclass.
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // The host must be `MainActivity`; otherwise this cast throws `ClassCastException` on any
        // tap.
        MainActivity activity = (MainActivity) getActivity();
        switch (v.getId()) {
            case R.id.button_login:
                // Login, result, transactions and courses are shown as fragments through the host,
                // with the same second argument each time.
                activity.changeFragment(new LoginFragment(), true);
                break;
            case R.id.button_signup:
                // Signup, upgrade and exam leave this activity for separate activities instead.
                startActivity(new Intent(getActivity(), SignupActivity.class));
                break;

            case R.id.button_upgrade:
                startActivity(new Intent(getActivity(), UpgradeCourseActivity.class));
                break;
            case R.id.button_result:
                activity.changeFragment(new ResultFragment(), true);
                break;
            case R.id.button_transaction:
                activity.changeFragment(new TransactionsFragment(), true);
                break;
            case R.id.button_courses:
                // Unlike the other fragments, `CoursesFragment` receives the activity in its
                // constructor.
                activity.changeFragment(new CoursesFragment(activity), true);
                break;
            case R.id.button_exam:
                startActivity(new Intent(getActivity(), ExaminationActivity.class));
                break;
        }
    }
}
