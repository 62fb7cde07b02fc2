package com.lormeno.mobileapp.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public class AppUtility {
	/* Generic empty string value. */
	public static final String EMPTY = "";
	
	/* Up to this repeat count, single-character strings are repeated via padding. */
	private static final int PAD_LIMIT = 8192;
	
	/**
	 * The purpose of this class is to help utilize application specific utils e.g. string manipulation or 
	 * to determine if the app is in debugging mode or if memory utilized is critical.
	 */
	public AppUtility() {

	}
	
    /** Determines whether the module's root fragment uses the default implementation,
	 *  based on the root view configured for the module.
	 *  
	 *  @param rootViewName - Actual view's name. Used in comparing.
	 *  @param rawConfigDataObj - Configuration data for comparison.
	 */
	public static boolean isModuleRootFragmentDefaultImpl(String rootViewName, JSONObject rawConfigDataObj) {
		boolean usesDefaultImpl = true;
		
		// A missing name or missing config counts as the default implementation.
		if (TextUtils.isEmpty(rootViewName) || (rawConfigDataObj == null)) {
			usesDefaultImpl = true;
		} else {
			ConfigJsonGeneralData configGeneralData = new ConfigJsonGeneralData(rawConfigDataObj);
			
			if (TextUtils.isEmpty(configGeneralData.mRootView)) {
				
				// When no mRootView is configured, only the two built-in list views count as
				// default.
				usesDefaultImpl = ("listView".equals(rootViewName) || ("emptyListView".equals(rootViewName)));
			}
			else {
				// Matches on exact equality or case-insensitive containment. For example,
				// "CustomListView" matches a configured "listview".
				usesDefaultImpl = (rootViewName.equals(configGeneralData.mRootView)
									|| rootViewName.toLowerCase().contains(configGeneralData.mRootView.toLowerCase()));
			}
		}
		
		return usesDefaultImpl;
	}
	
	/**
	 * Triggers the 'Back' button event.
	 * 
	 * @param activity The main displayed activity.
	 */
	public static void generateBackButtonEvent(Activity activity) {
		
		// An ACTION_DOWN event is dispatched, followed by an ACTION_UP.
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(keyEvent);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
	
	/**
	 * Determines if the app is in the foreground.
	 */
    public static boolean isAppInForeground() {
    	
    	return SmartModuleActivity.getActivityState() == 2;
    }
		
	/**
	 * Checks if a service is still running.
	 */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. They are matched by fully qualified
        // class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    
	/**
	 * Checks if the system has telephony.
	 */
	public static boolean hasTelephony(Context context) {

		PackageManager pm = context.getPackageManager();
		boolean deviceSupport = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		// Shows a toast as a side effect when telephony is missing, so the caller need not show
		// one.
		if (!deviceSupport) {
			/*
			 * Device does not support telephony features.
			 * User cannot make phone call
			 */
	        Toast.makeText(context, R.string.No_telephony, Toast.LENGTH_SHORT).show();
		}
		return deviceSupport;
	}


	/**
	 * Returns true if the string is not null and not blank.
	 */
	public static boolean isValidString(String str) {
		// Whitespace-only strings count as invalid; e.g. "  " returns false.
		return ((str != null) && (str.trim().length() > 0));
	}
	
    public static boolean isValidArrayList(List<?> listObj) {

    	return ((listObj != null) && !listObj.isEmpty());
    }
    
    public static List<String> filterStartInList(String constraint, ArrayList<String> listToCheck, boolean caseMatters) {

    	// Returns null, not an empty list, when the input is empty or nothing matches. constraint
    	// and every element must be non-null.
    	List<String> startInList = null;

    	if (isValidArrayList(listToCheck)) {

    		if (caseMatters) {
    			for (String str : listToCheck) {
    				if (str.startsWith(constraint)) {
    					if (startInList == null) {
    						startInList = new ArrayList<String>();
    					}
    					startInList.add(str);
    				}
    			}
    		}
    		else {
    			for (String str : listToCheck) {
    				// The case-insensitive path lowercases both sides with the default locale.
    				if (str.toLowerCase().startsWith(constraint.toLowerCase())) {
    					if (startInList == null) {
    						startInList = new ArrayList<String>();
    					}
    					startInList.add(str);
    				}
    			}
    		}
    	}

    	return startInList;
    }
	
	public static String[] concatStringArr(String[] paramArr1, String[] paramArr2) {
		
		String[] returnArr = null;
		
		// When one array is null, the other is returned as is, not copied. If both are null, the
		// result is null.
		if (paramArr1 == null) {
			returnArr = paramArr2;
		}
		else if (paramArr2 == null) {
			returnArr = paramArr1;
		}
		else {
			returnArr = new String[paramArr1.length + paramArr2.length];
			System.arraycopy(paramArr1, 0, returnArr, 0, paramArr1.length);
			System.arraycopy(paramArr2, 0, returnArr, paramArr1.length, paramArr2.length);
		}
		
		return returnArr;
	}
	
	public static ColumnInfo[] concatColumnInfoArr(ColumnInfo[] paramArr1, ColumnInfo[] paramArr2) {
		
		ColumnInfo[] returnArr = null;
		
		// Same rules as concatStringArr: a null side returns the other array itself.
		if(paramArr1 == null) {
			returnArr = paramArr2;
		} else if (paramArr2 == null) {
			returnArr = paramArr1;
		} else {
			returnArr = new ColumnInfo[paramArr1.length + paramArr2.length];
			System.arraycopy(paramArr1, 0, returnArr, 0, paramArr1.length);
			System.arraycopy(paramArr2, 0, returnArr, paramArr1.length, paramArr2.length);
		}
		
		return returnArr;
	}
	
	public static boolean isLandscapeMode(Context context) {

    	Configuration configuration = context.getResources().getConfiguration();
    	
    	return (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	/**
	 * Sets an option item to be visible.
	 */
	public static String setOptionsMenuItemVisible(Menu menu, int menuId, boolean isVisible) {
		
		// Returns a status string for logging, not the item.
		String msg = "";
    	MenuItem item = menu.findItem(menuId);
    	
    	if (item != null) {
    		item.setVisible(isVisible);
    		msg = "Item found, visible=" + isVisible;
    	} else {
    		msg = "Item not found";
    		
    	}

    	return msg;
	}

	/**
	 * Retrieves the total amount of memory of the device.
	 * Returned value is in bytes.
	 */
	@SuppressLint("NewApi")
	public static long getAvailableMemory(Context context) {
		
		// Despite the name, this yields total device memory. It stays 0 if the fallback read
		// fails.
		long memory = 0;
		
		// MemoryInfo.totalMem exists from Jelly Bean on; older releases parse /proc/meminfo
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		    ActivityManager.MemoryInfo memoInfo = new ActivityManager.MemoryInfo();
		    activityManager.getMemoryInfo(memoInfo);
		    memory = memoInfo.totalMem;
		}
		else {
			try {
		        FileReader reader = new FileReader("/proc/meminfo");
		        // PAD_LIMIT is only reused here as an 8192-char buffer size.
		        BufferedReader bufferedReader = new BufferedReader(reader, PAD_LIMIT);
		 
		        String info = bufferedReader.readLine();
		 
		        String[] memoryParts = info.split("\\s+");
		        // The first line holds MemTotal in kB. For example, "MemTotal: 1024000 kB" splits
		        // into three parts, giving 1024000 * 1024 = 1048576000 bytes.
		        memory = Integer.valueOf(memoryParts[1]).intValue() * 1024L;
		 
		        bufferedReader.close();
		        
		    } catch (IOException e) { 
		    	DebugLog.e(e);
		    }
		}
		
		return memory;
	}
	
	/**
	 * Returns if the application is debuggable.
	 */
	public static boolean isDebuggable(Context context)
	{
	    DebugLog.method(5, context);
	    
	    boolean isDebuggable = false;

		ApplicationInfo appInfo = context.getApplicationInfo();
		if ((appInfo != null) && ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {

			isDebuggable = true;
		}
		
		DebugLog.method(6, isDebuggable);
		
		return isDebuggable;
	}

	/**
	 *	Check if the network connection is active and available.
	 */
	public static boolean isNetworkConnected(Context context) {
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		
		// The network must be both available and connected.
		return ((networkInfo != null) && (networkInfo.isAvailable()) && (networkInfo.isConnected()));
	}
	
	/**
	 * Checks if any network connection is available.
	 */
	public static boolean isAnyNetworkConnected(Context context)
	{
		// A null context reports connected.
		if(context == null)
		{
			return true;
		}
		
		boolean isConnected = true;
		
		boolean hasWifiConnection = false;
		boolean hasMobileConnection = false;
		
		ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = connectivityMgr.getAllNetworkInfo();

		// Only the WIFI and MOBILE type names count; other types such as ETHERNET are ignored.
		for (NetworkInfo eachNetInfo : netInfo)
		{
			if ((eachNetInfo.getTypeName().equalsIgnoreCase("WIFI")) && (eachNetInfo.isConnected()))
			{
				hasWifiConnection = true;
				// Once an entry matches WIFI, the MOBILE check is skipped for it.
				continue;
			}

			if ((eachNetInfo.getTypeName().equalsIgnoreCase("MOBILE")) && (eachNetInfo.isConnected()))
			{
				hasMobileConnection = true;
			}
		}

		isConnected = (hasWifiConnection || hasMobileConnection);
		
		return isConnected;
	}

	/**
	 * Generates a Global Unique Identifier value as String.
	 */
	public static String getGUIDAsString() {
		
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}
	
	/**
	 * Creates a valid positive view ID not matching up with a current View's ID
	 */
	public static int getValidViewId(Activity activity) {
	     int id = 0;
	     
	     Random random = new Random();
	     
	     do {

	    	 id = random.nextInt();
	     }
	     while ((id <= 0) || (activity.findViewById(id) != null));
	     
	 	return id; 
	}

	/**
	 *	Returns a boolean preference value from the application's shared preferences.
	 */
	public static boolean getBoolFromAppPrefs(Context context, String prefKey, boolean defaultVal) {
		
		// This file name must match the one in saveBoolToAppPrefs, or values written there are not
		// found here.
		SharedPreferences prefs = context.getSharedPreferences("com.lormeno.app_shared_prefs", Context.MODE_PRIVATE);
		return prefs.getBoolean(prefKey, defaultVal);
	}

	/**
	 *	Saves a boolean preference to the application's shared preferences.
	 */
	public static void saveBoolToAppPrefs(Context context, String prefKey, boolean prefVal) {
		
		SharedPreferences prefs = context.getSharedPreferences("com.lormeno.app_shared_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(prefKey, prefVal);
		// commit writes synchronously before returning, so an immediate read sees the value.
		editor.commit();
	}
	
	/**
	 * Utility method to generate a hex encoded hash of the given value.
	 * @param mValuesForHash Value to hash.
	 * @param hashAlgorithm Digest algorithm; MD5 is used when none is given.
	 */
	public static String generateHash( String mValuesForHash, String hashAlgorithm) {

		DebugLog.method(5, mValuesForHash, hashAlgorithm);

		String generatedHash = "";
		// default to MD5 when no algorithm is given
		if (hashAlgorithm == null || TextUtils.isEmpty(hashAlgorithm.trim())) {
			hashAlgorithm = "MD5";
		}

		try {
			// An unknown algorithm or a null value throws inside the try, and the method then
			// returns "".
			MessageDigest md = MessageDigest.getInstance(hashAlgorithm);

			md.update(mValuesForHash.getBytes(StandardCharsets.UTF_8));

			byte[] byteData = md.digest();

			//convert the byte to hex format
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < byteData.length; i++) {
				// Masking with 0xff drops sign extension. For example, byte -1 gives "ff", and
				// byte 10 gives "a", which is padded to "0a".
				String hex = Integer.toHexString(0xff & byteData[i]);
				while (hex.length() < 2){
					hex = "0" + hex;
				}
				sb.append(hex);
			}

			generatedHash = sb.toString();

		} catch (Exception e) {
			DebugLog.ex(e);
		}

		DebugLog.method(6, generatedHash);
		return generatedHash;
	}
	
	public static int getAppIconResId(Context context) {
        PackageManager pm = context.getPackageManager();
        String app_name = context.getPackageName();

        try {
            ApplicationInfo info = pm.getApplicationInfo(app_name, PackageManager.GET_META_DATA);

            // Falls back to R.mipmap.icon when the manifest sets no icon. Returns 0 only when the
            // package lookup fails.
            if (info.icon > 0) {
                return info.icon;
            }

            return R.mipmap.icon;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

	/**
	 *  Looks up a resource id by its name; returns -1 on error.
     *
     * @param context Current application context
     * @param resourceName name of the resource
	 */
	public static int getIconResourceIdByName(Context context, String resourceName) {

		DebugLog.method(5, context, resourceName);

		int resoureId = 0;

		try {
			// With a null type, the name must include the type, as in "drawable/icon". A name that
			// is not found gives 0; only an exception gives -1.
			resoureId = context.getResources().getIdentifier(resourceName, null, context.getPackageName());
		} catch(Exception ex){
			DebugLog.ex(ex, "Error getting resource");
			resoureId = -1;
		}
		DebugLog.method(6, resoureId);
		return resoureId;
	}
	
	public static String generateDeviceId(Context context) {
		
		// The sources are tried in order: serial, telephony device id, Wi-Fi MAC, then ANDROID_ID.
		// Each is used only if the earlier ones gave nothing.
		String uniqueId = Build.SERIAL;
		
		if (DebugLog.isInDebugMode()) {
			DebugLog.d("UniqueId (SERIAL)", uniqueId);
		}
		
		if (TextUtils.isEmpty(uniqueId) || "unknown".equalsIgnoreCase(uniqueId))
		{
			// Reset to "" so a serial of "unknown" is never returned, even if every later source
			// throws.
			uniqueId = "";
			
			try {

				TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				uniqueId = telManager.getDeviceId();		// MEID or IMEI for GSM Phones
				
				if (DebugLog.isInDebugMode()) {
					DebugLog.d("UniqueId (MEID/IMEI)", uniqueId);
				}
				
			} catch (Exception e) {
				DebugLog.ex(e);
			}
			
			// From Android M on, the platform returns a fixed placeholder MAC, so this source is
			// skipped there.
			if (TextUtils.isEmpty(uniqueId) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {

				try {
					WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInf = wifiMan.getConnectionInfo();
					uniqueId = wifiInf.getMacAddress();
					
					if (DebugLog.isInDebugMode()) {
						DebugLog.d("UniqueId (WiFi MAC Address)", uniqueId);
					}
					
				} catch (Exception e) {
					DebugLog.ex(e);
				}
			}

			// The result can still be null or empty if this lookup also fails.
			if (TextUtils.isEmpty(uniqueId)) {
				
				try{
					uniqueId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					
					if (DebugLog.isInDebugMode()) {
						DebugLog.d("UniqueId (Android ID)", uniqueId);
					}
					
				} catch (Exception e) {
					DebugLog.ex(e);
				}
			}
		
		}
		
		if (DebugLog.isInDebugMode()) {
			DebugLog.d("UniqueId", uniqueId);
		}
		
		return uniqueId;
	}

	public static int generateRandomPositiveInt() {
		Random random = new Random();
		int id = 0;
		do {
			// Loops until the value is strictly positive, so 0 and negatives are never returned.
			id = random.nextInt();
		} while (id <= 0);

		return id;
	}

	// show error toast so we are consistent
	public static void showError(Context context, int resId) {
		// resId must name an existing string. Errors use the long toast duration; plain messages
		// use the short one.
		if (context != null) {
			String error = context.getString(resId);
			showError(context, error);
		}
	}

	// show error toast so we are consistent
	public static void showError(Context context, String errorMessage) {
		if (context != null && !TextUtils.isEmpty(errorMessage)) {
			showMessage(context, errorMessage, Toast.LENGTH_LONG);
		}
	}

	public static void showMessage(Context context, int resId) {
		if (context != null) {
			String error = context.getString(resId);
			showMessage(context, error);
		}
	}

	public static void showMessage(Context context, String errorMessage) {
		if (context != null && !TextUtils.isEmpty(errorMessage)) {
			showMessage(context, errorMessage, Toast.LENGTH_SHORT);
		}
	}

	public static void showMessage(Context context, String errorMessage, int duration) {
		if (context != null && !TextUtils.isEmpty(errorMessage)) {
			Toast.makeText(context, errorMessage, duration).show();
		}
	}

	// Gets a String with some info about whether you are running on the UI Thread or not
	public static String getThreadInfo() {
		// Compares the current thread id with the main looper thread's id.
		String debugInfo = Thread.currentThread().getId()
				+ ((Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) ? " - the MAIN thread!"
						: " - NOT the MAIN thread!");

		return ("Thread " + debugInfo);
	}

	/** 
	 * Returns the given string repeated the given number of times.
	 */
	public static String repeat(String str, int repeat)
	{
		String response = str;
		
		// A null string gives null, and repeat <= 0 gives "". With repeat 1 or an empty string,
		// str is returned unchanged.
		if (str == null) 
		{
			response = null;
		} 
		else if (repeat <= 0) 
		{
			response = "";
		} 
		else 
		{
			int inputLength = str.length();
			if (repeat != 1 && inputLength != 0)
			{
				// Single characters up to PAD_LIMIT repeats go through padding.
				if (inputLength == 1 && repeat <= PAD_LIMIT)
				{
					response = AppUtility.padding(repeat, str.charAt(0));
				} 
				else
				{
					// For example, "ab" repeated 3 times needs 6 chars and gives "ababab".
					int outputLength = inputLength * repeat;
					if (inputLength != 1)
					{
						if (inputLength != 2)
						{
							StringBuilder buffer = new StringBuilder(outputLength);
							for (int i = 0; i < repeat; ++i) 
							{
								buffer.append(str);
							}
							
							response = buffer.toString();
						} 
						else 
						{
							char ch0 = str.charAt(0);
							char ch1 = str.charAt(1);
							char[] output = new char[outputLength];
							
							// Pairs are filled from the end. For repeat 3, i takes 4, 2, 0 and
							// writes positions 4-5, 2-3, 0-1; the extra --i steps by two.
							for (int i = repeat * 2 - 2; i >= 0; --i) 
							{
								output[i] = ch0;
								output[i + 1] = ch1;
								--i;
							}
							
							response = new String(output);
						}
					} 
					else 
					{
						// Reached only for single characters with repeat above PAD_LIMIT.
						char ch = str.charAt(0);
						char[] output = new char[outputLength];
						
						for (int i = repeat - 1; i >= 0; --i)
						{
							output[i] = ch;
						}
						
						response = new String(output);
					}
				}
			}
		}
		
		return response;
	}
	
	/** 
	 * Returns a string made of count copies of the given character.
	 */
	private static String padding(int count, char padChar) throws IndexOutOfBoundsException 
	{
		String response = null;
		
		// repeat only calls this with count > 0, so the throw is for other callers in this class.
		if (count < 0) 
		{
			throw new IndexOutOfBoundsException("Cannot pad a negative amount: " + count);
		}
		else
		{
			final char[] paddingBuilder = new char[count];
			
			for (int i = 0; i < paddingBuilder.length; i++) 
			{
				paddingBuilder[i] = padChar;
			}
			
			response = new String(paddingBuilder);
		}

		return response;
	}
}
