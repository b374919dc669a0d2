/*
 * Feeds a spinner of courses, putting a hint row at position 0 and each course one position after
 * its list index. A filter keyed by a numeric parent id, given as constraint text, narrows the
 * shown courses to those whose parent id matches. It always scans the full list, so earlier
 * filters don't compound. Matches are gathered in performFiltering and installed in
 * publishResults, which refreshes the spinner.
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
import com.garlatec.app.api.CourseItem;

import java.util.ArrayList;

public class CourseSpinnerAdapter extends BaseAdapter implements Filterable {

    private Context context;

    private ArrayList<CourseItem> allItems;
    /**
     * Shares the constructor's list until the first filter result replaces it.
     */
    private ArrayList<CourseItem> afterFilterItems;

    private LayoutInflater inflater;

    public CourseSpinnerAdapter(Context context, ArrayList<CourseItem> items) {
        this.context = context;
        this.allItems = items;
        afterFilterItems = items;

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The extra row is the hint, so an empty course list still gives a count of 1.
        return afterFilterItems.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : afterFilterItems.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are sku ids, and the hint row reports 0, so a course with sku id 0 can't be told
        // apart from the hint by id alone.
        return position == 0 ? 0 : afterFilterItems.get(position - 1).getSkuId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_spinner_item, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.textView);
        if (position == 0)
            textView.setText("Select Course...");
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

            ArrayList<CourseItem> values = new ArrayList<>();
            // Parsing fails with NumberFormatException on non-numeric text; a parent id with no
            // matching course leaves only the hint row.
            int courseId = Integer.parseInt(constraint.toString());
            for (CourseItem courseItem : allItems) {
                if (courseItem.getParentId() == courseId) {
                    values.add(courseItem);
                }
            }

            results.values = values;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, so the list swap and the redraw happen together.
            afterFilterItems = (ArrayList<CourseItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
