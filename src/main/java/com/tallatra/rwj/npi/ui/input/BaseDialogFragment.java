/*
 * Provides the shared frame for the input dialogs: a titleless dialog whose layout, view setup,
 * event handling and save action come from subclasses. The save button calls the subclass save,
 * and the cancel button closes the dialog. While the fragment is started it listens on the default
 * EventBus. An INIT_DIALOG event stores the edited entity and tracker type id in shared fields and
 * then hands the event to the subclass. isNewData lets subclasses choose between creating and
 * editing.
 */
package com.tallatra.rwj.npi.ui.input;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.events.DialogEvent;
import com.tallatra.rwj.npi.events.EventType;
import com.tallatra.rwj.npi.ui.BaseFragment;

import de.greenrobot.event.EventBus;

public abstract class BaseDialogFragment extends DialogFragment {
    protected EventBus mEventBus = EventBus.getDefault();	
    /**
     * Entity being edited, taken from the last INIT_DIALOG event, and null until one arrives;
     * subclasses branch on its runtime type.
     */
    protected Object mEntity;
	protected long mTrackerTypeId;
	protected String mTrackerType;
	protected static final String TRACKER_TYPE = "tracker_type";
	
	/**
	 * Tint for the save button, copied from the shared fragment color when the instance is
	 * created.
	 */
	protected int saveColor = BaseFragment.saveColor;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle args = getArguments();
		if (args != null) {
			// With no argument the tracker type falls back to an empty string instead of null.
			mTrackerType = args.getString(TRACKER_TYPE, "");
		}
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}  
    
    @Override
    public void onStart() {
        super.onStart();
    	// Registration is tied to onStart and removal to onStop, so events posted while the dialog
    	// is stopped are not delivered to it.
    	mEventBus.register(this);
        Dialog dialog = getDialog();
        if (dialog == null)
            return;
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	mEventBus.unregister(this);
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from the subclass, so every layout must contain saveButton and
        // cancelButton.
        View v = inflater.inflate(getViewId(), container, false);	

        Button saveButton = (Button) v.findViewById(R.id.saveButton);
        saveButton.getBackground().setColorFilter(saveColor, PorterDuff.Mode.SRC_ATOP);
        if (saveButton != null) {
        	saveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Closing the dialog is left to the subclass save, so it can keep the dialog
					// open when the input is rejected.
					doSave();
				}        		
        	});
        }
        
        Button cancelButton = (Button) v.findViewById(R.id.cancelButton);
        cancelButton.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        if (cancelButton != null) {
        	cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}        		
        	});
        }
        // Runs last, after both buttons are wired, so subclasses can fill the inflated view.
        setupViews(v);
        return v;
    }

	/**
	 * Called by EventBus on the main thread; other event types are ignored, and a later
	 * INIT_DIALOG replaces the stored entity.
	 */
	public void onEventMainThread(DialogEvent event) {
		if (event != null && event.type == EventType.INIT_DIALOG) {
			mEntity = event.data;
			mTrackerTypeId = event.trackerTypeId;
			processDialogEvent(event);
		}
	}
    
    protected abstract int getViewId();
    protected abstract void setupViews(View view);
    protected abstract void processDialogEvent(DialogEvent event);
    protected abstract void doSave();  
    
    /**
     * Defaults to edit mode; the Add subclasses override it to return true.
     */
    protected boolean isNewData() {
    	return false;
    }
}
