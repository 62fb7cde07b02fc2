/*
 * Stores the virtual gallery flags in a private SharedPreferences file through one lazily created
 * shared instance. commitVGInfo writes the has-run flag and getBooleanValue reads any boolean key
 * from the same file.
 */
package com.lormeno.mobileapp.modules.dcm.modulehelpers.augmentedreality;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * VirtualGalleryPrefs is a simple class to get/set the virtual gallery preferences.
 *
 */
public class VirtualGalleryPrefs {
	public static final String FILE_VIRTUAL_GALLERY = "VirtualGallery";

	public static final String KEY_VG_HAS_RUN       = "vg_has_run";

	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEdit;

	private static VirtualGalleryPrefs sSelf=null;

	private VirtualGalleryPrefs(Context context)
	{
		super();

		mPrefs = context.getSharedPreferences(FILE_VIRTUAL_GALLERY, Context.MODE_PRIVATE);
		// The editor is created once and reused by every commit made through this instance.
		mEdit = mPrefs.edit();
	}

	public static VirtualGalleryPrefs getInstance(Context context)
	{
		// The first caller's context opens the file; later calls return that same instance and
		// ignore the context they pass.
		if(sSelf == null)
			sSelf = new VirtualGalleryPrefs(context);

		return sSelf;
	}

	public boolean commitVGInfo(boolean hasRun)
	{
		mEdit.putBoolean(KEY_VG_HAS_RUN, hasRun);
		// commit() writes synchronously and returns whether the change reached storage.
		return mEdit.commit();
	}

	public boolean getBooleanValue(String key, boolean defaultValue)
	{
		return mPrefs.getBoolean(key, defaultValue);
	}
}
