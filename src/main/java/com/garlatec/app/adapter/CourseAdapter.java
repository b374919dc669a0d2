/*
 * Binds the course catalogue to an expandable list. Each course is a group titled with its name,
 * and its one child shows the description, the price in INR, the tags and a subscribe button. A
 * click on that button passes the bound course to the callback given at construction. Group and
 * child ids both come from the course's sku id and are reported as stable.
 */
package com.garlatec.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garlatec.app.R;
import com.garlatec.app.api.CourseItem;

import java.util.ArrayList;

/**
 * Expandable list with one group per course (its name). Each group has one child with the
 * description, price, tags and a subscribe button.
 */
public class CourseAdapter extends OneChildAdapter<CourseItem> {

    public interface OnSubscribeButtonClickCallback {
        public void onSubscribeButtonClick(CourseItem courseItem);
    }

    /**
     * onClick calls this without a null check, so it must be non-null.
     */
    private OnSubscribeButtonClickCallback callback;

    public CourseAdapter(Context context, ArrayList<CourseItem> items, OnSubscribeButtonClickCallback callback) {
        super(items, context);
        this.callback = callback;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Replaces the position-based ids of OneChildAdapter. The ids stay unique only as long as
        // the sku ids do.
        return items.get(groupPosition).getSkuId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return items.get(groupPosition).getSkuId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_course_group, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.textView_title);
        title.setText(items.get(groupPosition).getSkuName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_course_child, parent, false);
        }
        // Final so that the click listener below captures this position's course.
        final CourseItem item = items.get(groupPosition);

        TextView description = (TextView) convertView.findViewById(R.id.textView_description);
        TextView amount = (TextView) convertView.findViewById(R.id.textView_amount);
        TextView tags = (TextView) convertView.findViewById(R.id.textView_tags);
        Button subscribe = (Button) convertView.findViewById(R.id.button_subscribe);

        description.setText(item.getSkuDesc());
        // The price text is used as given, with no parsing; for example, "1500" shows as "1500
        // INR".
        amount.setText(item.getSkuPrice() + " INR");

        // The tags come PHP-serialised (skutag); each value is one tag
        StringBuilder tagText = new StringBuilder();
        if (item.getTags() != null) {
            // Values are joined in the map's iteration order with ", ", so tags A and B give "A,
            // B". A null or empty map gives an empty string.
            for (Object tag : item.getTags().values()) {
                if (tagText.length() > 0) tagText.append(", ");
                tagText.append(tag.toString());
            }
        }
        // Set even when empty so that a recycled view does not keep the previous course's tags.
        tags.setText(tagText.toString());

        // A fresh listener is set on every bind because the view may be recycled from another
        // course.
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSubscribeButtonClick(item);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Overrides the base class, which returns false.
        return true;
    }
}
