/*
 * Shows dialogs that let the user set a value on a view implementing ViewInterface: a date, a
 * time, a date followed by a time, an item from an options list, or an image. Each show method
 * does nothing unless the view is a ViewInterface, and the chosen value is written back through
 * setComponentText and metadata keys such as "selectedDate", "selectedOptionId" and
 * "selectedImageUri". Image selection is asynchronous. showSmartCamera remembers the target in
 * mComponent and asks the SmartModuleActivity context for an image, and the result later arrives
 * through onImageRetrieved. mMboid is set only by showOptionsOnView, so showSmartCamera passes
 * null until that method has run once.
 */
package com.lormeno.mobileapp.ui.canvas;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdown;
import com.lormeno.mobileapp.ui.utilities.DateFormatter;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.TimeDateUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.lormeno.mobileapp.utilities.imagemanager.OnImageRetrieve;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pickers implements OnImageRetrieve {
	/**
	 * Used to build every dialog, and cast to SmartModuleActivity in showSmartCamera, so image
	 * picking requires the context to be that activity.
	 */
	private Context mContext;
	/**
	 * Target of the pending image request; each showSmartCamera call overwrites it, so only the
	 * most recent component receives the image.
	 */
	private ViewInterface mComponent;
	private String mMboid;
	
	@Override
	public void onImageRetrieved(Intent imageData) {
		// Called back by the image retrieval started in showSmartCamera, possibly with null data
		// when the image came from a local file.
		setImageOnView(imageData);
	}
	
	/**
	 * Key of the value stored as "selectedOptionId" when an item from a JSON options array is
	 * chosen.
	 */
	public static final String ID = "id";
	/**
	 * Key of the label shown in the list for each JSON option object.
	 */
	public static final String NAME = "name";
	
	public Pickers(Context ctx) {
		mContext = ctx;
	}
	
	/**
	 * The DatePickerDialog will allow user to choose a date and return the
	 * date as a string.
	 * @param view
	 */
	public void showDatePickerOnView(View view) {
		if (view instanceof ViewInterface) {
			
			final ViewInterface component = (ViewInterface) view;
			
			// The component's current text seeds the year, month and day the dialog opens on.
			Calendar cal = DateFormatter.getCalendarFromString(component.getComponentText());
			
			DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					
					try {
						SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
						// DatePicker months are zero-based, hence the +1. For example, month index
						// 0 and day 5 give "1/5/…", which format() re-renders zero-padded as
						// "01/05/…".
						Date date = format.parse((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
						
						//  RestrictedRange, year, monthOfYear, dayOfMonth, hour, minute, second
						String message = TimeDateUtility.validateDateInRange(component.getDateRange(), year, monthOfYear, dayOfMonth, 0,0,0);
						DebugLog.d("message="+message);
						// A null or empty message means the date passed the range check. The
						// padded date is shown, while the metadata keeps the unpadded form.
						if(TextUtils.isEmpty(message)) {
							component.setComponentText(format.format(date));
							component.setMetaData("selectedDate", (monthOfYear + 1) + "/" + dayOfMonth + "/" + year);	
						} else {
							// The date is out of range: show an error and leave the component unchanged.
							showErrorDialog(message, format.format(date));
						}
						
					} catch (ParseException e) {
						DebugLog.ex(e);
						// Fallback if parsing fails: the raw unpadded string is used for both the
						// text and the metadata.
						component.setComponentText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
						component.setMetaData("selectedDate", (monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
					}
				}
			}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

			datePickerDialog.show();
		}
	}
	
	/**
	 * The picked date is used as the title. The dialog can only be closed with OK, whose null
	 * listener just dismisses it.
	 */
	private void showErrorDialog(String errorMessage, String previousDate) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(errorMessage)
			.setTitle(previousDate)
			.setCancelable(false)
			.setPositiveButton("OK", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * The TimePickerDialog will allow user to choose a time and return the
	 * time as a string.
	 * @param view
	 */
	public void showTimePickerOnView(View view) {
		if (view instanceof ViewInterface) {
			
			final ViewInterface component = (ViewInterface) view;
			
			// Seeds the hour and minute. The false argument opens the picker in 12-hour mode.
			Calendar cal = DateFormatter.getCalendarFromString(component.getComponentText());
			
			TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					try {
						// Parsing "H:m" and formatting with "h:mm a" turns 24-hour input into
						// 12-hour text. For example, 13 and 5 give "13:5", which becomes "1:05
						// PM".
						Date date = new SimpleDateFormat("HH:mm", Locale.US).parse(hourOfDay + ":" + minute);
						SimpleDateFormat time = new SimpleDateFormat("h:mm a", Locale.US);
						component.setComponentText(time.format(date));
						component.setMetaData("selectedDate", time.format(date));
					} catch (ParseException e) {
						DebugLog.ex(e);
						component.setComponentText(hourOfDay + ":" + minute);
						component.setMetaData("selectedDate", hourOfDay + ":" + minute);
					}
				}
			}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);

			timePickerDialog.show();
		}
	}
	
	public void showDateTimePickerOnView(View view) {
		if(view instanceof ViewInterface) {
			
			final ViewInterface component = (ViewInterface) view;
			
			final Calendar cal = DateFormatter.getCalendarFromString(component.getComponentText());
			
			// Holds the formatted date between the date dialog and the time dialog that follows
			// it.
			final DateSetListener datePickerDialogCallback = new DateSetListener();
			
			final DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, datePickerDialogCallback, 
					cal.get(Calendar.YEAR), 
					cal.get(Calendar.MONTH), 
					cal.get(Calendar.DATE));
			// This positive button replaces the dialog's own OK handling, so the date is pushed
			// into the listener by hand before the time dialog opens.
			datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Store the chosen date so it can be combined with the time below
					DatePicker datePicker = datePickerDialog.getDatePicker();
					// Reads the spinner's current values directly from the dialog's DatePicker.
					datePickerDialogCallback.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
					
					// Create a time picker dialog to follow the date picker dialog
					TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							try {
								Date date = new SimpleDateFormat("HH:mm", Locale.US).parse(hourOfDay + ":" + minute);
								SimpleDateFormat time = new SimpleDateFormat("h:mm a", Locale.US);
								String timeValue = time.format(date);
								String dateValue = datePickerDialogCallback.getDate();
								// Result combines both dialogs as "MM/dd/yyyy h:mm a", for example
								// "01/05/… 1:05 PM".
								component.setComponentText(dateValue + " " + timeValue);
								component.setMetaData("selectedDate", dateValue + " " + time.format(date));
							} catch (ParseException e) {
								// Unlike the plain time picker, a parse failure here leaves the
								// component unchanged.
								DebugLog.ex(e);
							}
						}
					}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);
					
					timePickerDialog.show();
					
				}
			});
			
			datePickerDialog.show();
			
		}
	}
	
	/**
	 * Formats a picked date as "MM/dd/yyyy" and keeps it. getDate returns whatever the last
	 * onDateSet call stored.
	 */
	private class DateSetListener  implements DatePickerDialog.OnDateSetListener {

		private String date = "";
		
		public void onDateSet(DatePicker view, int year,
		        							 int monthOfYear, int dayOfMonth) {
			try {
				SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
				Date d = format.parse((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
				date = format.format(d);
			} catch (ParseException e) {
				DebugLog.ex(e);
				// Same unpadded fallback as showDatePickerOnView when parsing fails.
				date = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
			}
		}
		
		public String getDate() {
			return date;
		}
	}
	
	/**
	 * The alert dialog will allow user to choose an item; the chosen item's
	 * id is stored in the component's metadata.
	 * @param view
	 * @param mboid
	 */
	public void showOptionsOnView(View view, String mboid) {

		// Stored for later use by showSmartCamera when it requests an image.
		mMboid = mboid;
		
		if (view instanceof ViewInterface) {
			final ViewInterface component = (ViewInterface) view;
			try {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(component.getPlaceholderText());
				
				// Options come either as a JSON array string or as an object in metadata. A
				// non-empty string takes precedence.
				String jsonArray = component.getMetaData("options");
				if(!TextUtils.isEmpty(jsonArray)) {
					setupDropdown(component, builder, jsonArray);
					
				} else {
					Object options = component.getMetaDataObject("options");
					// setupDropdown branches on the runtime type. Any other type leaves the list
					// without items.
					setupDropdown(component, builder, options);
				}
				
				builder.setNegativeButton(view.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				
			} catch (Exception e) {
				DebugLog.ex(e);
			}
		}
	}
	
	/**
	 * Set up the dropdown with specific data.
	 * @param component The component that receives the selected option.
	 * @param builder The AlertDialog.Builder object used to show a list of items.
	 * @param options A JSON array string or a ConfigRESTDropdown holding the options.
	 * @throws JSONException 
	 */
	private void setupDropdown(final ViewInterface component, AlertDialog.Builder builder, final Object options) throws JSONException {
		DebugLog.method(7, new Object[] { component, options });
		
		// At most one of these two sources is set. The click handler uses whichever one is not
		// null.
		JSONArray jsonOptions = null;
		ConfigRESTDropdown dropdown = null;
		
		String[] dropdownItems = null;
		if(options instanceof String) {
			// Each element must be an object with a "name" key. Otherwise a JSONException
			// propagates to showOptionsOnView.
			jsonOptions = new JSONArray((String) options);
			dropdownItems = new String[jsonOptions.length()];
			
			for (int i = 0; i < jsonOptions.length(); i++) {
				JSONObject item = jsonOptions.getJSONObject(i);
				dropdownItems[i] = item.getString(Pickers.NAME);
			}
			
		} else if(options instanceof ConfigRESTDropdown) {
			dropdown = (ConfigRESTDropdown) options;
			
			// A ConfigRESTDropdown with null options leaves dropdownItems null.
			if(dropdown.options != null){
				dropdownItems = new String[dropdown.options.length];
				
				for (int i = 0; i < dropdown.options.length; i++) {
					dropdownItems[i] = dropdown.options[i].label;
				}
			}				
		}
		
		// Final copies so the anonymous click listener can read them.
		final JSONArray jOptions = jsonOptions;
		final ConfigRESTDropdown configRESTDropdown = dropdown;
		
		// The list keeps the source order, so the clicked index maps straight back into jOptions
		// or configRESTDropdown.options.
		builder.setItems(dropdownItems, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					String name = "";
					String id = "";
					
					if(jOptions != null) {
						// A missing "id" throws here. It is caught below, and the component keeps
						// its previous value.
						JSONObject item = jOptions.getJSONObject(which);
						name = item.getString(Pickers.NAME);
						id = item.getString(Pickers.ID);
						
					} else if(configRESTDropdown != null && configRESTDropdown.options != null){
						name = configRESTDropdown.options[which].label;
						id = configRESTDropdown.options[which].value;
					}
					
					component.setMetaData("selectedOptionId", id);
					component.setComponentText(name);
					
				} catch (Exception e) {
					DebugLog.ex(e);
				}
				
				// Dismisses the dialog whether or not the selection succeeded.
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * The ImagePicker will allow users to choose an image to display on the canvas.
	 * @param view
	 */
	public void showSmartCamera(View view) {
		if (view instanceof ViewInterface) {
			// Remembered so setImageOnView knows which component receives the asynchronously
			// returned image.
			mComponent = (ViewInterface) view;
			((SmartModuleActivity) mContext).retrieveImage(3, this, mMboid);
		}
	}
	
	private void setImageOnView(Intent imageData) {
		
		DebugLog.d("imageData="+imageData);
		
		// The user selected local image, but the return data is null.
		if(imageData == null && ImageManager.sOutputFileUri == null) {
			// Neither a local output file nor intent data is available, so the user is prompted
			// and nothing changes.
			Toast.makeText(mContext, R.string.Select_local_image, Toast.LENGTH_SHORT).show();
			return;
		}
			
		String imageUri = null;
		
		// The static output URI takes precedence over intent data. It is cleared after use so a
		// later result cannot pick it up again.
		if(ImageManager.sOutputFileUri != null) {
			// Local image source
			imageUri = ImageManager.sOutputFileUri.toString();
			ImageManager.sOutputFileUri = null;
			
		} else if(imageData != null && imageData.getData() != null) {
			// Intent data is used only when no local output URI was pending.
			imageUri = imageData.getData().toString();
		}
		
		DebugLog.d("imageUri="+imageUri);
		
		// Both a URI and a target are needed. mComponent stays null if showSmartCamera never ran.
		if(imageUri != null && mComponent != null) {
			mComponent.setComponentText(" ");
			mComponent.setImageUri(imageUri);
			mComponent.setMetaData("selectedImageUri", imageUri);
			
		} else {
			DebugLog.w("No valid image data found.");
		}
	}
}
