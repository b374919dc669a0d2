/*
 * Shows testimonials in an expandable list using only platform layouts. The group row holds the
 * testimonial's name, and its single child holds the content. Both rows use the text1 view of
 * their layout.
 */
package com.garlatec.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlatec.app.api.TestimonialItem;

import java.util.ArrayList;

/**
 * One group a testimonial (the name), one child with its text.
 */
public class TestimonialAdapter extends OneChildAdapter<TestimonialItem> {

    public TestimonialAdapter(ArrayList<TestimonialItem> items, Context context) {
        super(items, context);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(items.get(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(items.get(groupPosition).getContent());
        return convertView;
    }
}
