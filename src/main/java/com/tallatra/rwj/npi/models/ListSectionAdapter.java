/*
 * Turns BaseSectionAdapter rows into views: data rows show a description and a value formatted
 * with the display string given at construction, and section rows show their label on the
 * fragment's date color. Views are recycled through a ViewHolder stored as the view's tag. The
 * edit icon on each data row calls back into the owning fragment with that row's data object.
 */
package com.tallatra.rwj.npi.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallatra.dao.DaoUtilities;
import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.ui.BaseTrackerFragment;

/**
 * This adapter creates and adds views to a listView
 */
public class ListSectionAdapter extends BaseSectionAdapter {

	/**
	 * Read once from the fragment in the constructor; package-private so FoodListSectionAdapter
	 * can use it for its date headers.
	 */
	int dateColor;
  protected String mValueTypeDisplay;
  
  protected BaseTrackerFragment mBaseTrackerFragment;
  
  public ListSectionAdapter(BaseTrackerFragment baseTrackerFragment, String valueTypeDisplay){
	  this.mBaseTrackerFragment = baseTrackerFragment;
	  this.mValueTypeDisplay = valueTypeDisplay;
	  // The fragment must be non-null, since its dateColor is read here.
	  this.dateColor = baseTrackerFragment.dateColor;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder viewHolder;
	if(getItemViewType(position)==0) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_layout, parent, false);
			viewHolder = new ViewHolder();				
			viewHolder.descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);
			viewHolder.valueTextView = (TextView) convertView.findViewById(R.id.valueTextView);
			viewHolder.editView = convertView.findViewById(R.id.editImageView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.descriptionTextView.setText("");
		viewHolder.valueTextView.setText("");
		final RowItem rowItem = (RowItem) getItem(position);
		// Rebound on every call so a recycled row always edits the item it currently shows.
		viewHolder.editView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaseTrackerFragment.editData(rowItem.item);
			}});
		
		viewHolder.descriptionTextView.setText(DaoUtilities.getDescription(rowItem.item));
		viewHolder.valueTextView.setText(DaoUtilities.getValue(rowItem.item, mValueTypeDisplay));
		
	} else {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_section, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.sectionTextView = (TextView) convertView.findViewById(R.id.sectionTextView);
			// The background is set only when the view is inflated, which is enough because every
			// section header in this adapter uses the same color.
			viewHolder.sectionTextView.setBackgroundColor(dateColor); 
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Section section = (Section) getItem(position);
		viewHolder.sectionTextView.setText(section.text);
	}

    return convertView;
  }
  
  private static class ViewHolder {
    TextView descriptionTextView;
    TextView valueTextView;
    TextView sectionTextView;
    View editView;
  }

}
