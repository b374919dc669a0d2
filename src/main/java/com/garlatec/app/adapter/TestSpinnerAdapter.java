/*
 * Supplies the rows of a test-paper spinner: a fixed "Select Paper..." row at position 0, then the
 * currently shown TestItems. filter(courseId, paperName) narrows the full list to items matching
 * both values and refreshes the spinner. The Filter from getFilter ignores its constraint and puts
 * the full list back. Both paths replace afterFilterItems, and getCount, getItem and getView all
 * shift positions by one to make room for the placeholder.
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
import com.garlatec.app.api.TestItem;

import java.util.ArrayList;
import java.util.Iterator;

public class TestSpinnerAdapter extends BaseAdapter implements Filterable {
	private Context context;
	private LayoutInflater inflater;
	
	private ArrayList<TestItem> allItems;
	private ArrayList<TestItem> afterFilterItems;
	
	private int courseId = 0;
	private String paperName = "";

	public TestSpinnerAdapter(Context context, ArrayList<TestItem> objects, int courseId, String paperName) {
		this.courseId = courseId;
		this.paperName = paperName;
		this.context = context;
		this.allItems = objects;
		// Until a filter runs, the shown list is the same object as allItems, so changes made to
		// the passed list appear in both.
		afterFilterItems = objects;
		inflater = LayoutInflater.from(context);
	}
	
	public void filter(int courseId, String paperName){
		Log.d("Test filter", courseId+"/"+paperName);
		ArrayList<TestItem> filterItems= new ArrayList<TestItem>();
		for(TestItem item : allItems){
			// Both conditions must hold, and the paper name is compared with equals, so case and
			// spacing must match exactly.
			if((item.getCourseId() == courseId) && (item.getPaperName().equals(paperName))){
				filterItems.add(item);
			}
		}
		this.afterFilterItems = filterItems;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Adds one for the placeholder row: three matching items give four rows, and an empty
		// filter result still gives one row.
		return afterFilterItems.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the placeholder and returns null, so callers must check for it; position 2
		// maps to list index 1.
		return position == 0 ? null:afterFilterItems.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_spinner_item, parent, false);
		}
		
		TextView textView = (TextView)convertView.findViewById(R.id.textView);
		if(position == 0){
			textView.setText("Select Paper...");
		}else{
			// The label is the name with the total in parentheses and no space between them, e.g.
			// name "A" and total 50 give "A(50)".
			textView.setText(afterFilterItems.get(position-1).getName()+"("+afterFilterItems.get(position-1).getTotal()+")");
		}
		
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new MyFilter();
	}
	
	private class MyFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			
			// The constraint is not read, so any filtering through this Filter restores the
			// unfiltered list.
			results.values = allItems;
			
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) {
			afterFilterItems = (ArrayList<TestItem>) results.values;
			notifyDataSetChanged();
		}
		
	}

}
