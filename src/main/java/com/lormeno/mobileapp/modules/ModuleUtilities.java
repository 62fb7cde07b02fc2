/*
 * Static helpers that map module type strings to fragment class info and launch module fragments
 * (web, audio, video, sharing, map) into a SmartModuleActivity's module container. replaceFragment
 * swaps fragments and picks slide animations and the header/footer animation direction from
 * LaunchedModules and the static sBackPressed flag. It then records the current module as the
 * previous one, so each call depends on the state the last call left. Other helpers register
 * custom native modules from asset JSON into ModuleConstants, collect shareable fields from the
 * visible views, toggle the navigation strip, and build option menu items from component type
 * names.
 */
package com.lormeno.mobileapp.modules;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.components.SmartBookmarks;
import com.lormeno.mobileapp.components.SmartOptionsMenuItem;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertManager;
import com.lormeno.mobileapp.components.launchedmodules.CurrentModule;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionData;
import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionsData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldsData;
import com.lormeno.mobileapp.config_json.ConfigJsonSharableFieldData;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ClassOptionsTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.database.tables.SmartDbTableBase;
import com.lormeno.mobileapp.modules.activitylauncher.activities.ActionPlayAudioModule;
import com.lormeno.mobileapp.modules.activitylauncher.activities.ActionPlayVideoModule;
import com.lormeno.mobileapp.modules.activitylauncher.activities.sharemodule.SharingModule;
import com.lormeno.mobileapp.modules.customtext.CustomTextFragment;
import com.lormeno.mobileapp.modules.customtext.CustomTextModule;
import com.lormeno.mobileapp.modules.dcm.FlexModule;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.dcm.views.lists.DCMListViewFragment;
import com.lormeno.mobileapp.modules.hs.HomeScreenFragment;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ComponentUtilities;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Holds only static members; the private constructor prevents instances.
 */
public final class ModuleUtilities {

    /**
     * Last non-null animation found on the list view; beginViewAnimation replays it when the view
     * no longer has one attached.
     */
    private static Animation sNavigationAnimation;
    /**
     * Public flag that makes the next replaceFragment call use reverse slides and a -1
     * header/footer direction; replaceFragment resets it to false after reading it, so it affects
     * one transaction only.
     */
    public static boolean sBackPressed;

    private ModuleUtilities() {
    }

    /**
     * getModuleClassName
     * Pull className from ModuleInfo
     * @return - String for the class name
     */
    public static String getModuleClassName(String moduleType) {
        // Returns null only when the type has no map entry; a registered ModuleInfo never holds a
        // null class name because setClassName turns null into an empty string.
        final ModuleInfo moduleInfo = ModuleUtilities.getModuleInfo(moduleType);
        if (moduleInfo != null)
            return moduleInfo.getClassName();
        return null;
    }

    /**
     * Plain look-up in ModuleConstants.MAP_MODULE_TYPE_TO_CLASS, so a custom native type resolves
     * here once registerCustomNativeModule has put its entry; an unknown type yields null.
     */
    public static ModuleInfo getModuleInfo(String moduleType) {
        return ModuleConstants.MAP_MODULE_TYPE_TO_CLASS.get(moduleType);
    }

    /**
     * launchWebview
     * Does nothing in standalone mode; otherwise launches the web module, with web controls if the current view has them
     * @param activity
     * @param webUrl Text to be passed to the launched module
     */
    public static void launchWebview(SmartModuleActivity activity, String webUrl, ViewInterface currentView) {
        // In standalone mode no web module is launched at all, whichever branch would otherwise
        // apply.
        if(SmartApplication.sAppCredentials.isStandAloneModeEnabled()) {
            return;
        }

        // A null current view counts as having no web controls, which sends the URL to the plain
        // two-argument overload.
        boolean hasWebcontrolImage = false;
        if (currentView != null) {
            hasWebcontrolImage = currentView.getWebControls();
        }

        // With web controls the URL goes to CustomTextModule with true and is not checked;
        // otherwise the other overload skips invalid strings and adds the UDF flag to the
        // arguments.
        if (hasWebcontrolImage) {
            Fragment fragment = CustomTextModule.newInstance(true, webUrl);
            activity.launchModuleContainer(fragment, true);
        } else {
            ModuleUtilities.launchWebview(activity, webUrl);
        }
    }

    /**
     * getIdForDefaultLanding
     * Gets the ID to use for the initial Default Landing
     * @param context Current Context
     * @return the home screen module id
     */
    public static String getIdForDefaultLanding(Context context) {
        // The landing id is the home screen module id held by the SmartAppCredentials singleton
        // for this context.
        return SmartAppCredentials.getInstance(context).getHomeScreenModuleId();
    }

