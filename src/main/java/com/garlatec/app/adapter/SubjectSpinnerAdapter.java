/*
 * Feeds a spinner of subjects, with a hint row at position 0 and the subjects after it. An
 * optional array of sku id strings, stored as exceptions, limits which subjects may appear at all:
 * only items whose sku id text is in the array are shown, both at construction and after every
 * filter. Filtering by a numeric course id first keeps subjects with that parent id, then applies
 * the same sku restriction. With no array, or an empty one, nothing is restricted.
 */
package com.garlatec.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garlatec.app.R;
import com.garlatec.app.api.SubjectItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SubjectSpinnerAdapter extends BaseAdapter implements Filterable {

    private Context context;

    private ArrayList<SubjectItem> allItems;
    private ArrayList<SubjectItem> afterFilterItems;

    private LayoutInflater inflater;

    /**
     * Null when built with the two-argument constructor, which turns the sku restriction off.
     */
    private String[] exceptions;

    public SubjectSpinnerAdapter(Context context, ArrayList<SubjectItem> items) {
        this.context = context;
        this.allItems = items;
        afterFilterItems = items;

        this.inflater = LayoutInflater.from(context);
    }

    public SubjectSpinnerAdapter(Context context, ArrayList<SubjectItem> items, String[] expects) {
        this.context = context;
        this.allItems = items;
        afterFilterItems = items;

        this.inflater = LayoutInflater.from(context);

        this.exceptions = expects;
        // The array is turned into a set for quick lookups, and each sku id is turned into decimal
        // text before matching, so sku id 42 matches the string 42 but not 042 or 42 with a space.
        if(expects != null && expects.length > 0){
            // A fresh list is built, so the caller's list and allItems stay untouched while the
            // shown list starts as the restricted subset.
            afterFilterItems = new ArrayList<>();
            Set<String> expectSet = new HashSet<>(Arrays.asList(expects));
            for (SubjectItem item : items) {
                if(expectSet.contains(""+item.getSkuId())){
                    afterFilterItems.add(item);
                }
            }
        }
    }

    @Override
    public int getCount() {
        // The extra row is the hint, so two allowed subjects give a count of 3.
        return afterFilterItems.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : afterFilterItems.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The hint row reports 0 and every other row reports its sku id.
        return position == 0 ? 0 : afterFilterItems.get(position - 1).getSkuId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_spinner_item, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.textView);
        if (position == 0)
            textView.setText("Select Subject...");
        else
        textView.setText(afterFilterItems.get(position - 1).getSkuName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new SubjectFilter();
    }

    private class SubjectFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            ArrayList<SubjectItem> values = new ArrayList<>();
            // Parsing throws NumberFormatException on non-numeric text; the full list is scanned
            // every time, so filters don't compound.
            int courseId = Integer.parseInt(constraint.toString());
            for (SubjectItem subjectItem : allItems) {
                if (subjectItem.getParentId() == courseId) {
                    values.add(subjectItem);
                }
            }

            // The sku restriction is applied again after the parent id match, so a filter never
            // brings back a subject the constructor left out. For example, parent id 3 matching
            // subjects with sku 10 and 11, with only 11 in the array, yields one subject.
            if(exceptions != null && exceptions.length > 0){
                ArrayList<SubjectItem> afterException = new ArrayList<>();
                Set<String> expectSet = new HashSet<>(Arrays.asList(exceptions));
                for (SubjectItem item : values) {
                    if(expectSet.contains(""+item.getSkuId())){
                        afterException.add(item);
                    }
                }
                results.values = afterException;
            }else {
                results.values = values;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and installs the new list before the spinner redraws.
            afterFilterItems = (ArrayList<SubjectItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
