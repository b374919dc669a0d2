/*
 * Shows the signed-in user's saved details in the sign-up form layout, with the inputs in the
 * controls container disabled, and forwards them as a sign-up parameter map when the register
 * button is pressed. Each onResume refills the fields from the user stored by MyPreference, giving
 * the state and city spinners a single entry built from the stored id and name. The register click
 * checks only that the terms box is ticked, then builds the map from the on-screen values. It
 * hands that map to the OnSigupFormSubmiteCallback, which does the sending. The radio group
 * switches between showing the registration number field and the standard spinner.
 */
package com.garlatec.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.garlatec.app.R;
import com.garlatec.app.adapter.SimpleIdNameAdapter;
import com.garlatec.app.api.CityItem;
import com.garlatec.app.api.SimpleItem;
import com.garlatec.app.api.StateItem;
import com.garlatec.app.api.UserItem;
import com.garlatec.app.dialog.ConnectionErrorDialog;
import com.garlatec.app.utils.MyPreference;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeSignUpFragment extends Fragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener{

    private EditText nameText, emailText, passwordText, confirmPasswordText, addressText, countryText,
           phoneText, regNumber,zipcode;
    private ConnectionErrorDialog mConnectionErrorDialog;
    private Spinner stateSpinner, citySpinner, standredSpinner;
    private ProgressDialog mProgressDialog;
    private CheckBox isAgreeBox;
    private RadioGroup isCsStudentGroup;
    /**
     * Receives the finished form map; it is set by the constructor or replaced in onAttach.
     */
    private OnSigupFormSubmiteCallback sigupFormSubmiteCallback;
    private Button registerButton;

    public interface OnSigupFormSubmiteCallback {
        public void onSignupFormSubmit(HashMap<String, String> userSignUpData);
    }

    public UpgradeSignUpFragment(OnSigupFormSubmiteCallback sigupFormSubmiteCallback) {
        this.sigupFormSubmiteCallback = sigupFormSubmiteCallback;
    }

    public UpgradeSignUpFragment() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // the host hands the callback on again when it is made anew
        if (activity instanceof OnSigupFormSubmiteCallback) sigupFormSubmiteCallback = (OnSigupFormSubmiteCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_signup_upgrade, container, false);

        nameText = (EditText) rootView.findViewById(R.id.editText_name);
        emailText = (EditText) rootView.findViewById(R.id.editText_email);
        passwordText = (EditText) rootView.findViewById(R.id.editText_password);
        confirmPasswordText = (EditText) rootView.findViewById(R.id.editText_confirm_password);
        addressText = (EditText) rootView.findViewById(R.id.editText_address);
        countryText = (EditText) rootView.findViewById(R.id.editText_country);

        stateSpinner = (Spinner) rootView.findViewById(R.id.spinner_state);
        citySpinner = (Spinner) rootView.findViewById(R.id.spinner_city);

        // The selection listener methods below are empty, so changing the state spinner has no
        // effect.
        stateSpinner.setOnItemSelectedListener(this);

        phoneText = (EditText) rootView.findViewById(R.id.editText_phone);
        regNumber = (EditText) rootView.findViewById(R.id.editText_regnumber);
        zipcode = (EditText) rootView.findViewById(R.id.editText_zipcode);
        isCsStudentGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup_selection_ca);
        standredSpinner = (Spinner) rootView.findViewById(R.id.spinner_std);
        isAgreeBox = (CheckBox) rootView.findViewById(R.id.checkBox_accept);

        registerButton = (Button) rootView.findViewById(R.id.button_register);

        isCsStudentGroup.setOnCheckedChangeListener(this);
        registerButton.setOnClickListener(this);

        mConnectionErrorDialog = new ConnectionErrorDialog(getActivity());
        mProgressDialog = new ProgressDialog(getActivity());

        // setEnabled is called on the direct children of the controls layout only.
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.controls);

        // Existing details are shown read-only
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            v.setEnabled(false);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBarActivity activity = (ActionBarActivity) getActivity();
        activity.getSupportActionBar().setTitle("Exiting Details");

        // Because this runs in onResume, the form is filled again from the stored user every time
        // the screen returns.
        setupFields();
    }

    private void setupFields() {
        try {
            UserItem userItem = new MyPreference(getActivity()).getUser();

            nameText.setText(userItem.getName());
            emailText.setText(userItem.getEmail());
            // The confirmation field gets the same stored password and is then hidden, so the map
            // always carries matching stpass and conf_password values.
            passwordText.setText(userItem.getPassword());
            confirmPasswordText.setText(userItem.getPassword());
            confirmPasswordText.setVisibility(View.GONE);
            addressText.setText(userItem.getAddress());
            countryText.setText(userItem.getCountry());
            regNumber.setText(userItem.getCaRegistrationNumber() + "");
            phoneText.setText(userItem.getMobileNo());
            zipcode.setText(userItem.getZipCode());

            // A spinner entry is built by putting the stored city id and name into a JSON object
            // and passing it to CityItem's JSON constructor; the state entry below is built the
            // same way.
            JSONObject cityJsonObject = new JSONObject();
            cityJsonObject.put("cityid", userItem.getCity());
            cityJsonObject.put("cityname", userItem.getCityName());

            CityItem cityItem = new CityItem(cityJsonObject);

            ArrayList<SimpleItem> cityArrayList = new ArrayList<SimpleItem>();
            cityArrayList.add(cityItem);

            // The city spinner holds only the user's own city, so it can show no other choice.
            citySpinner.setAdapter(new SimpleIdNameAdapter(getActivity(), cityArrayList));

            JSONObject stateJsonObject = new JSONObject();
            stateJsonObject.put("stateid", userItem.getState());
            stateJsonObject.put("statename", userItem.getStateName());

            StateItem stateItem = new StateItem(stateJsonObject);

            ArrayList<SimpleItem> stateArraylist = new ArrayList<SimpleItem>();
            stateArraylist.add(stateItem);

            stateSpinner.setAdapter(new SimpleIdNameAdapter(getActivity(), stateArraylist));

            // An isStudent value of 1 selects radio_cs, and any other value selects radio_no_cs.
            // When the checked id changes, this triggers onCheckedChanged, which sets the
            // visibility of regNumber and standredSpinner.
            int checkedButtonId = (userItem.getIsStudent() == 1) ? R.id.radio_cs : R.id.radio_no_cs;
            isCsStudentGroup.check(checkedButtonId);

            // Ticking the box here lets validation pass without any user action.
            isAgreeBox.setChecked(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (validation()) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("name", nameText.getText().toString());
            hashMap.put("rgstemail", emailText.getText().toString());
            hashMap.put("stpass", passwordText.getText().toString());
            hashMap.put("conf_password", confirmPasswordText.getText().toString());
            hashMap.put("address", addressText.getText().toString());
            hashMap.put("country", countryText.getText().toString());
            // State and city are sent as the selected item's toString, not as a separately read
            // id.
            hashMap.put("state", stateSpinner.getSelectedItem().toString());
            hashMap.put("city", citySpinner.getSelectedItem().toString());
            hashMap.put("zip", zipcode.getText().toString());
            hashMap.put("mobile", phoneText.getText().toString());

            // The delivery details repeat the same name, address, country, state, city, zip and
            // phone values.
            hashMap.put("delivery_name", nameText.getText().toString());
            hashMap.put("delivery_address", addressText.getText().toString());
            hashMap.put("delivery_country", countryText.getText().toString());
            hashMap.put("delivery_state", stateSpinner.getSelectedItem().toString());
            hashMap.put("delivery_city", citySpinner.getSelectedItem().toString());
            hashMap.put("delivery_zip", zipcode.getText().toString());
            hashMap.put("delivery_tel", phoneText.getText().toString());

            // "1" is sent for radio_cs; any other checked id, including -1 when nothing is
            // checked, gives "2".
            hashMap.put("student", isCsStudentGroup.getCheckedRadioButtonId() == R.id.radio_cs ? "1" : "2");

            hashMap.put("csrgno", regNumber.getText().toString());
            hashMap.put("other", standredSpinner.getSelectedItem().toString());

            hashMap.put("tandc", "tandc");

            // The fragment only assembles the data; the callback decides how it is submitted.
            sigupFormSubmiteCallback.onSignupFormSubmit(hashMap);
        }
    }

    /**
     * Only the terms box is checked: when it is unticked, a toast is shown and the method returns
     * false.
     */
    private boolean validation() {
        boolean value = true;

        if (!isAgreeBox.isChecked()) {
            Toast.makeText(getActivity(), "Please agree the terms & conditions", Toast.LENGTH_SHORT).show();
            value &= false;
        }

        return value;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checked ids other than these two leave both views' visibility unchanged.
        switch (checkedId) {
            case R.id.radio_cs:
                standredSpinner.setVisibility(View.GONE);
                regNumber.setVisibility(View.VISIBLE);
                break;
            case R.id.radio_no_cs:
                standredSpinner.setVisibility(View.VISIBLE);
                regNumber.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