    /**
     * Only the exact id "CustomNative" is rewritten. For example ("CustomNative", "Scanner")
     * returns "CustomNative_Scanner"; any other id, null included, is returned unchanged.
     */
    public static String getModuleType(String moduleid, String platformModuleName) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getModuleType()", moduleid, platformModuleName);
        }

        if ("CustomNative".equals(moduleid)) {
            moduleid = getCustomNativeType(platformModuleName);
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("---", moduleid);
        }
        return moduleid;
    }

    public static String getCustomNativeType(String platformModuleName) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getCustomNativeType()", platformModuleName);
        }

        // The prefix forms the map key under which registerCustomNativeModule stores the module; a
        // null name becomes "CustomNative_null" through string concatenation.
        final String MODULE_TYPE_PREFIX = "CustomNative_";
        final String moduleType = MODULE_TYPE_PREFIX + platformModuleName;

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("---", moduleType);
        }
        return moduleType;
    }

    /**
     * Loads cna_config_<name>.json from assets and stops if it is missing or invalid. It stops if
     * the type key already exists, so the first registration wins and is never overwritten, and
     * also if FragmentClassName is empty. Otherwise it records the class name once in
     * CUSTOM_NPI_CLASSES and maps the type to a ModuleInfo whose bundle carries the whole JSON.
     */
    public static void registerCustomNativeModule(Context context, String platformModuleName) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "registerCustomNativeModule()", context, platformModuleName);
        }

        JSONObject JSONObject = getCustomNativeJsonObject(context, platformModuleName);
        if (JSONObject == null)
            return;

        final String moduleType = getCustomNativeType(platformModuleName);
        // The asset is read and parsed before this check, so repeat calls for a registered type
        // still pay for the asset load.
        if (ModuleConstants.MAP_MODULE_TYPE_TO_CLASS.containsKey(moduleType))
            return;

        // optString returns an empty string when the key is absent, so the emptiness test below
        // also covers a config without FragmentClassName.
        final String NPI_CLASS_NAME = JSONObject.optString("FragmentClassName");
        // moduleType always carries the non-empty prefix, so in practice only the class name can
        // fail this check.
        if (TextUtils.isEmpty(moduleType) || TextUtils.isEmpty(NPI_CLASS_NAME))
            return;

        // Add module class name to list
        if (!ModuleConstants.CUSTOM_NPI_CLASSES.contains(NPI_CLASS_NAME))
            ModuleConstants.CUSTOM_NPI_CLASSES.add(NPI_CLASS_NAME);

        // Add module type and module info
        final ModuleInfo moduleInfo = new ModuleInfo(NPI_CLASS_NAME);
        // The full asset JSON is stored as a string under "json_config", so whoever reads the
        // bundle must parse it again.
        final Bundle bundle = new Bundle();
        bundle.putString("json_config", JSONObject.toString());
        moduleInfo.setBundle(bundle);
        ModuleConstants.MAP_MODULE_TYPE_TO_CLASS.put(moduleType, moduleInfo);
    }

    /**
     * Returns null for a null context or empty name, and also when loadJsonFromAssets cannot open
     * or parse the file.
     */
    public static JSONObject getCustomNativeJsonObject(Context context, String platformModuleName) {
        if (context == null || TextUtils.isEmpty(platformModuleName))
            return null;

        JSONObject JSONObject;

        // The json assets file name structure is 'cna_config_<name>.json'
        final String CUSTOM_NATIVE_CONFIG_FILENAME = "cna_config_" + platformModuleName + ".json";

        // Check the assets folder of the project for the json configuration file
        JSONObject = loadJsonFromAssets(context, new StringBuilder(CUSTOM_NATIVE_CONFIG_FILENAME));

        return JSONObject;
    }

    /**
     * The StringBuilder only carries the asset file name; a null builder becomes an empty name,
     * which skips loading and returns null. The stream is read into a byte array, decoded as UTF-8
     * and parsed. Any IOException or JSONException is logged and leaves the result null, so
     * callers see null for both a missing file and bad JSON.
     */
    public static JSONObject loadJsonFromAssets(Context context, StringBuilder stringBuilder) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "loadJsonFromAsset()", context, stringBuilder);
        }

        final String CONFIG_FILENAME = (stringBuilder != null) ? stringBuilder.toString() : "";

        JSONObject JSONObject = null;

        // A null context and an empty name share this guard, and neither touches the asset
        // manager.
        if (context != null && !TextUtils.isEmpty(CONFIG_FILENAME)) {
            InputStream is = null;

            try {
                is = context.getAssets().open(CONFIG_FILENAME);

                // The buffer size comes from available() on the freshly opened asset stream.
                int numOfBytes = is.available();

                byte[] bytes = new byte[numOfBytes];

                // The byte count from read() is kept only for the debug log; the whole buffer is
                // decoded whatever it returns.
                numOfBytes = is.read(bytes);
                String json = new String(bytes, "UTF-8");

                if (DebugLog.isInDebugMode()) {
                    DebugLog.d("numOfBytes", numOfBytes);
                    DebugLog.d("jsonString", json);
                }

                // A string that is not a JSON object throws here and leaves the result null.
                JSONObject = new JSONObject(json);

            } catch (IOException e) {
                DebugLog.ex(e);
            } catch (JSONException e) {
                DebugLog.ex(e);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    DebugLog.ex(e);
                }
            }
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("---", JSONObject);
        }

        return JSONObject;
    }

    /**
     * launchWebview
     * @param activity
     * @param text Text content to be presented by the Webview
     */
    public static void launchWebview(SmartModuleActivity activity, String text) {
        // Empty or invalid text launches nothing. The arguments bundle created by newInstance gets
        // the activity's UDF flag under "laucnhed_from_udf", a key string that must match exactly
        // wherever it is read.
        if(AppUtility.isValidString(text)) {
            Fragment fragment = CustomTextModule.newInstance(false, text);
            Bundle bundle = fragment.getArguments();
            bundle.putBoolean("laucnhed_from_udf", activity.getIsUDF());
            fragment.setArguments(bundle);
            activity.launchModuleContainer(fragment, true);
        }
    }

    /**
     * Unlike the other launchers, this adds CustomTextFragment on top of module_container instead
     * of going through launchModuleContainer, so the current fragment stays underneath and
     * LaunchedModules and animations are untouched. A null activity or empty URL does nothing.
     */
    public static void launchWebviewOverlay(SmartModuleActivity activity, String url, boolean addToBackStack) {

        if(activity != null && !TextUtils.isEmpty(url)) {
            Fragment fragment = CustomTextFragment.newInstance(url, true);
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.module_container, fragment);
            // Without the back stack entry, Back cannot pop the overlay off by itself.
            if(addToBackStack) {
                ft.addToBackStack(null);
            }
            ft.commit();
        }
    }

    /**
     *
     * @param activity The instance of SmartModuleActivity being used for our current screen
     * @param audioURI Local path to the audio file to be played
     */
    public static void launchAudioPlayer(SmartModuleActivity activity, String audioURI) {
        // An invalid path launches nothing; the path reaches ActionPlayAudioModule under the
        // argument key "audioURI".
        if(AppUtility.isValidString(audioURI)) {
            Bundle bundle = new Bundle();
            bundle.putString("audioURI", audioURI);
            Fragment f = new ActionPlayAudioModule();
            f.setArguments(bundle);
            activity.launchModuleContainer(f, true);
        }
    }

    /**
     *
     * @param activity The instance of SmartModuleActivity being used for our current screen
     * @param videoURI URI of the video to be played
     */
    public static void launchVideoPlayer(SmartModuleActivity activity, String videoURI) {

        // Same pattern as the audio launcher, with the URI under "videoURI" for
        // ActionPlayVideoModule.
        if(AppUtility.isValidString(videoURI)) {
            Bundle bundle = new Bundle();
            bundle.putString("videoURI", videoURI);
            Fragment f = new ActionPlayVideoModule();
            f.setArguments(bundle);
            activity.launchModuleContainer(f, true);
        }

    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE through RxPermissions and builds the share bundle only
     * inside onNext. A grant collects the shareable fields of viewList, picture file included, and
     * launches SharingModule. A denial shows a toast and logs, and onError only logs, so no share
     * screen opens in either case.
     */
    public static void launchAndroidSharing(final SmartModuleActivity smartActivity, final String moduleBoId, final ConfigJsonDCMData configJsonData, final List<View> viewList) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "launchAndroidSharing()", smartActivity, configJsonData, "---");
        }

        RxPermissions.getInstance(smartActivity)
                .request("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                        DebugLog.d(smartActivity.getString(R.string.Permission_error));
                    }

                    @Override
                    public void onNext(Boolean granted) {
                        // Because granted is passed as bAddPictureFile, the picture is only looked
                        // up and copied to a file on this granted path.
                        if (granted) {
                            final Bundle bundle = ModuleUtilities.retrieveShareableFieldsData(
                                    smartActivity, moduleBoId,
                                    configJsonData.sharableFields, viewList, granted);

                            final Fragment fragment = new SharingModule();
                            fragment.setArguments(bundle);

                            smartActivity.launchModuleContainer(fragment, true);
                        } else {
                            PermissionUtils.toastPermissionNotGranted(smartActivity);
                            DebugLog.d(smartActivity.getString(R.string.Permission_not_granted));
                        }
                    }
                });
    }

    /**
     * Does nothing in standalone mode or when view_content has no android.R.id.list view.
     * Otherwise the map gets a copy of the rows the list adapter currently holds, so both show the
     * same records.
     */
    public static void launchMapFragment(SmartModuleActivity smartActivity, String flexmoduleBoId, String flexmoduleName) {
        if (SmartApplication.sAppCredentials.isStandAloneModeEnabled()) {
            return;
        }

        final View listView = getCurrentDCMListView(smartActivity);
        if (listView == null) {
            return;
        }

        final ArrayList<ContentValues> contentValuesList = new ArrayList<>();
        // Precondition: the list view must be a ListView whose adapter is a
        // DCMListViewFragment.SmartArrayAdapter; both casts assume it.
        final DCMListViewFragment.SmartArrayAdapter adapter = (DCMListViewFragment.SmartArrayAdapter) (((ListView) listView)).getAdapter();
        // A null item list still launches the map, with an empty row list.
        if (adapter.getItems() != null) {
            contentValuesList.addAll(adapter.getItems());
        }
        launchMapFragment(smartActivity, contentValuesList, flexmoduleBoId, flexmoduleName);
    }

    public static void launchMapFragment(SmartModuleActivity smartActivity, ArrayList<ContentValues> contentValuesList, String flexmoduleBoId, String flexmoduleName) {
        // Builds the FlexModule in "mapView" mode with flip in and out animations and launches it
        // through the activity's module container with the given rows.
        final Fragment flextModule = FlexModule.newInstance("mapView",
                flexmoduleBoId, null, flexmoduleName, contentValuesList, R.anim.flip_fragment_in, R.anim.flip_fragment_out, true);
        smartActivity.launchModuleContainer(flextModule, true);
    }

    public static void replaceFragment(FragmentActivity activity, int id, Fragment fragment, boolean addToBackStack) {
        // Shortcut with no tag and a normal commit that fails if state has already been saved.
        replaceFragment(activity, id, fragment, null, addToBackStack, false);
    }

    public static void replaceFragment(FragmentActivity activity, int id, Fragment fragment, String tag, boolean addToBackStack, boolean allowStateLoss) {
        DebugLog.method(5, activity, id, fragment, addToBackStack);
        if (activity != null) {
            int backStackEntryCount;
            FragmentManager fm = activity.getSupportFragmentManager();
            // The count is read before this transaction so setFragmentTransitionAnimation can tell
            // whether this is the first fragment; a count of 0 gets no forward slide.
            backStackEntryCount = fm.getBackStackEntryCount();
            FragmentTransaction ft = fm.beginTransaction();

            LaunchedModules launchedModules = LaunchedModules.getInstance();
            if (ft != null) {
                boolean isLauchedfromBottomNavigation = false;
                // The launch counts as a bottom navigation relaunch when the previous module id
                // equals the current one. For example previous "A" and current "A" give true, so
                // the transition animates even for a bottom navigation module.
                CurrentModule previousModule = launchedModules.getPreviousModule();
                if (previousModule != null) {
                    String currentModuleId = launchedModules.getCurrentModuleId();
                    isLauchedfromBottomNavigation = previousModule.getModuleId().equals(currentModuleId);
                }

                // Reset to 0 first, so a switch between bottom navigation modules leaves the
                // header and footer unanimated.
                DCMHeaderFooter.sAnimateHeaderFooter = 0;

                if (!launchedModules.isCurrentModuleFromBottomNav() || isLauchedfromBottomNavigation) {
                    // Back navigation gives -1 and forward gives 1; setFragmentTransitionAnimation
                    // must run before sBackPressed is cleared because it reads the same flag.
                    DCMHeaderFooter.sAnimateHeaderFooter = (sBackPressed ? -1 : 1);
                    setFragmentTransitionAnimation(fragment, ft, backStackEntryCount);
                }

                // Cleared on every transaction, whether or not it was animated, so a back press
                // only affects the next replacement.
                sBackPressed = false;
                // Only a valid tag is attached; untagged fragments cannot be found later with
                // getFragmentByTag.
                if(AppUtility.isValidString(tag)) {

                    ft.replace(id, fragment, tag);
                } else {

                    ft.replace(id, fragment);
                }

                if (addToBackStack) {
                    ft.addToBackStack(null);
                }

                // commitAllowingStateLoss lets callers commit after the activity state is saved,
                // where commit would throw an IllegalStateException, at the cost of the
                // transaction possibly being lost on restore.
                if(allowStateLoss) {
                    ft.commitAllowingStateLoss();
                } else {
                    ft.commit();
                }
            }
            // Runs even when no transaction was made, so the next call compares against the module
            // that is current now.
            launchedModules.setPreviousModule(launchedModules.getCurrentModule());
        }
        DebugLog.method(6);
    }

    public static Fragment getFragmentByTag(FragmentActivity activity, String tag) {
        // Returns null when no fragment carries the tag; the activity must not be null.
        FragmentManager fm = activity.getSupportFragmentManager();
        return fm.findFragmentByTag(tag);
    }


    /**
     * @param context Current context
     * @param listAndroidWidgets - Available widgets/views in the current screen
     * @return - Bundle containing the content of the required views
     */
    public static Bundle retrieveShareableFieldsData(Context context, String mboId, ConfigJsonSharableFieldData sharableFieldData,
                                              List<View> listAndroidWidgets, boolean bAddPictureFile) {

        // Takes each share field from the first view that returns a non-null value for its
        // configured column, in list order; later views never overwrite it. Views that implement
        // CanvasViewInterface are queried directly, a ScrollView through its first child, and
        // every other entry, null included, is skipped. The list itself must not be null.
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "retrieveShareableFieldsData()", sharableFieldData, listAndroidWidgets);
        }

        // Keys are lowercase ("caption", "datestart", "timeend" and so on); a field no view
        // supplies is absent from the bundle, not stored as null.
        Bundle bundle = new Bundle();

        // Each null local means that field has not been found yet, which makes later views try it
        // again.
        String caption = null;
        String description = null;
        String dateStart = null;
        String dateEnd = null;
        String hashtag = null;
        String link = null;
        String name = null;
        String pictureUri = null;
        String source = null;
        String timeStart = null;
        String timeEnd = null;


        for (View view : listAndroidWidgets) {
            CanvasViewInterface queryable = null;
            if (view instanceof CanvasViewInterface) {
                queryable = ((CanvasViewInterface) view);
            } else if (view instanceof ScrollView) {
                View sv = ((ScrollView) view).getChildAt(0);
                if (sv instanceof CanvasViewInterface) {
                    queryable = ((CanvasViewInterface) sv);
                }
            }
            DebugLog.d(queryable);

            if (queryable != null) {
                if (caption == null) {
                    caption = queryable.getContentValueByColumn(sharableFieldData.mCaption);
                    if (caption != null) {
                        // Caption, description and name are run through translateClassifications
                        // only when mboId is valid; the date, hashtag, link, source and time
                        // fields are stored exactly as read.
                        if (AppUtility.isValidString(mboId)) {
                            caption = ComponentUtilities.translateClassifications(context, mboId, caption);
                        }
                        bundle.putString("caption", caption);
                    }
                }

                if (description == null) {
                    description = queryable.getContentValueByColumn(sharableFieldData.mDescription);
                    if (description != null) {
                        if (AppUtility.isValidString(mboId)) {
                            description = ComponentUtilities.translateClassifications(context, mboId, description);
                        }
                        bundle.putString("description", description);
                    }

                }

                if (dateStart == null) {
                    dateStart = queryable.getContentValueByColumn(sharableFieldData.mDateStart);
                    if (dateStart != null) {
                        bundle.putString("datestart", dateStart);
                    }
                }
                if (dateEnd == null) {
                    dateEnd = queryable.getContentValueByColumn(sharableFieldData.mDateEnd);
                    if (dateEnd != null) {
                        bundle.putString("dateend", dateEnd);
                    }
                }
                if (hashtag == null) {
                    hashtag = queryable.getContentValueByColumn(sharableFieldData.mHashTag);
                    if (hashtag != null) {
                        bundle.putString("hashtag", hashtag);
                    }
                }

                if (link == null) {
                    link = queryable.getContentValueByColumn(sharableFieldData.mLink);
                    if (link != null) {
                        bundle.putString("link", link);
                    }
                }
                if (name == null) {
                    name = queryable.getContentValueByColumn(sharableFieldData.mName);
                    if (name != null) {
                        if (AppUtility.isValidString(mboId)) {
                            name = ComponentUtilities.translateClassifications(context, mboId, name);
                        }
                        bundle.putString("name", name);
                    }
                }
                // Skipped entirely when bAddPictureFile is false. Otherwise the cached image is
                // written to "shareImage.jpg" and the returned path is stored only if non-empty.
                // Once pictureUri is non-null no later view is tried, even if saving that one
                // failed.
                if (pictureUri == null && bAddPictureFile) {
                    pictureUri = queryable.getContentValueByColumn(sharableFieldData.mPicture);

                    final String bitmap_filename = "shareImage.jpg";
                    final String pictureFileUri = ImageManager.saveFromCacheToFile(pictureUri, bitmap_filename);

                    if (!TextUtils.isEmpty(pictureFileUri)) {
                        bundle.putString("picture", pictureFileUri);
                    }
                }

                if (source == null) {
                    source = queryable.getContentValueByColumn(sharableFieldData.mSource);
                    if (source != null) {
                        bundle.putString("source", source);
                    }
                }
                if (timeStart == null) {
                    timeStart = queryable.getContentValueByColumn(sharableFieldData.mTimeStart);
                    if (timeStart != null) {
                        bundle.putString("timestart", timeStart);
                    }
                }
                if (timeEnd == null) {
                    timeEnd = queryable.getContentValueByColumn(sharableFieldData.mTimeEnd);
                    if (timeEnd != null) {
                        bundle.putString("timeend", timeEnd);
                    }
                }
            }
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("---", bundle);
        }

        return bundle;
    }

    public static Bundle retrieveLatitudeLongitudeData(ViewInterface listWidgetItem) {
        // Each coordinate is added only if the item's metadata has it; the "Latitude" and
        // "Longitude" keys match the database overload so consumers can read either bundle.
        Bundle bundle = new Bundle();

        String latitude = listWidgetItem.getMetaData("Latitude");
        String longitude = listWidgetItem.getMetaData("Longitude");

        if (latitude != null) {
            bundle.putString("Latitude", latitude);
        }

        if (longitude != null) {
            bundle.putString("Longitude", longitude);
        }

        return bundle;
    }

    /**
     * A null GUID returns an empty bundle. Flex tables are queried through FlexModuleDataTable on
     * column "GUID", and list tables through ListDataTable on "guid".
     */
    public static Bundle retrieveLatitudeLongitudeData(SmartModuleActivity smartActivity, String tableName, String targetGUID, boolean isFlextTable) {
        final Bundle bundle = new Bundle();

        if (targetGUID != null) {
            SmartDbTableBase flexTable;
            String columnName;
            if (isFlextTable) {
                flexTable = new FlexModuleDataTable(smartActivity, tableName);
                columnName = "GUID";
            } else {
                flexTable = new ListDataTable(smartActivity, tableName);
                columnName = "guid";
            }
            String[] where = new String[] { targetGUID };
            ArrayList<ContentValues> records = flexTable.getContentValuesByColumn(columnName, where, null);

            if (records != null) {
                // Only the first matching record is used. Both keys are written even when a column
                // value is null, so the keys are present but may map to null.
                if (records.size() > 0) {
                    String latitude = records.get(0).getAsString("Latitude");
                    String longitude = records.get(0).getAsString("Longitude");
                    bundle.putString("Latitude", latitude);
                    bundle.putString("Longitude", longitude);
                }
            }
        }
        return bundle;
    }

    /**
     * Returns true only when the strip existed and had children; it is then hidden and emptied, so
     * navigationViewVisible and setVisibilityNavigationView treat it as absent from then on.
     */
    public static boolean removeNavigationViews(SmartModuleActivity smartActivity) {
        boolean isNavigationStripAvaliable = false;
        RelativeLayout navigationView = (RelativeLayout) smartActivity.findViewById(R.id.navigation_view);
        if(navigationView != null && navigationView.getChildCount() > 0) {
            isNavigationStripAvaliable = true;
            navigationView.setVisibility(View.GONE);
            navigationView.removeAllViews();
        }
        return isNavigationStripAvaliable;
    }

    /**
     * Toggles the navigation strip only when it exists and has children. Hiding uses GONE for the
     * strip but INVISIBLE for the bottom gradient, which keeps the gradient's layout space;
     * showing makes both visible and animates the list view.
     */
    public static void setVisibilityNavigationView(SmartModuleActivity smartActivity) {
        RelativeLayout navigationView = (RelativeLayout) smartActivity.findViewById(R.id.navigation_view);
        ListView listView = (ListView)smartActivity.findViewById(R.id.listView);
        RelativeLayout bottomPaddingLayout = (RelativeLayout) smartActivity.findViewById(R.id.smartNavigationGradient);


        if(navigationView != null && navigationView.getChildCount() > 0) {
            if(navigationView.getVisibility()==View.VISIBLE) {
                //hiding the view
                navigationView.setVisibility(View.GONE);
                if(bottomPaddingLayout!=null)
                    bottomPaddingLayout.setVisibility(View.INVISIBLE);
            } else {
                //showing the view
                navigationView.setVisibility(View.VISIBLE);
                beginViewAnimation(listView);
                if(bottomPaddingLayout!=null)
                    bottomPaddingLayout.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Caches whatever animation the view currently has and then replays the cached one, so a view
     * whose animation has finished still gets the last one seen; if none was ever seen, nothing
     * runs.
     */
    private static void beginViewAnimation(View viewAnimatedAlongWithNavBar) {
        Animation animation;
        animation = viewAnimatedAlongWithNavBar.getAnimation();
        if(animation!=null)
            sNavigationAnimation = animation;

        if(sNavigationAnimation != null) {
            viewAnimatedAlongWithNavBar.startAnimation(sNavigationAnimation);
        }
    }

    public static boolean navigationViewVisible(SmartModuleActivity smartActivity) {
        RelativeLayout navigationView = (RelativeLayout) smartActivity.findViewById(R.id.navigation_view);
        // A strip emptied by removeNavigationViews counts as not visible even if its visibility
        // flag says otherwise.
        return (navigationView != null && navigationView.getChildCount() > 0 && (navigationView.getVisibility() == View.VISIBLE));
    }

    /**
     *
     * @param dataType constant value representing menu options data type
     * @param smartActivity We need to pull the Context for the make this OptionsMenuItem
     * @return - Menu item as defined by dataType
     */
    public static SmartOptionsMenuItem getOptionsMenuFromDatatype(String dataType, SmartModuleActivity smartActivity, String tableName, String guid) {
        // dataType must be the exact name of a ComponentType constant; any other non-null name
        // becomes unknown and yields null. Toggle types start from their off state and switch
        // title, icon, the selected flag and sometimes the item id when the current state is on,
        // so the click handler receives the action that matches that state.
        SmartOptionsMenuItem menuItem = null;
        ComponentConstants.ComponentType opt_menuDataType;

        try {
            opt_menuDataType = ComponentConstants.ComponentType.valueOf(dataType);
        } catch (IllegalArgumentException e) {
            // valueOf rejects names with no matching constant; mapping them to unknown routes them
            // to the logging case instead of failing.
            opt_menuDataType = ComponentConstants.ComponentType.unknown;
        }

        switch (opt_menuDataType) {
            case btn_add:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_add, R.string.options_menu_item_Add, R.drawable.ic_add);
                break;
            case btn_add_camera_ar:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_add_camera_ar, R.string.options_menu_item_Add, R.drawable.ic_add);
                break;
            case btn_add_to_calendar:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_add_to_calendar, R.string.options_menu_item_AddToCalendar, R.drawable.ic_calendar_add);
                break;
            case btn_bookmark:
                SmartBookmarks smartBookmarks = new SmartBookmarks(smartActivity);
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_bookmark, R.string.options_menu_item_AddBookmark, R.drawable.ic_bookmark_add);
                // A bookmarked record keeps the same item id but gets the Delete title and icon,
                // so the handler must check the selected state to tell adding from removing.
                if(smartBookmarks.isBookmarked(tableName, guid)) {
                    menuItem.setIsSelected(true);
                    menuItem.setTitleRes(R.string.options_menu_item_DeleteBookmark);
                    menuItem.setIconRes(R.drawable.ic_bookmark_delete);
                }
                break;
            case btn_bookmark_filter:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_bookmark_filter, R.string.options_menu_item_BookmarkFilter, R.drawable.ic_bookmark_filter);
                boolean isBookmarkFilter = checkForBookmarkFilter(smartActivity);
                // With the bookmark filter active the item id itself changes to the remove id,
                // unlike the bookmark case.
                if(isBookmarkFilter) {
                    menuItem.setIsSelected(true);
                    menuItem.setItemId(R.id.options_menu_item_remove_bookmark_filter);
                    menuItem.setTitleRes(R.string.options_menu_item_RemoveBookmarkFilter);
                    menuItem.setIconRes(R.drawable.ic_bookmark_filter_on);
                }
                break;
            case btn_camera:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_camera, R.string.options_menu_item_Camera, R.drawable.ic_camera);
                break;
            case btn_cancel:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_cancel, R.string.options_menu_item_Cancel, R.drawable.ic_remove);
                break;
            case btn_customalert:
                CustomAlertManager customAlertManager = CustomAlertManager.getInstance(smartActivity);
                boolean isCustomAlert = customAlertManager.isActiveAlert(tableName, guid);
                // Starts with the toggle_off id and icon; an active alert for this table and GUID
                // switches to the toggle_on id and icon while the title stays the same.
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_alert_item_toggle_off, R.string.options_menu_item_AlertToggle, R.drawable.ic_alert_off);
                if (isCustomAlert) {
                    menuItem.setIsSelected(true);
                    menuItem.setItemId(R.id.options_menu_item_alert_item_toggle_on);
                    menuItem.setIconRes(R.drawable.ic_alert_on);
                }
                break;
            case btn_delete:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_delete, R.string.options_menu_item_Delete, R.drawable.ic_delete);
                break;
            case btn_directions:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_directions, R.string.options_menu_item_Directions, R.drawable.ic_navigate);
                break;
            case btn_edit:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_edit, R.string.options_menu_item_Edit, R.drawable.ic_edit);
                break;
            case btn_instr_open:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_instr_open, R.string.options_menu_item_instr_open, R.drawable.ic_question);
                break;
            case btn_map:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_map, R.string.options_menu_item_Map, R.drawable.ic_location);
                break;
            case btn_search:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_list_search, R.string.options_menu_item_Search, R.drawable.ic_magnifying);
                break;
            case btn_mark:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_mark, R.string.options_menu_item_SelectItem, R.drawable.ic_item_save);
                // getVisibilityOfDatabaseItem returns 1 when no row matches too, so a record
                // missing from the table also shows as selected with the Unselect title.
                if(getVisibilityOfDatabaseItem(smartActivity, tableName, guid) == 1) {
                    menuItem.setIsSelected(true);
                    menuItem.setTitleRes(R.string.options_menu_item_UnselectItem);
                    menuItem.setIconRes(R.drawable.ic_item_remove);
                }
                break;
            case btn_more:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_more, R.string.options_menu_item_More, R.drawable.ic_action_overflow);
                break;
            case btn_refresh:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_list_refresh, R.string.options_menu_item_Refresh, R.drawable.ic_refresh);
                break;
            case btn_refine:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_list_refine, R.string.options_menu_item_Refine, R.drawable.ic_filter);
                break;
            case btn_reset:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_list_reset, R.string.options_menu_item_Reset, R.drawable.ic_clear);
                break;
            case btn_save:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_save, R.string.options_menu_item_Save, R.drawable.ic_save);
                break;
            case btn_select:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_select, R.string.options_menu_item_Select, R.drawable.ic_item_add);
                break;
            case btn_share:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_share, R.string.options_menu_item_Share, R.drawable.ic_share);
                break;
            case btn_fastfill_netverify:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_jumio_fastfill, R.string.options_menu_item_FastFill, R.drawable.icon_action_scan);
                break;
            case btn_rest_add:
                // The REST variants reuse the add, edit and delete item ids with a title resource
                // of 0, so only the icon tells them apart.
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_add , 0, R.drawable.ic_add);
                break;
            case btn_rest_edit:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_edit , 0, R.drawable.ic_edit);
                break;
            case btn_rest_delete:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_delete , 0, R.drawable.ic_delete);
                break;
            case btn_rest_goto_searchresults:
                menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_rest_list_search , 0, R.drawable.ic_check_circle_white_48dp);
                break;
            case unknown:
                // Unrecognised names are logged and return null; the default case also returns
                // null for constants with no menu item.
                DebugLog.d("getOptionsMenuFromDatatype:", dataType + " is not a valid data type");
                break;
            default:
                break;
        }

        return menuItem;
    }

    public static List<View> getCurrentViewLayout(SmartModuleActivity smartActivity) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getCurrentViewLayout()", "---");
        }

        // Order is content, header, footer, and entries may be null; retrieveShareableFieldsData
        // takes each field from the first view that has it, so content values win over header and
        // footer.
        List<View> listAndroidWidgets = new ArrayList<>();
        listAndroidWidgets.add(ModuleUtilities.getSmartViewLayout(smartActivity, R.id.view_content));
        listAndroidWidgets.add(ModuleUtilities.getSmartViewHeaderFooter(smartActivity, R.id.view_header));
        listAndroidWidgets.add(ModuleUtilities.getSmartViewHeaderFooter(smartActivity, R.id.view_footer));

        return listAndroidWidgets;
    }

    public static View getCurrentDCMListView(SmartModuleActivity smartActivity) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getSmartViewLayout()", R.id.view_content);
        }

        View androidListWidget = null;
        // Returns null when view_content or its android.R.id.list child is absent; the debug label
        // reads getSmartViewLayout.
        RelativeLayout androidLayout = (RelativeLayout) smartActivity.findViewById(R.id.view_content);
        DebugLog.d(androidLayout);

        if (androidLayout != null) {
            androidListWidget = androidLayout.findViewById(android.R.id.list);
        }

        return androidListWidget;
    }

    /**
     * Walks three levels of first children: the RelativeLayout with this id, its first child
     * ViewGroup, that group's first child, then that child's first child. It returns null at any
     * missing level. A second-level child that is not a RelativeLayout is cast to FrameLayout, so
     * only those two layouts are expected there.
     */
    public static View getSmartViewLayout(SmartModuleActivity smartActivity, int androidLayoutId) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getSmartViewLayout()", androidLayoutId);
        }

        View actualLayout = null;

        RelativeLayout androidLayout = (RelativeLayout) smartActivity.findViewById(androidLayoutId);
        DebugLog.d(androidLayout);

        if (androidLayout != null && androidLayout.getChildAt(0) != null) {

            ViewGroup androidLayoutProvider = (ViewGroup) androidLayout.getChildAt(0);
            DebugLog.d(androidLayoutProvider);

            if (androidLayoutProvider != null && androidLayoutProvider.getChildAt(0) != null) {

                if (androidLayoutProvider.getChildAt(0) instanceof RelativeLayout) {
                    RelativeLayout androidLayoutV2 = (RelativeLayout) androidLayoutProvider.getChildAt(0);
                    DebugLog.d(androidLayoutV2);

                    if (androidLayoutV2 != null) {
                        actualLayout = androidLayoutV2.getChildAt(0);
                    }

                } else {

                    FrameLayout androidLayoutV2 = (FrameLayout) androidLayoutProvider.getChildAt(0);
                    DebugLog.d(androidLayoutV2);

                    if (androidLayoutV2 != null) {
                        actualLayout = androidLayoutV2.getChildAt(0);
                    }
                }
            }
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("---", actualLayout);
        }

        return actualLayout;
    }

    /**
     * Header and footer sit one level deep, so only the first child of the RelativeLayout with
     * this id is returned, or null.
     */
    public static View getSmartViewHeaderFooter(SmartModuleActivity smartActivity, int androidLayoutId) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getSmartViewHeaderFooter()", androidLayoutId);
        }

        View actualLayout = null;

        RelativeLayout androidLayout = (RelativeLayout) smartActivity.findViewById(androidLayoutId);
        if (androidLayout != null && androidLayout.getChildAt(0) != null) {
            actualLayout = androidLayout.getChildAt(0);
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("---", actualLayout);
        }

        return actualLayout;
    }

    public static void downloadNavigationViewIcon (SmartModuleActivity smartActivity, String imageURL, ViewInterface imageView, int imagePosition) {

        // Creates a new ImageView with the activity as context and passes it to
        // ImageManager.loadImage with the URL; both listener callbacks are empty, so success and
        // failure are not reported back.
        ImageView navigationIconImage = new ImageView(smartActivity);

        ImageManager.loadImage(navigationIconImage, imageURL, new ImageManager.ImageLoadListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Defaults to 1 when no row has this GUID; otherwise reads MAF_IsVisible from the first
     * matching row of the flex table.
     */
    public static int getVisibilityOfDatabaseItem(SmartModuleActivity smartActivity, String tableName, String guid) {
        int startingVisibility = 1;
        FlexModuleDataTable flexModuleDataTable = new FlexModuleDataTable(smartActivity, tableName);
        String[] whereArgs = {guid};
        ArrayList<ContentValues> contentValues = flexModuleDataTable.getContentValuesByColumn("GUID", whereArgs, null);
        if(contentValues != null && !contentValues.isEmpty()) {
            if(contentValues.get(0) != null) {
                startingVisibility = contentValues.get(0).getAsInteger("MAF_IsVisible");
            }
        }
        return startingVisibility;
    }

    public static boolean checkForBookmarkFilter(SmartModuleActivity smartActivity){
        // Reads the activity's bookmark filter flag, which resetFilterOptions clears.
        return smartActivity.getUsesBookmarkFilter();
    }

    /**
     * Resets the search, refine and bookmark filter used by DCM modules.
     */
    public static void resetFilterOptions(SmartModuleActivity smartActivity) {
        // Clears search keywords, then refine keywords with a false flag, then the bookmark
        // filter, so the next DCM list load is unfiltered.
        smartActivity.setCurModuleSearchKeywords(null);
        smartActivity.setCurModuleRefineKeywords(null, false);
        smartActivity.setUsesBookmarkFilter(false);
    }

    /**
     * Method getStringValueFromSharedPreferences.
     * Retrieves a String from SharedPreferences file
     * @param context Application context
     * @param key Key to query for
     * @param prefsFile The SharedPreferences file to query
     * @return String
     */
    public static String getStringValueFromSharedPreferences(Context context, String key, String prefsFile) {
        // Reads from the named private preferences file and returns an empty string, not null,
        // when the key is missing.
        return context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Walks config fields, then each field's class options, and inserts every (id, name) pair into
     * the ClassOptionsTable for tableName. A missing level skips the rest, null fields are
     * skipped, and insertRowIfNotExists keeps repeat calls from adding duplicates.
     */
    public static void generateClassOptionsDataTable(SmartModuleActivity smartActivity, ConfigJsonDCMData configDCMData, String tableName){
        if (configDCMData != null) {
            ConfigJsonFieldsData mfieldsOptions = configDCMData.fields;
            if (mfieldsOptions != null) {
                ConfigJsonFieldData[] mFieldDataArr = mfieldsOptions.mFieldDataArr;
                if (mFieldDataArr != null) {

                    ClassOptionsTable classOptionsTable = new ClassOptionsTable(smartActivity, tableName);

                    for (ConfigJsonFieldData field : mFieldDataArr) {
                        if (field == null) continue;
                        ConfigJsonClassOptionsData mClassOptionsData = field.mClassOptions;
                        if (mClassOptionsData != null) {
                            ConfigJsonClassOptionData[] mClassOptionDataArr = mClassOptionsData.mClassOptionDataArr;
                            if (mClassOptionDataArr != null) {
                                for (ConfigJsonClassOptionData classOptionData : mClassOptionDataArr) {

                                    // The option id is passed as the value and the option name as
                                    // the key, in that argument order.
                                    String value = classOptionData.mId;
                                    String key = classOptionData.mName;
                                    classOptionsTable.insertRowIfNotExists(value, key);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static JSONObject getInstructionsConfigJson (Context context) {
        // Reads the app config from preferences; when the instructional module id is a valid
        // string, the module's config is found by that id and its JSON is loaded from
        // ModuleConfigJsonPrefs by the module's mboId; otherwise null is returned.
        AppConfigDataPrefs appConfigDataPrefs = AppConfigDataPrefs.getInstance(context);
        AndroidAppConfigJsonData androidAppConfigJsonData = appConfigDataPrefs.getAppConfigDataFromPrefs();
        JSONObject instructionsConfigObject = null;
        if(AppUtility.isValidString(androidAppConfigJsonData.applicationConfigData.configData.instructionalModuleID)) {
            ConfigJsonModuleData moduleConfigData = androidAppConfigJsonData.getModuleConfigDataById(androidAppConfigJsonData.applicationConfigData.configData.instructionalModuleID);
            instructionsConfigObject = ModuleConfigJsonPrefs.getInstance(context).getModuleConfigJsonObject(moduleConfigData.mboId);
        }
        return instructionsConfigObject;
    }


    /**
     * isForceReloadModule
     * @param moduleType Module Type to check
     * @return - True if moduleType is listed in ModuleConstants.ALWAYS_RELOAD_MODULES
     */
    public static boolean isForceReloadModule(String moduleType) {
        // Empty or null types return false; otherwise this is a linear, case-sensitive exact match
        // against ALWAYS_RELOAD_MODULES.
        if(!TextUtils.isEmpty(moduleType)) {
            for (String currentModule : ModuleConstants.ALWAYS_RELOAD_MODULES) {
                if (moduleType.equals(currentModule))
                    return true;
            }
        }
        return false;
    }

    /**
     * Map value for a module type: the fragment class name, whether the module has content data,
     * and an optional argument bundle, which custom native modules use for their JSON config.
     */
    public static class ModuleInfo {

        private String mClassName;
        /**
         * Defaults to false through the one-argument constructor.
         */
        private boolean bHasContentData;
        /**
         * Null unless setBundle is called; hasBundle reports which case applies.
         */
        private Bundle mBundle;

        public ModuleInfo(String className) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.d("+++", "ModuleInfo()", className, "---");
            }
            setClassName(className);
            setHasContentData(false);
        }

        public ModuleInfo(String className, boolean hasContentData) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.d("+++", "ModuleInfo()", className, hasContentData, "---");
            }
            setClassName(className);
            setHasContentData(hasContentData);
        }

        public final String getClassName() {
            return mClassName;
        }

        public final void setClassName(String className) {
            // Storing an empty string for null keeps getClassName from ever returning null.
            if (className != null) {
                mClassName = className;
            } else {
                mClassName = "";
            }
        }

        public final boolean hasContentData() {
            return bHasContentData;
        }

        public final void setHasContentData(boolean hasContentData) {
            bHasContentData = hasContentData;
        }

        public final void setBundle(Bundle bundle) {
            mBundle = bundle;
        }

        public final Bundle getBundle() {
            return mBundle;
        }

        public final boolean hasBundle() {
            return mBundle != null;
        }

        @Override
        public String toString() {
            return "ModuleInfo{" +
                    "bHasContentData=" + bHasContentData +
                    ", mClassName='" + mClassName + '\'' +
                    ", mBundle=" + mBundle +
                    '}';
        }
    }

    /**
     * Forward transitions slide in from the right, except when the target is a HomeScreenFragment
     * or the back stack is empty, which gets no custom animation. Back transitions always use the
     * reverse slides, even to the home screen. The four arguments are enter, exit, pop enter and
     * pop exit; for example a forward move with a back stack count of 0 keeps the default
     * transition.
     */
    public static void setFragmentTransitionAnimation(Fragment fragment,FragmentTransaction ft, int backStackEntryCount){

        if(!sBackPressed) {
            if(!((fragment instanceof HomeScreenFragment) || backStackEntryCount<=0))
                ft.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left,R.anim.slide_from_left, R.anim.slide_to_right);
        }else{
            ft.setCustomAnimations(R.anim.slide_from_left, R.anim.slide_to_right,R.anim.slide_from_right, R.anim.slide_to_left);
        }
    }
}
