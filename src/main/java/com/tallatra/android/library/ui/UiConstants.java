/*
 * Argument bundle keys for the container view id and the JSON configuration string.
 */
package com.tallatra.android.library.ui;

public final class UiConstants {
	
	public static final String CONTAINER_VIEW_ID = "container_view_id";
	public static final String JSON_CONFIG = "json_config";
	
	private UiConstants() {}

}
