/*
 * Adapts a list of id/name items, such as StateItem or CityItem, to a spinner. The closed view and
 * the drop-down rows both show the item's name in the platform's stock spinner layouts. getItemId
 * returns the item's own id rather than its position.
 */
package com.garlatec.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlatec.app.api.SimpleItem;

import java.util.ArrayList;

/**
 * Spinner adapter showing each item's name; row ids are the items' ids.
 */
public class SimpleIdNameAdapter extends BaseAdapter {

    private ArrayList<SimpleItem> items;
    private LayoutInflater inflater;

    public SimpleIdNameAdapter(Context context, ArrayList<SimpleItem> items) {
        // Keeps the caller's list itself, not a copy, so changes to it show after
        // notifyDataSetChanged.
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SimpleItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item's int id is widened to long, so a row's id is the item's id. For example, an
        // item with id 12 at position 0 gives 12.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    /**
     * Shared by both view methods. A layout is inflated only when no convertView is given, and the
     * name is set on every call so that recycled rows show the right item.
     */
    private View row(int layout, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(items.get(position).getName());
        return convertView;
    }
}
