/*
 * Renders medicine data rows with a rounded image, a line of name plus dosage and a line with the
 * reason. Dosage, reason and photo are read only when the row's item is a Medicines object. Other
 * items show just their description with the extra fields left empty. The medicine color comes
 * from the fragment when the adapter is built.
 */
package com.tallatra.rwj.npi.models;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallatra.dao.DaoUtilities;
import com.tallatra.dao.Medicines;
import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.ui.BaseTrackerFragment;
import com.tallatra.rwj.npi.ui.medicine.RoundedImageView;

public class MedicineListSectionAdapter extends ListSectionAdapter {
	
	/**
	 * Tint applied to the image background when a medicine has no photo; read from the fragment in
	 * the constructor.
	 */
	protected int medicineColor;

  public MedicineListSectionAdapter(BaseTrackerFragment baseTrackerFragment, String valueTypeDisplay) {
	  super(baseTrackerFragment, valueTypeDisplay);
	  this.medicineColor = baseTrackerFragment.medicineColor;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(getItemViewType(position)==0) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.medicine_list_item_layout, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.medicineImageView = (RoundedImageView) convertView.findViewById(R.id.medicineImageView);
				viewHolder.medicineTextView = (TextView) convertView.findViewById(R.id.medicineTextView);
				viewHolder.reasonTextView = (TextView) convertView.findViewById(R.id.reasonTextView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.medicineTextView.setText("");
			viewHolder.reasonTextView.setText("");
			final RowItem rowItem = (RowItem) getItem(position);
			// Defaults used when the item is not a Medicines object: empty dosage and reason, and
			// no image.
			String dosage = "";
			String reason = "";
			String encodedImage = null;
			if(rowItem.item instanceof Medicines){
				Medicines medicine = (Medicines)rowItem.item;
				dosage = medicine.getMedicineDosage();
				reason = medicine.getMedicineReason();
				encodedImage = medicine.getMedicinePhoto();
			}
			// Description and dosage are joined with a space, so an empty dosage leaves a trailing
			// space.
			viewHolder.medicineTextView.setText(DaoUtilities.getDescription(rowItem.item)+ " " + dosage);
			viewHolder.reasonTextView.setText(reason);
			
			// A null or empty photo string clears any drawable left from a recycled row and tints
			// the background instead. The image view needs a background drawable here, since
			// getBackground's result is dereferenced.
			if(!TextUtils.isEmpty(encodedImage)) {				
				viewHolder.medicineImageView.setEncodedImage(encodedImage);
			} else {
				viewHolder.medicineImageView.setImageDrawable(null);
				viewHolder.medicineImageView.getBackground().setColorFilter(medicineColor, PorterDuff.Mode.SRC_ATOP);
			}
			
		}
		
    return convertView;
  }
  
  private static class ViewHolder {
    RoundedImageView medicineImageView;
    TextView medicineTextView;
    TextView reasonTextView;
  }
}
