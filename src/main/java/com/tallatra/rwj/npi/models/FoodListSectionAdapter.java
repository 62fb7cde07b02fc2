/*
 * Renders food tracker rows: data rows use a layout with description, time and two value fields,
 * and section rows use the shared section layout. The section text decides the header colors, so
 * meal-name headers and date headers look different. The constructor, fragment reference and date
 * color come from ListSectionAdapter, while getView and ViewHolder here replace that class's
 * versions.
 */
package com.tallatra.rwj.npi.models;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallatra.dao.DaoUtilities;
import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.ui.BaseTrackerFragment;

public class FoodListSectionAdapter extends ListSectionAdapter {
	
	/**
	 * Black serves both as the meal header background and as the text color on date headers.
	 */
	int mealTypeHeader = Color.BLACK;
	int mealTypeText = Color.WHITE;
		
	/**
	 * Unit string passed to DaoUtilities.getSecondValue for the second value column; the first
	 * column uses the inherited mValueTypeDisplay.
	 */
	protected String mValueTypeDisplay2 = "g";
	
  public FoodListSectionAdapter(BaseTrackerFragment baseTrackerFragment, String valueTypeDisplay) {
	  super(baseTrackerFragment, valueTypeDisplay);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Type 0 is a data row and anything else is handled as a Section. A recycled convertView
		// comes from the same view type, so its tag holds a ViewHolder whose fields were filled
		// for this branch.
		if(getItemViewType(position)==0) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.food_list_item_layout, parent, false);
				viewHolder = new ViewHolder();				
				viewHolder.descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);
				viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
				viewHolder.valueTextView = (TextView) convertView.findViewById(R.id.valueTextView);
				viewHolder.valueTextView2 = (TextView) convertView.findViewById(R.id.valueTextView2);
				viewHolder.editView = convertView.findViewById(R.id.editImageView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Clears text left over from the recycled row before the new values are set.
			viewHolder.descriptionTextView.setText("");
			viewHolder.timeTextView.setText("");
			viewHolder.valueTextView.setText("");
			viewHolder.valueTextView2.setText("");
			final RowItem rowItem = (RowItem) getItem(position);
			// A new listener is attached on every bind, so the edit icon hands the current row's
			// data object to the fragment's editData, not an object from an earlier use of the
			// recycled view.
			viewHolder.editView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mBaseTrackerFragment.editData(rowItem.item);
				}});
			
			viewHolder.descriptionTextView.setText(DaoUtilities.getDescription(rowItem.item));
			viewHolder.timeTextView.setText(DaoUtilities.getDateString(rowItem.item));
			viewHolder.valueTextView.setText(DaoUtilities.getValue(rowItem.item, mValueTypeDisplay));
			
			viewHolder.valueTextView2.setText(DaoUtilities.getSecondValue(rowItem.item, mValueTypeDisplay2));
			
		} else {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_section, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.sectionTextView = (TextView) convertView.findViewById(R.id.sectionTextView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Section section = (Section) getItem(position);
			viewHolder.sectionTextView.setText(section.text);
			
			//Meal type sections (Breakfast, Lunch, Dinner, Snack) get the meal colors, any other section is a date section
			if(section.text.equals("Breakfast") || section.text.equals("Lunch") || section.text.equals("Dinner") || section.text.equals("Snack")){
				viewHolder.sectionTextView.setBackgroundColor(mealTypeHeader);
				viewHolder.sectionTextView.setTextColor(mealTypeText);
			} else {
				viewHolder.sectionTextView.setBackgroundColor(dateColor);
				viewHolder.sectionTextView.setTextColor(mealTypeHeader);
			}
		}
	  
    return convertView;
  }
  
  public static class ViewHolder {
    TextView descriptionTextView;
    TextView timeTextView;
    TextView valueTextView;
    TextView valueTextView2;
    TextView sectionTextView;
    View editView;
  }

}
