/*
 * Feeds a spinner of mock papers, with a hint row at position 0 and the papers shifted one
 * position down. Narrowing is done through filter(int), which keeps the papers of one course and
 * refreshes at once on the calling thread. The Filterable filter also replaces the shown list, but
 * through a background pass. Both paths read the full list, so each call starts fresh rather than
 * narrowing an earlier result.
 */
package com.garlatec.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garlatec.app.R;
import com.garlatec.app.api.PaperItem;

import java.util.ArrayList;

public class PaperSpinnerAdapter extends BaseAdapter implements Filterable {

    private Context context;

    private ArrayList<PaperItem> allItems;
    private ArrayList<PaperItem> afterFilterItems;

    private LayoutInflater inflater;

    public PaperSpinnerAdapter(Context context, ArrayList<PaperItem> items,int courseId) {
        this.context = context;
        this.allItems = items;
        afterFilterItems = items;
        this.courseId = courseId;

        this.inflater = LayoutInflater.from(context);
    }

    private int  courseId =0;
    /**
     * For course id 5, only papers whose course id is 5 remain; an id with no papers leaves just
     * the hint row.
     */
    public void filter(int item) {

        Log.d("Paper filter", ""+item);
        // A new list is built, so allItems is not changed even though the visible list may still
        // share it.
        afterFilterItems = new ArrayList<PaperItem>();
        for (PaperItem itm : allItems) {
            if ( itm.getCourseId() == item)
                afterFilterItems.add(itm);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the hint: four matching papers give a count of 5.
        return afterFilterItems.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : afterFilterItems.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Ids are indexes into the filtered list, not paper ids: position 3 gives 2, and both the
        // hint at 0 and the first paper at 1 give 0.
        return position == 0 ? 0 : position-1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_spinner_item, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.textView);
        if (position == 0)
            textView.setText("Select Mock...");
        else
        textView.setText(afterFilterItems.get(position - 1).getName());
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

            ArrayList<PaperItem> values = new ArrayList<>();
            // The constraint is parsed but no item is matched, so the result is always empty
            Integer.parseInt(constraint.toString());
            for (PaperItem item : allItems) {
            }

            results.values = values;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces any list that filter(int) set, so whichever of the two ran last decides
            // what shows.
            afterFilterItems = (ArrayList<PaperItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
