package com.lormeno.mobileapp.components;

import android.graphics.drawable.Drawable;

/**
 * Mutable description of one menu entry. New items are shown as actions by default, and a title
 * string or Drawable can be set later to override the resource ids.
 */
public class SmartOptionsMenuItem
{
	private int mItemId;
	private int mTitleRes;		// used if a Resource ID for the string is set
	private int mIconRes;		
	private String mTitle;		// used if a Resource ID for the string is not set
	private Drawable mIcon;
	private boolean mShowAsAction;	// should this be shown as an action in the top of the window
	private boolean mIsSelected;	// selection state of the item
	
	/**
	 * The title string and Drawable start null, so addItemsToMenu uses titleRes and iconRes until
	 * they are set.
	 */
	public SmartOptionsMenuItem(int itemId, int titleRes, int iconRes)
	{
		mItemId = itemId;
		mTitleRes = titleRes;
		mIconRes = iconRes;
		mShowAsAction = true;
	}

	public boolean getShowAsAction() {
		return mShowAsAction;
	}

	public void setShowAsAction(boolean showAsAction) {
		mShowAsAction = showAsAction;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}

	public Drawable getIcon()
	{
		return mIcon;
	}

	public void setIcon(Drawable icon)
	{
		mIcon = icon;
	}

	public int getItemId()
	{
		return mItemId;
	}

	public void setItemId(int resId)
	{
		mItemId = resId;
	}

	public int getIconRes()
	{
		return mIconRes;
	}

	public void setIconRes(int iconRes)
	{
		mIconRes = iconRes;
	}

	public int getTitleRes()
	{
		return mTitleRes;
	}

	public void setTitleRes(int titleRes)
	{
		mTitleRes = titleRes;
	}

	/**
	 * The selection state is only stored; addItemsToMenu never reads it.
	 */
	public void setIsSelected(boolean isSelected) {
		mIsSelected = isSelected;
	}
	public boolean getIsSelected()
	{
		return mIsSelected;
	}

	@Override
	public String toString()
	{
		return "SmartOptionsMenuItem{" + "mItemId=" + mItemId + ", mTitleRes=" + mTitleRes + ", mIconRes=" + mIconRes + ", mTitle='" + mTitle + '\'' + ", mIcon=" + mIcon + ", mShowAsAction=" + mShowAsAction + ", mIsSelected=" + mIsSelected + '}';
	}
}
