/*
 * Holds project-wide constants plus a few mutable static values: layout sizes, activity state
 * codes, HTTP cache settings, memory and aspect-ratio thresholds, and nested groups of
 * shared-preference keys, fragment ids, reboot and UI flags, and message strings. The non-final
 * fields can be reassigned at runtime by any class, so readers see whatever value was written
 * last.
 */
package com.lormeno.mobileapp.global;

/**
 * This has all the constant name used across the project build
 */
@SuppressWarnings("UtilityClass")
public final class AppConstants {

    /**
     * These sizes are not final and start at 0, so any code that reads them before something
     * assigns measured values gets 0.
     */
    public static int USABLE_WIDTH;
    public static int USABLE_HEIGHT;
    public static int TOOLBAR_HEIGHT;
    public static int BOTTOMNAV_HEIGHT;
    public static int imageThumbnailSize;
    public static int imageMediumSize;

    public static final int ACTIVITY_DESTROYED = 0;
    public static final int ACTIVITY_CREATED = 1;
    public static final int ACTIVITY_STARTED = 2;

    public static final String PACKAGE_ID = "PackageId";

    public static String HttpCacheFile = "tallatra_http_cache";
    /**
     * The product is computed in int arithmetic and then widened to long; 10,485,760 fits well
     * within int range.
     */
    public static long HttpCacheSize = 10 * 1024 * 1024; // 10 MiB

    public static String DECRYPT_SEED = "xnH3W7cOBUpAU6fofmfqFA==";

    public static final boolean DEBUG_TRACE = false;

    public static final long LOW_MEMORY_DEVICE = 300000000L;
    public static final long AVG_MEMORY_DEVICE = 520000000L;
    public static final double DEVICE_ASPECT_RATIO_MEDIAN = 1.56;

    public static final long MILLISECONDS_IN_A_SECOND = 1000;

    public static final String EXTERNAL_URLS[] = {"pandora.com"};

    public static final String SUPPORTED_VIDEO_EXT[] = {".mp4", "3gp"};

	public static final class SharedPrefs{
		public static final String REGISTRATION_PREF =  "RegistrationPrefs";
		public static final String APP_SHARED_PREFS = "com.lormeno.app_shared_prefs";
		public static final String INSTRUCTIONAL_APPBLOCK = "instructional_appblock_completed";
		/**
		 * This is a format pattern, so String.format fills %s to give one preference key per view
		 * name.
		 */
		public static final String INSTRUCTIONAL_VIEW_FORMAT = "instructional_view_completed_%s";

		public static final String MDG = "MDG";
		public static final String MUG = "MUG";
    }

	public static final class FragmentIds{
		public static final String INSTRUCTIONAL_FRAGMENT_ID = "InstructionalFragment";
	}

    public static final class RebootOptions {
        public static final boolean START_DCM_SYNC_SERVER = false;
    }

    public static final class UIOptions {
        public static final boolean DEFAULT_ROTATION_SETTING = false;
        public static final boolean ENABLE_AUTO_ROTATE_SETTINGS = false;

        //OpenTransition: Fade-In and CloseTransition: Fade-Out (FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        public static final int APP_FRAGMENT_TRANSACTION_STYLE = 4099;
    }

	public static final class Messages{
		public static final String OK = "ok";
		public static final String ERROR = "error";
	}

}
