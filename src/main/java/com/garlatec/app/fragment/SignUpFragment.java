/*
 * Collects a new user's details, checks them in validation, and hands them as a map of form keys
 * to the OnSigupFormSubmiteCallback rather than sending them itself. The state spinner is filled
 * from get_states when the view is first built; each state selection runs GetListTask again for
 * get_cities and replaces the city spinner's adapter. Both tasks share one progress dialog. The
 * root view is kept across view recreation, so entries and loaded lists survive coming back to
 * this screen.
 */
package com.garlatec.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.garlatec.app.R;
import com.garlatec.app.adapter.SimpleIdNameAdapter;
import com.garlatec.app.api.CityItem;
import com.garlatec.app.api.SimpleItem;
import com.garlatec.app.api.StateItem;
import com.garlatec.app.api.UrlUtil;
import com.garlatec.app.dialog.ConnectionErrorDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The new-user form (the fields of UpgradeSignUpFragment, all editable). States come from the
 * server; choosing a state loads its cities. Submits the same keys as UpgradeSignUpFragment.
 */
public class SignUpFragment extends Fragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    private EditText nameText, emailText, passwordText, confirmPasswordText, addressText, countryText,
            phoneText, regNumber, zipcode;
    private Spinner stateSpinner, citySpinner, standredSpinner;
    private CheckBox isAgreeBox;
    private RadioGroup isCsStudentGroup;
    private ProgressDialog mProgressDialog;
    private View rootView;
    /**
     * Receives the finished map; set by the one-argument constructor or, when the host implements
     * it, by onAttach.
     */
    private UpgradeSignUpFragment.OnSigupFormSubmiteCallback sigupFormSubmiteCallback;

    public SignUpFragment(UpgradeSignUpFragment.OnSigupFormSubmiteCallback sigupFormSubmiteCallback) {
        this.sigupFormSubmiteCallback = sigupFormSubmiteCallback;
    }

    /**
     * The system recreates fragments through the no-argument constructor, which leaves setting the
     * callback to onAttach.
     */
    public SignUpFragment() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // the host hands the callback on again when it is made anew
        if (activity instanceof UpgradeSignUpFragment.OnSigupFormSubmiteCallback)
            sigupFormSubmiteCallback = (UpgradeSignUpFragment.OnSigupFormSubmiteCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning early also skips rebinding the listeners and starting a second get_states
        // request.
        if (rootView != null) return rootView; // back from the summary: the form keeps its state and city
        rootView = inflater.inflate(R.layout.fragment_signup, container, false);

        nameText = (EditText) rootView.findViewById(R.id.editText_name);
        emailText = (EditText) rootView.findViewById(R.id.editText_email);
        passwordText = (EditText) rootView.findViewById(R.id.editText_password);
        confirmPasswordText = (EditText) rootView.findViewById(R.id.editText_confirm_password);
        addressText = (EditText) rootView.findViewById(R.id.editText_address);
        countryText = (EditText) rootView.findViewById(R.id.editText_country);
        phoneText = (EditText) rootView.findViewById(R.id.editText_phone);
        regNumber = (EditText) rootView.findViewById(R.id.editText_regnumber);
        zipcode = (EditText) rootView.findViewById(R.id.editText_zipcode);

        stateSpinner = (Spinner) rootView.findViewById(R.id.spinner_state);
        citySpinner = (Spinner) rootView.findViewById(R.id.spinner_city);
        standredSpinner = (Spinner) rootView.findViewById(R.id.spinner_std);
        // Only the state spinner gets this listener, so onItemSelected always means a state was
        // picked.
        stateSpinner.setOnItemSelectedListener(this);

        isCsStudentGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup_selection_ca);
        isCsStudentGroup.setOnCheckedChangeListener(this);
        isAgreeBox = (CheckBox) rootView.findViewById(R.id.checkBox_accept);

        Button registerButton = (Button) rootView.findViewById(R.id.button_register);
        registerButton.setOnClickListener(this);

        // One dialog shared by both list loads, so overlapping state and city loads show a single
        // dialog and the first to finish closes it.
        mProgressDialog = new ProgressDialog(getActivity());

        new GetListTask(stateSpinner).execute(UrlUtil.API + "get_states");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        activity.getSupportActionBar().setTitle("Sign Up");
    }

    @Override
    public void onClick(View v) {
        if (validation()) {
            // Keys are the server's form field names; the delivery_* fields repeat the main
            // contact details.
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("name", nameText.getText().toString());
            hashMap.put("rgstemail", emailText.getText().toString());
            hashMap.put("stpass", passwordText.getText().toString());
            hashMap.put("conf_password", confirmPasswordText.getText().toString());
            hashMap.put("address", addressText.getText().toString());
            hashMap.put("country", countryText.getText().toString());
            // The selected item's toString is the text sent; validation has already ensured both
            // spinners have a selection.
            hashMap.put("state", stateSpinner.getSelectedItem().toString());
            hashMap.put("city", citySpinner.getSelectedItem().toString());
            hashMap.put("zip", zipcode.getText().toString());
            hashMap.put("mobile", phoneText.getText().toString());

            hashMap.put("delivery_name", nameText.getText().toString());
            hashMap.put("delivery_address", addressText.getText().toString());
            hashMap.put("delivery_country", countryText.getText().toString());
            hashMap.put("delivery_state", stateSpinner.getSelectedItem().toString());
            hashMap.put("delivery_city", citySpinner.getSelectedItem().toString());
            hashMap.put("delivery_zip", zipcode.getText().toString());
            hashMap.put("delivery_tel", phoneText.getText().toString());

            // 1 when the radio_cs button is checked, 2 for any other choice, including none.
            hashMap.put("student", isCsStudentGroup.getCheckedRadioButtonId() == R.id.radio_cs ? "1" : "2");

            // Both csrgno and other are sent whichever of the two fields the radio choice shows.
            hashMap.put("csrgno", regNumber.getText().toString());
            hashMap.put("other", standredSpinner.getSelectedItem().toString());

            // Sent only when validation confirmed the agreement box is ticked.
            hashMap.put("tandc", "tandc");

            sigupFormSubmiteCallback.onSignupFormSubmit(hashMap);
        }
    }

    private boolean validation() {
        // Checked in this order, so the toast names the first empty field by its hint;
        // whitespace-only text counts as empty.
        EditText[] required = {nameText, emailText, passwordText, confirmPasswordText, addressText, countryText,
                zipcode, phoneText};
        for (EditText field : required) {
            if (field.getText().toString().trim().length() == 0) {
                Toast.makeText(getActivity(), "Please fill in " + field.getHint(), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // A spinner has no selection until its list has loaded, or when the server returned an
        // empty list.
        if (stateSpinner.getSelectedItem() == null || citySpinner.getSelectedItem() == null) {
            Toast.makeText(getActivity(), "Please select your state and city", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Exact comparison without trimming, so spaces must match too.
        if (!passwordText.getText().toString().equals(confirmPasswordText.getText().toString())) {
            Toast.makeText(getActivity(), "Password and confirm password do not match", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!isAgreeBox.isChecked()) {
            Toast.makeText(getActivity(), "Please agree the terms & conditions", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Shows the registration number for one choice and the standard spinner for the other;
        // with neither checked, both keep their layout visibility.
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

    /**
     * id is the state adapter's item id; the spinner also fires this for its initial selection
     * once the states load, so the first state's cities load without a tap.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // a state was chosen: load its cities
        new GetListTask(citySpinner).execute(UrlUtil.API + "get_cities?stateid=" + id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /** Loads {DATA: [...]} of states or cities into the given spinner. */
    private class GetListTask extends AsyncTask<String, String, ArrayList<SimpleItem>> {

        /**
         * The spinner this task fills; comparing it with stateSpinner decides whether rows are
         * parsed as StateItem or CityItem.
         */
        private Spinner spinner;

        GetListTask(Spinner spinner) {
            this.spinner = spinner;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected ArrayList<SimpleItem> doInBackground(String... params) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(new HttpGet(params[0]));
                String responseString = EntityUtils.toString(response.getEntity());
                Log.d("response", responseString);
                // Expects an object with a DATA array; an empty array leaves the spinner with no
                // items.
                JSONArray array = new JSONObject(responseString).getJSONArray("DATA");
                ArrayList<SimpleItem> items = new ArrayList<SimpleItem>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    items.add(spinner == stateSpinner ? new StateItem(object) : new CityItem(object));
                }
                return items;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<SimpleItem> result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            // The fragment may have been detached while the request ran; with no activity there is
            // nothing to build an adapter or dialog from.
            if (getActivity() == null) return;
            if (result == null) {
                new ConnectionErrorDialog(getActivity()).show();
            } else {
                // A new city adapter replaces the previous state's cities, and the spinner then
                // selects its first row.
                spinner.setAdapter(new SimpleIdNameAdapter(getActivity(), result));
            }
        }
    }
}
