/*
 * Draws a question navigator: one cell per question, labelled with its 1-based number and coloured
 * by the question's status. Ids come from each question's own id, not its position.
 */
package com.garlatec.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlatec.app.R;
import com.garlatec.app.api.QuestionItem;

import java.util.ArrayList;

public class QuestionAdapter extends BaseAdapter {

    private LayoutInflater mInfalter;
    private ArrayList<QuestionItem> mItems;
    private Context context;

    public QuestionAdapter(Context context, ArrayList<QuestionItem> items) {
        this.context = context;
        this.mItems = items;
        this.mInfalter = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return mItems.get(i).getId();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInfalter.inflate(R.layout.item_navigation_question, parent, false);
        }

        final QuestionItem item = mItems.get(i);

        TextView textView = (TextView) convertView.findViewById(R.id.textView);
        // This is evaluated left to right, so the int sum comes first: index 4 shows 5, not 41.
        textView.setText(i + 1 + "");

        // Every branch sets a background, which matters because a recycled cell would otherwise
        // keep the colour of the question it showed before. ATTEMPT_WITH_REVIEW is blue, ANSWERED
        // green, NOT_ATTEMPT_WITH_REVIEW red, and any other status gray.
        if (item.getStatus() == QuestionItem.Status.ATTEMPT_WITH_REVIEW) {
            convertView.setBackgroundResource(R.drawable.rect_blue);
        }
        else if (item.getStatus() == QuestionItem.Status.ANSWERED) {
            convertView.setBackgroundResource(R.drawable.rect_green);
        } else if (item.getStatus() == QuestionItem.Status.NOT_ATTEMPT_WITH_REVIEW) {
            convertView.setBackgroundResource(R.drawable.rect_red);
        } else {
            convertView.setBackgroundResource(R.drawable.rect_gray);
        }

        return convertView;
    }

}
