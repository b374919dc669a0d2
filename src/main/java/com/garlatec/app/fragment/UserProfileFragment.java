/*
 * Shows the stored user's name, address, city, state, country, email and phone, and offers a
 * logout button. The host activity must implement OnLogoutClickCallback, because onAttach casts it
 * without checking. It must also be a MainActivity, because the logout click casts it to one to
 * refresh its options menu.
 */
package com.garlatec.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garlatec.app.MainActivity;
import com.garlatec.app.R;
import com.garlatec.app.api.UserItem;
import com.garlatec.app.utils.MyPreference;

import org.json.JSONException;

public class UserProfileFragment extends Fragment implements View.OnClickListener {

    private Button logoutButton;

    private TextView nameTextView, addressTextView, cityTextView, countryTextView,
            stateTextView, emailTextView, phoneTextView;

    private OnLogoutClickCallback mLogoutClickCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the interface fails here with a ClassCastException, at
        // attach time.
        mLogoutClickCallback = (OnLogoutClickCallback) activity;
    }

    public interface OnLogoutClickCallback {
        public void onLogoutButtonClick();
    }

    public UserProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);

        logoutButton = (Button) rootView.findViewById(R.id.button_logout);
        logoutButton.setOnClickListener(this);

        nameTextView = (TextView) rootView.findViewById(R.id.textView_name);
        addressTextView = (TextView) rootView.findViewById(R.id.textView_address);
        cityTextView = (TextView) rootView.findViewById(R.id.textView_city);
        countryTextView = (TextView) rootView.findViewById(R.id.textView_country);
        stateTextView = (TextView) rootView.findViewById(R.id.textView_state);
        emailTextView = (TextView) rootView.findViewById(R.id.textView_email);
        phoneTextView = (TextView) rootView.findViewById(R.id.textView_phone);

        // The text views are filled once per view, so a change to the stored user shows only when
        // the view is made again.
        try {
            UserItem userItem = new MyPreference(getActivity()).getUser();

            nameTextView.setText(userItem.getName());
            addressTextView.setText(userItem.getAddress());
            stateTextView.setText(userItem.getStateName());
            cityTextView.setText(userItem.getCityName());
            countryTextView.setText(userItem.getCountry());
            phoneTextView.setText(userItem.getMobileNo());
            emailTextView.setText(userItem.getEmail());
        } catch (JSONException e) {
            // A JSON failure leaves the remaining text views with what the layout gives them.
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBarActivity activity = (ActionBarActivity) getActivity();
        activity.getSupportActionBar().setTitle("My Profile");
    }

    @Override
    public void onClick(View v) {

        // The stored preferences are cleared before the host is notified.
        MyPreference myPreference = new MyPreference(getActivity());
        myPreference.clear();

        mLogoutClickCallback.onLogoutButtonClick();

        // The options menu is invalidated after logout so the host rebuilds it.
        MainActivity activity = (MainActivity) getActivity();
        activity.supportInvalidateOptionsMenu();
    }
}
