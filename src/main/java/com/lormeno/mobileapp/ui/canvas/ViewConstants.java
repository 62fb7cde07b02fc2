package com.lormeno.mobileapp.ui.canvas;

/**
 * Names used by the view configs. The enum constants are spelled exactly as the config JSON
 * spells them, so they are looked up with valueOf and written back with name().
 */
public final class ViewConstants
{
	/**
	 * The datatype of a module config field ("fields"), which decides its column type.
	 */
	public enum FieldType
	{
		text_label,
		text_address,
		text_phone,
		text_email,
		text_memo,
		text_html,
		text_datetime,
		url_web,
		url_audio,
		url_video,
		img_icon,
		img_thumbnail,
		img_full
	}

	/**
	 * The colour keys of a view theme.
	 */
	public enum ThemeProperty
	{
		colorBg,
		colorBgSelected,
		colorText,
		colorTextSelected,
		colorPlaceholderText,
		listRowEvenColorBg,
		listRowOddColorBg,
		listRowSelectedColorBg
	}}
