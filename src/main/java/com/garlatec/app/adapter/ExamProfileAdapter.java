/*
 * Shows exam results in an expandable list: each result is one group whose header shows its date,
 * and expanding it reveals a single child row with the result's details. Group and child both read
 * the same item by group position, and their ids are the result's id. The child row switches its
 * two caption and value pairs between mock wording and subject/chapter wording based on the
 * result's type. The passed list is used as given, and a null list is swapped for an empty one, so
 * the list simply shows nothing.
 */
package com.garlatec.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garlatec.app.R;
import com.garlatec.app.api.ExamResultItem;
import com.garlatec.app.api.TestimonialItem;

import java.util.ArrayList;

public class ExamProfileAdapter extends BaseExpandableListAdapter {


    private static final int GROUP_LAYOUT = R.layout.item_exam_group;
    private static final int CHILD_LAYOUT = R.layout.item_exam_child;

    private ArrayList<ExamResultItem> items;

    private Context context;

    private LayoutInflater inflater;

    public ExamProfileAdapter(ArrayList<ExamResultItem> tests, Context context) {
        this.items = tests;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        // The null check lets every other method call items.size() and get without its own guard.
        if (this.items == null) {
            items = new ArrayList<>();
        }

    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, the detail row for the same result.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return items.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return items.get(groupPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(GROUP_LAYOUT, parent, false);
        }

        TextView tvDate = (TextView) convertView.findViewById(R.id.textView_date);
        // The date string is parsed as HTML, so any markup in it is rendered rather than shown as
        // text.
        tvDate.setText(Html.fromHtml(items.get(groupPosition).getDate()));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(CHILD_LAYOUT, parent, false);
        }

        // Child position is ignored because each group has one child; the group position alone
        // selects the result.
        final ExamResultItem resultItem = items.get(groupPosition);

        TextView tvCourse = (TextView)convertView.findViewById(R.id.TextView_course);
        TextView tvSubject = (TextView)convertView.findViewById(R.id.TextView_subject_title);
        TextView tvChapter = (TextView) convertView.findViewById(R.id.TextView_chapter_title);

        TextView tvSubjectTitle = (TextView)convertView.findViewById(R.id.TextView_subject);
        TextView tvChapterTitle = (TextView) convertView.findViewById(R.id.TextView_chapter);

        // A type equal to mock in any letter case picks the mock wording; any other type uses
        // subject and chapter. A null type throws here.
        if(resultItem.getType().equalsIgnoreCase("mock"))
        {
            // In both branches the views whose ids end in _title get the fixed captions, and the
            // other two views get the values.
            tvSubject.setText("Mock  : ");
            tvChapter.setText("Paper : ");

            // For mock results the test name fills the chapter value view and the mock paper fills
            // the subject value view.
            tvChapterTitle.setText(resultItem.getTest());
            tvSubjectTitle.setText(resultItem.getMockPaper());

        }
        else
        {
            tvSubject.setText("Subject : ");
            tvChapter.setText("Chapter : ");

            tvChapterTitle.setText(resultItem.getChapter());
            tvSubjectTitle.setText(resultItem.getSubject());
        }

        tvCourse.setText(resultItem.getCourse());

        TextView tvTotal = (TextView) convertView.findViewById(R.id.TextView_total);
        tvTotal.setText(resultItem.getTotal());
        TextView tvTrue = (TextView) convertView.findViewById(R.id.TextView_true);
        tvTrue.setText(resultItem.getCorrect());
        TextView tvFalse = (TextView) convertView.findViewById(R.id.TextView_false);
        tvFalse.setText(resultItem.getInCorrect());
        TextView tvScore = (TextView) convertView.findViewById(R.id.TextView_score);
        tvScore.setText(resultItem.getTotalScore());
        TextView tvLevel = (TextView) convertView.findViewById(R.id.TextView_level);
        // Level 1 shows EASY; every other value, 0 or 2 alike, shows HARD.
        tvLevel.setText(resultItem.getLevel() == 1 ? "EASY" : "HARD");
        TextView tvStatus = (TextView) convertView.findViewById(R.id.TextView_status);
        tvStatus.setText(resultItem.getStatus());

        return convertView;
    }

    private void getCourseName()
    {

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Detail rows can't be selected, so taps on them don't register as selections.
        return false;
    }

    public void addItem(TestimonialItem testimonialItem) {
        notifyDataSetChanged();
    }
}
