/*
 * Lists subjects as multiple-choice rows using ArrayAdapter's stock layout, with count, items and
 * ids read from a filtered list instead of the superclass's own storage. A filter keyed by a
 * numeric course id, given as constraint text, keeps the subjects whose parent id matches, and it
 * always scans the full list. getView defers to ArrayAdapter, which fetches rows through the
 * overridden getItem, so the filtered items are what get drawn.
 */
package com.garlatec.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.garlatec.app.api.SubjectItem;

import java.util.ArrayList;

public class SubjectAdapter extends ArrayAdapter<SubjectItem> implements Filterable {

    private ArrayList<SubjectItem> afterFilterItems;
    private ArrayList<SubjectItem> allItems;

    public SubjectAdapter(Context context, ArrayList<SubjectItem> subjects) {
        // The same list goes to the superclass and to both fields, so all three start as one
        // object.
        super(context, android.R.layout.simple_list_item_multiple_choice, subjects);
        this.afterFilterItems = subjects;
        this.allItems = subjects;
    }

    @Override
    public int getCount() {
        return afterFilterItems.size();
    }

    @Override
    public SubjectItem getItem(int position) {
        return afterFilterItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are sku ids, not positions.
        return afterFilterItems.get(position).getSkuId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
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
            // Non-numeric text throws NumberFormatException; course id 7 keeps only subjects whose
            // parent id is 7.
            int courseId = Integer.parseInt(constraint.toString());
            for (SubjectItem subjectItem : allItems) {
                if (subjectItem.getParentId() == courseId) {
                    values.add(subjectItem);
                }
            }

            results.values = values;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; the superclass still holds the unfiltered list, which only
            // the overridden methods bypass.
            afterFilterItems = (ArrayList<SubjectItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
