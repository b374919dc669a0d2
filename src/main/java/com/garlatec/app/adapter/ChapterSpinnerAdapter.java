/*
 * Feeds a spinner of chapters, with a fixed hint row at position 0 and the chapter list shifted
 * down by one behind it. Filtering by a subject id, passed as the constraint text, replaces the
 * visible list with the chapters of that subject. The full list is kept, so each new filter starts
 * from every chapter again. The filter collects matches in performFiltering and swaps the list in
 * publishResults, which then redraws the spinner.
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
import com.garlatec.app.api.ChapterItem;

import java.util.ArrayList;

public class ChapterSpinnerAdapter extends BaseAdapter implements Filterable {

    private Context context;

    private ArrayList<ChapterItem> allItems;

    /**
     * Starts as the same list object as allItems, and each filter result replaces it rather than
     * changing it in place.
     */
    private ArrayList<ChapterItem> afterFilterItems;

    private LayoutInflater inflater;

    public ChapterSpinnerAdapter(Context context, ArrayList<ChapterItem> items) {
        this.context = context;
        this.allItems = items;
        afterFilterItems = items;

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One extra row holds the hint: three chapters give a count of 4, and position 2 maps to
        // list index 1.
        return afterFilterItems.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : afterFilterItems.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The hint row reports 0; every other row reports its chapter id.
        return position == 0 ? 0 : afterFilterItems.get(position - 1).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_spinner_item, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.textView);
        // Chapter rows show the name and total with no space between them, e.g. name Algebra and
        // total 12 give Algebra(12).
        if (position == 0)
            textView.setText("Select Chapter...");
        else
        textView.setText(afterFilterItems.get(position - 1).getName()+"("+afterFilterItems.get(position - 1).getTotal()+")");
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

            ArrayList<ChapterItem> values = new ArrayList<>();
            // The constraint must be decimal integer text; other text throws
            // NumberFormatException, and a null constraint fails on toString.
            int subjectId = Integer.parseInt(constraint.toString());
            for (ChapterItem item : allItems) {
                if (item.getSubjectId() == subjectId) {
                    values.add(item);
                }
            }

            results.values = values;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after filtering, so the list swap and redraw happen together.
            afterFilterItems = (ArrayList<ChapterItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
