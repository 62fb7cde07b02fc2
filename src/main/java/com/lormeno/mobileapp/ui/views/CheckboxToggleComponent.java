/*
 * A checkbox built on ToggleComponent. A click calls toggle(), and setToggled records the state
 * and swaps between the checked and unchecked drawables. String data equal to "true" in any case
 * checks the box, and any other string unchecks it. A required checkbox reports its data ready
 * only while checked.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class CheckboxToggleComponent extends ToggleComponent 
{
	public CheckboxToggleComponent(Context context, String dataType,
			String mboid, int width, int height) 
	{
		super(context, dataType, mboid, width, height);
	}

	public CheckboxToggleComponent(Context context, String dataType) 
	{
		super(context, dataType);
	}
	
	public CheckboxToggleComponent(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CheckboxToggleComponent(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void init()
	{
		super.init();
		// Runs after the inherited init so the click listener is attached on top of the base
		// setup.
		setOnClickListener(getClickListener());
	}
	
	@Override
	protected void initializeComponent()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "intializeComponent()", "---");
		}
		// Always starts with the unchecked image, whatever mToggled holds.
		setupImage(R.drawable.checkbox_false, true, false);
	}

	@Override
	public void setToggled(boolean flag)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "setToggled()", flag, "---");
		}
		
		mToggled = flag;
		DebugLog.d(mToggled);
		if(mToggled)
		{
			setupImage(R.drawable.checkbox_true, true, false);
		}
		else
		{
			setupImage(R.drawable.checkbox_false, true, false);
		}
	}

	public boolean dataReady() 
	{
		// Not required gives true; required gives true only when checked.
		return  (!mRequired || mToggled);
	}
	
	protected OnClickListener getClickListener()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "getClickListener()", "---");
		}

		return new OnClickListener()
		{
			public void onClick(View v)
			{
				if (DebugLog.isInDebugMode())
				{
					DebugLog.v("+++", "onClick()", "---");
				}
				toggle();
			}
		};
	}

	@Override
	protected void updateComponentData(Object obj)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "updateComponentData()", obj, "---");
		}
		
		// The base update runs first, then the toggle state below sets the image.
		super.updateComponentData(obj);
		
		if(obj instanceof String)
		{
			String value = (String)obj;
			// For example "TRUE" checks the box, while "yes" or "" unchecks it.
			if(ComponentConstants.TRUE.equalsIgnoreCase(value))
			{
				setToggled(true);
			}
			else
			{
				setToggled(false);
			}
		}
	}
	/**
	 * Left empty so the base positioning does not move the checkbox image.
	 */
	@Override
    protected void positionImage()
    {
        // the checkbox image keeps its default position
    }
}
