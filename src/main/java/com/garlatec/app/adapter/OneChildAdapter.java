/*
 * Base for expandable lists in which every item is one group with exactly one child, both backed
 * by the same item. Subclasses supply the group and child views and may replace the position-based
 * ids. The item list and the inflater are shared with them.
 */
package com.garlatec.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

/**
 * Expandable list with one group an item and one child holding that item's details. A null list
 * starts empty; addItem appends and refreshes.
 */
public abstract class OneChildAdapter<T> extends BaseExpandableListAdapter {

    protected ArrayList<T> items;
    protected LayoutInflater inflater;

    public OneChildAdapter(ArrayList<T> items, Context context) {
        // Copies the caller's list, so later changes to that list are not seen here. addItem is
        // the way to grow this one.
        this.items = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        inflater = LayoutInflater.from(context);
    }

    public void addItem(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child per item, so getChild ignores childPosition and returns the group's
        // item.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, which is why hasStableIds returns false below.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
