/*
 * Lists team members in an expandable list: a group row with the member's name and photo, and one
 * plain-text child with the member's details. Photos are loaded by the shared ImageLoader that
 * MyApplication initialises, from IMAGE_PREFIX joined to the member's image path.
 */
package com.garlatec.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlatec.app.R;
import com.garlatec.app.api.TeamItem;
import com.garlatec.app.api.UrlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One group a member (image and name), one child with the member's details.
 */
public class TeamAdapter extends OneChildAdapter<TeamItem> {

    public TeamAdapter(ArrayList<TeamItem> items, Context context) {
        super(items, context);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_team_group, parent, false);
        }
        TeamItem item = items.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.textView_name)).setText(item.getName());
        // Called on every bind, so a recycled row's ImageView is given this member's image instead
        // of keeping the old one.
        ImageLoader.getInstance().displayImage(UrlUtil.IMAGE_PREFIX + item.getImage(),
                (ImageView) convertView.findViewById(R.id.imageView));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The child uses the platform's one-line text layout, whose text view is text1.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(items.get(groupPosition).getDetails());
        return convertView;
    }
}
