/*
 * Lists the signed-in user's subscriptions as an expandable list, with one group per subscription
 * and exactly one detail row under each. The adapter reads the subscriptions once, when it is
 * built, from the user stored by MyPreference. Each group shows a course name and register date,
 * and its child shows the record id, subject names, expiry date and amount. Course and subject ids
 * are turned into names by scanning the course and subject lists held on MyApplication, so those
 * lists should be loaded before the list draws. The fragment also listens for group expansion so
 * that opening a group collapses the one opened before it.
 */
package com.garlatec.app.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garlatec.app.MyApplication;
import com.garlatec.app.R;
import com.garlatec.app.api.CourseItem;
import com.garlatec.app.api.SubjectItem;
import com.garlatec.app.api.SubscribeItem;
import com.garlatec.app.utils.MyPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class TransactionsFragment extends Fragment implements ExpandableListView.OnGroupExpandListener {

    /**
     * Position of the group expanded last, or -1 until the first expansion.
     */
    private int previousGroup = -1;
    private ExpandableListView listView;

    public TransactionsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_transactions, container, false);

        listView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);

        listView.setOnGroupExpandListener(this);

        listView.setAdapter(new TransactionAdapter(getActivity()));

        return rootView;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Comparing first keeps a group that is expanded again from being collapsed right after it
        // opens.
        if (groupPosition != previousGroup) {
            listView.collapseGroup(previousGroup);
        }

        previousGroup = groupPosition;
    }

    private class TransactionAdapter extends BaseExpandableListAdapter {

        /**
         * Subscriptions backing the groups; a group position indexes straight into this list.
         */
        private ArrayList<SubscribeItem> items;

        private LayoutInflater inflater;

        public TransactionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            try {
                // The stored user is read here only, so later changes to it are not seen until a
                // new adapter is made.
                items = new MyPreference(context).getUser().getSubscribeItems();
            } catch (JSONException e) {
                e.printStackTrace();

                // On a JSON failure the list falls back to empty, so getGroupCount returns 0 and
                // no rows are drawn.
                items = new ArrayList<SubscribeItem>();
            }
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every subscription has exactly one detail row, whatever its position.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // The view methods read items by position directly, so they do not use this or
            // getChild.
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is passed in; only a null convertView inflates a
            // new layout.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_transaction_group, parent, false);
            }

            SubscribeItem item = items.get(groupPosition);

            TextView courseText = (TextView) convertView.findViewById(R.id.textView_course),
                    date = (TextView) convertView.findViewById(R.id.textView_date);

            // Prefixing "" turns the value into text before it is set.
            courseText.setText("" + getCourseNameFromId(item.getCourseId()));
            date.setText("" + item.getRegisterDate());

            // Both branches are needed because rows are recycled: without the white case, a reused
            // row would keep the orange of the expanded group it showed before.
            if (isExpanded) {
                convertView.setBackgroundColor(getResources().getColor(R.color.theme_orange));
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_transaction_child, parent, false);
            }

            SubscribeItem item = items.get(groupPosition);

            TextView transactionId = (TextView) convertView.findViewById(R.id.textView_transaction_id),
                    subjects = (TextView) convertView.findViewById(R.id.textView_subjects),
                    expiredOn = (TextView) convertView.findViewById(R.id.textView_expired),
                    amount = (TextView) convertView.findViewById(R.id.textView_amount);


            transactionId.setText(item.getRecordId() + "");
            // Each subject name comes after its own newline, so the list shows one name per line.
            subjects.setText("" + getSubjectNameFromId(item.getSubjectIds()));
            expiredOn.setText("" + item.getExpireDate());
            amount.setText("" + item.getAmount());

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Detail rows do not respond to taps.
            return false;
        }
    }

    /**
     * Scans every stored course and appends the name of each one whose sku id equals id. With no
     * match the result is "", and with several matches the names are joined without a separator.
     * For example, id 7 matching one course named "X" gives "X".
     */
    private String getCourseNameFromId(int id) {
        String courseName = "";
        MyApplication application = (MyApplication) getActivity().getApplication();
        Iterator<CourseItem> iterator = application.courseItems.iterator();
        while (iterator.hasNext()) {
            CourseItem item = iterator.next();
            if (item.getSkuId() == id) {
                courseName += item.getSkuName();
            }
        }

        return courseName;
    }

    /**
     * Tests every stored subject against every given id, trimming the id and comparing it as text
     * with the subject's sku id. Each match adds a newline and then the name, so the result starts
     * with a newline and follows the order of application.subjectItems, not the order of ids. For
     * example, ids {" 3", "5"} with subjects 5 "B" then 3 "A" give "\nB\nA".
     */
    private String getSubjectNameFromId(String[] ids) {
        String SubjectNames = "";

        List<String> items = Arrays.asList(ids);

        MyApplication application = (MyApplication) getActivity().getApplication();
        Iterator<SubjectItem> iterator = application.subjectItems.iterator();
        while (iterator.hasNext()) {
            SubjectItem item = iterator.next();

            for (String subjectId : items) {
                if (subjectId.trim().equals( item.getSkuId()+ "")) {
                    SubjectNames += "\n" + item.getSkuName();
                }
            }
        }

        return SubjectNames;
    }


}
