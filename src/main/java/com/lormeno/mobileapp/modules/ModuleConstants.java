/*
 * Holds the string keys and lookup tables that turn a module type name into the fully qualified
 * Fragment class for that module, plus the Android permissions some types need. MCDModuleTypes
 * builds the main type-to-class map, and DCMTypes adds the flex variants and the custom native
 * entry. MAP_MODULE_TYPE_TO_CLASS combines both into ModuleUtilities.ModuleInfo records keyed by
 * type name. ModuleFactory forms the type name, for a flex module by appending the DCM type to the
 * data type, and instantiates the class that ModuleUtilities names for it.
 */
package com.lormeno.mobileapp.modules;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ModuleConstants {
	private ModuleConstants() {
	}

	public static final String KEY_HAS_WEB_CONTROLS = "key_has_web_controls";

	public static final String THIRD_PARTY_MODULE_CLASS_NAME = "FragmentClassName";

	public static final String JSON_FILENAME = "cna_config_";
	public static final String JSON_FILENAME_EXTENSION = ".json";
	public static final String JSON_CONFIG = "json_config";
	public static final String URL_TO_LOAD = "urlToload";

	public static final String CFW_MODULE = "CFWModule";


	//=================================================================================
	// MODULE CLASS NAMES
	//=================================================================================
	public static class MCDModuleTypes {
		/**
		 * Ends with a dot so relative paths can be appended directly. For example,
		 * "lists.rssfeed.RssFeedModule" becomes
		 * "com.lormeno.mobileapp.modules.lists.rssfeed.RssFeedModule".
		 */
		public static final String MODULE_PACKAGE = ModuleConstants.class.getPackage().getName() + ".";

		/**
		 * Values are the type names used as lookup keys, and they can differ from the constant
		 * names, as CHECKIN_MODULE shows.
		 */
		public static final String ACTION_CALL_MODULE = "ActionCall";
		public static final String ACTION_EMAIL_MODULE = "ActionEmail";
		public static final String ACTION_MAP_MODULE = "ActionMap";
		public static final String USER_AUTHENTICATION_MODULE = "UserAuthentication";
		public static final String BOOKMARKS_MODULE = "Bookmarks";
		public static final String CHECKIN_MODULE = "SMQRViewController";
		public static final String CUSTOM_MODULE = "CustomModule";
		public static final String CUSTOM_PAGE_MODULE = "CustomPage";
		public static final String CUSTOM_TEXT_MODULE = "CustomText";
		public static final String FLEX_MODULE = "FlexModule";
		/**
		 * Equals FLEX_MODULE + DCM_TYPE_AUGMENTED_REALITY, the combined name ModuleFactory forms
		 * when a flex DCM type is given.
		 */
		public static final String FLEX_MODULE_AUGMENTED_REALITY = "FlexModuleAugmentedReality";
		/**
		 * "FlexModule" + "LocationsList" gives exactly this key.
		 */
		public static final String FLEX_MODULE_LOCATION_LIST = "FlexModuleLocationsList";
		public static final String CUSTOM_NATIVE_MODULE = "CustomNative";
		public static final String FORM_SUBMIT_MODULE = "EmailSubmitForm";
		public static final String GIMBAL_MGR = "GimbalMgr";
		public static final String INSTRUCTIONAL_MODULE = "InstructionalModule";
		public static final String MENU_LIST_MODULE = "MenuList";
		public static final String PHOTO_GALLERY_LIST_MODULE = "PhotoGalleryListModule";
		public static final String REGISTRATION_MODULE = "Registration";
		public static final String REST_INPUT_PAGE = "RESTInputPage";
		public static final String REST_PAGE = "RESTPage";
		public static final String RSS_MODULE = "RSS";
		public static final String SETTINGS_MODULE = "Settings";
		public static final String WEB_APPLET_MODULE = "Applet";
		public static final String YOUTUBE_MODULE = "YouTube";

		/**
		 * Maps 19 type names to class names, and the two flex variants and CustomNative are
		 * resolved through DCMTypes instead.
		 */
		public static final Map<String, String> MODULE_MAP;        // unmodifiable map
		static {
			Map<String, String> map = new HashMap<>();
			map.put(ACTION_CALL_MODULE, MODULE_PACKAGE + "activitylauncher.activities.ActionCallModule");
			map.put(ACTION_EMAIL_MODULE, MODULE_PACKAGE + "activitylauncher.activities.ActionEmailModule");
			map.put(ACTION_MAP_MODULE, MODULE_PACKAGE + "activitylauncher.activities.ActionMapModule");
			map.put(BOOKMARKS_MODULE, MODULE_PACKAGE + "lists.bookmarks.BookmarksModule");
			// The key "CustomModule" resolves to hs.HomeScreenModule, not to a class named after
			// the key.
			map.put(CUSTOM_MODULE, MODULE_PACKAGE + "hs.HomeScreenModule");
			map.put(CUSTOM_PAGE_MODULE, MODULE_PACKAGE + "custompage.CustomPageModule");
			map.put(CUSTOM_TEXT_MODULE, MODULE_PACKAGE + "customtext.CustomTextModule");
			// The key "SMQRViewController" resolves to checkin.CheckinModule.
			map.put(CHECKIN_MODULE, MODULE_PACKAGE + "checkin.CheckinModule");
			map.put(FLEX_MODULE, MODULE_PACKAGE + "dcm.FlexModule");
			map.put(FORM_SUBMIT_MODULE, MODULE_PACKAGE + "form.FormSubmitModule");
			map.put(GIMBAL_MGR, MODULE_PACKAGE + "settings.GimbalSettingsModule");
			map.put(MENU_LIST_MODULE, MODULE_PACKAGE + "lists.menulist.MenuListModule");
			map.put(PHOTO_GALLERY_LIST_MODULE, MODULE_PACKAGE + "lists.photogallery.PhotoGalleryModule");
			map.put(RSS_MODULE, MODULE_PACKAGE + "lists.rssfeed.RssFeedModule");
			map.put(REGISTRATION_MODULE, MODULE_PACKAGE + "registration.RegistrationModule");
			map.put(SETTINGS_MODULE, MODULE_PACKAGE + "settings.SettingsModule");
			map.put(USER_AUTHENTICATION_MODULE, MODULE_PACKAGE + "authentication.AuthenticationModule");
			map.put(WEB_APPLET_MODULE, MODULE_PACKAGE + "webapplet.WebAppletModule");
			map.put(YOUTUBE_MODULE, MODULE_PACKAGE + "lists.socialmedia.YouTubeModule");

			// Wrapped only after every put, and any later put through this view throws
			// UnsupportedOperationException.
			MODULE_MAP = Collections.unmodifiableMap(map);
		}
	}

	/**
	 * Keys here are DCM type strings, not full module types, and ModuleFactory appends a DCM type
	 * only when it is a FLEX_MODULE_MAP key, so "SingleItem" or "StandardList" fall back to the
	 * plain FlexModule lookup.
	 */
	public static final class DCMTypes {
		public static final String DCM_TYPE_AUGMENTED_REALITY = "AugmentedReality";
		public static final String DCM_TYPE_LOCATION_LIST = "LocationsList";
		public static final String DCM_TYPE_SINGLE_ITEM = "SingleItem";
		public static final String DCM_TYPE_STANDARD_LIST = "StandardList";

		public static final Map<String, String> FLEX_MODULE_MAP;
		public static final Map<String, String> CUSTOM_NATIVE_MODULE_MAP;

		static {
			Map<String, String> map = new HashMap<>();
			map.put(DCM_TYPE_AUGMENTED_REALITY, MCDModuleTypes.MODULE_PACKAGE + "dcm.FlexModuleAR");
			// Trace: data type "FlexModule" with DCM type "LocationsList" passes the key check,
			// giving "FlexModuleLocationsList", whose entry below takes its class from this line.
			map.put(DCM_TYPE_LOCATION_LIST, MCDModuleTypes.MODULE_PACKAGE + "dcm.FlexModuleLL");

			FLEX_MODULE_MAP = Collections.unmodifiableMap(map);

			// A fresh map is needed because FLEX_MODULE_MAP is a view over the first one, and
			// adding to that map would put CustomNative into the flex map.
			map = new HashMap<>();
			// Keyed by the MCD type "CustomNative", not by a DCM type.
			map.put(MCDModuleTypes.CUSTOM_NATIVE_MODULE, MCDModuleTypes.MODULE_PACKAGE + "customnative.CustomNativeModule");

			CUSTOM_NATIVE_MODULE_MAP = Collections.unmodifiableMap(map);
		}
	}

	// container for info on each module
	protected static final Map<String, ModuleUtilities.ModuleInfo> MAP_MODULE_TYPE_TO_CLASS = new HashMap<String, ModuleUtilities.ModuleInfo>() {
		{
			// Instance initializer of an anonymous HashMap subclass that adds 22 entries. It reads
			// the nested classes' maps, which Java initializes on first access, so they are filled
			// before these puts run.
			if (DebugLog.isInDebugMode()) {
				DebugLog.d("Setting up MAP_MODULE_TYPE_TO_CLASS table");
				DebugLog.d(MCDModuleTypes.MODULE_PACKAGE);
			}
			put(MCDModuleTypes.ACTION_CALL_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.ACTION_CALL_MODULE), false));
			put(MCDModuleTypes.ACTION_EMAIL_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.ACTION_EMAIL_MODULE), false));
			put(MCDModuleTypes.ACTION_MAP_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.ACTION_MAP_MODULE), false));
			put(MCDModuleTypes.USER_AUTHENTICATION_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.USER_AUTHENTICATION_MODULE), false));
			put(MCDModuleTypes.BOOKMARKS_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.BOOKMARKS_MODULE), false));
			put(MCDModuleTypes.CHECKIN_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.CHECKIN_MODULE), false));
			put(MCDModuleTypes.CUSTOM_PAGE_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.CUSTOM_PAGE_MODULE), true));
			put(MCDModuleTypes.CUSTOM_TEXT_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.CUSTOM_TEXT_MODULE), false));
			put(MCDModuleTypes.FLEX_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.FLEX_MODULE), true));
			put(MCDModuleTypes.FORM_SUBMIT_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.FORM_SUBMIT_MODULE), false));
			put(MCDModuleTypes.GIMBAL_MGR, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.GIMBAL_MGR), false));
			put(MCDModuleTypes.CUSTOM_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.CUSTOM_MODULE), false));
			put(MCDModuleTypes.MENU_LIST_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.MENU_LIST_MODULE), false));
			put(MCDModuleTypes.PHOTO_GALLERY_LIST_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.PHOTO_GALLERY_LIST_MODULE), true));
			put(MCDModuleTypes.REGISTRATION_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.REGISTRATION_MODULE), true));
			put(MCDModuleTypes.RSS_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.RSS_MODULE), true));
			put(MCDModuleTypes.SETTINGS_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.SETTINGS_MODULE), false));
			put(MCDModuleTypes.WEB_APPLET_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.WEB_APPLET_MODULE), false));
			put(MCDModuleTypes.YOUTUBE_MODULE, new ModuleUtilities.ModuleInfo(MCDModuleTypes.MODULE_MAP.get(MCDModuleTypes.YOUTUBE_MODULE), true));
			// The key is the combined name, while the class comes from FLEX_MODULE_MAP under the
			// bare DCM type, so "FlexModuleAugmentedReality" resolves to dcm.FlexModuleAR.
			put(MCDModuleTypes.FLEX_MODULE_AUGMENTED_REALITY, new ModuleUtilities.ModuleInfo(DCMTypes.FLEX_MODULE_MAP.get(DCMTypes.DCM_TYPE_AUGMENTED_REALITY), true));
			put(MCDModuleTypes.FLEX_MODULE_LOCATION_LIST, new ModuleUtilities.ModuleInfo(DCMTypes.FLEX_MODULE_MAP.get(DCMTypes.DCM_TYPE_LOCATION_LIST), true));
			// The class comes from CUSTOM_NATIVE_MODULE_MAP and resolves to
			// customnative.CustomNativeModule.
			put(MCDModuleTypes.CUSTOM_NATIVE_MODULE, new ModuleUtilities.ModuleInfo(DCMTypes.CUSTOM_NATIVE_MODULE_MAP.get(MCDModuleTypes.CUSTOM_NATIVE_MODULE), true));
		}
	};

	/**
	 * Starts empty and is mutable.
	 */
	public static final List<String> CUSTOM_NPI_CLASSES = new ArrayList<>(); // custom NPI class names

	//=================================================================================
	// MODULE PERMISSIONS
	//=================================================================================
	public static final HashMap<String, String[]> MAP_MODULE_PERMISSIONS = new HashMap<String, String[]>() {
		{
			// Keys mix MCD type names and bare DCM type names, and the values are Android
			// permission name strings. A type with no entry gives null from get.
			put(MCDModuleTypes.ACTION_CALL_MODULE, new String[]{"android.permission.CALL_PHONE"});
			// Keyed by the DCM type "LocationsList", not the combined "FlexModuleLocationsList".
			put(DCMTypes.DCM_TYPE_LOCATION_LIST, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"});
			put(DCMTypes.DCM_TYPE_AUGMENTED_REALITY, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"});
			put(MCDModuleTypes.PHOTO_GALLERY_LIST_MODULE, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"});
		}
	};

	/**
	 * Holds the ActionCall and GimbalMgr type names.
	 */
	public static final String[] ALWAYS_RELOAD_MODULES = { MCDModuleTypes.ACTION_CALL_MODULE, MCDModuleTypes.GIMBAL_MGR };
}
