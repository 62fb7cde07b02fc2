/*
 * Inflates each layout in LAYOUTS in the app theme and checks that every listed id is found with
 * an instance of its paired class; several of these classes are the project's own widgets. A
 * second test ties AlertPrefsDialog's index constants to the order of three string arrays. It
 * picks the unit and before/after labels at those indices and checks the seconds that
 * CustomAlertPrefs.fieldsToTime returns for them. With no application set in @Config, the runner
 * creates the application class declared in the manifest.
 */
package com.lormeno.mobileapp;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lormeno.mobileapp.components.customeralerts.AlertPrefsDialog;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertPrefs;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.ZoomableView;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate.ZoomableRotateView;
import com.lormeno.mobileapp.ui.views.PaginationListView;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;
import com.lormeno.mobileapp.views.placeAutoComplete.PlaceAutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The layouts of the module runtime that hold the project's own views (the rest are in
 * LayoutInflationTest): each id the code looks up is there with the class the code casts it to.
 * Runs with the app's SmartApplication (TextComponent reads SmartApplication.sAppCredentials).
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectViewLayoutInflationTest
{
    /** A layout, then pairs of view id and the class the code casts that view to. */
    private static final Object[][] LAYOUTS = {
        { R.layout.layout_ar_crop_view, R.id.crop_container, FrameLayout.class, R.id.crop_rect, ImageView.class,
            R.id.crop_image, ZoomableView.class, R.id.gray_rect, ImageView.class },
        { R.layout.layout_ar_edit_view, R.id.editViewCompositeLayout, RelativeLayout.class,
            R.id.editViewImageFrame, ZoomableView.class, R.id.editViewOverlayFrame, ZoomableRotateView.class,
            R.id.editViewBtnImage, Button.class, R.id.editViewBtnOverlay, Button.class, R.id.ar_edit_swipe_view, ImageView.class },
        { R.layout.layout_ar_overlay_view, R.id.camera_shutter, View.class, R.id.ar_camera_preview, RelativeLayout.class,
            R.id.ar_overlay_button_capture, ImageView.class, R.id.ar_overlay_button_gallery, ImageView.class,
            R.id.ar_overlay_swipe_view, ImageView.class, R.id.ar_overlay_view, ZoomableRotateView.class },
        { R.layout.dialog_flex_location_settings_layout, R.id.LocSettingsDlg_Cancel_BtnId, Button.class,
            R.id.LocSettingsDlg_OK_BtnId, Button.class, R.id.LocSettingsDlg_EnableLocService_LabelId, TextView.class,
            R.id.LocSettingsDlg_EnterZip_AreaId, RelativeLayout.class,
            R.id.LocSettingsDlg_PlacesAutoComplete, PlaceAutoCompleteTextView.class,
            R.id.LocSettingsDlg_UseWhat_RadioGrpId, RadioGroup.class,
            R.id.LocSettingsDlg_UseLoc_RadioId, RadioButton.class, R.id.LocSettingsDlg_UseZip_RadioId, RadioButton.class },
        { R.layout.pagination_list_layout, R.id.frameLayout, FrameLayout.class,
            android.R.id.list, PaginationListView.class, R.id.swipeRefreshLayout, SwipeRefreshLayout.class },
        { R.layout.navigation_menu_item, R.id.navigationImageView, NetworkImageView.class,
            R.id.navigationTextView, TextView.class },
        { R.layout.smart_app_tab_button_layout, R.id.textViewTab, TextView.class,
            R.id.imageViewTabIndicator, NetworkImageView.class },
        { R.layout.alertdialoglayout, R.id.alertcheck, CheckBox.class, R.id.togglealert1, CheckBox.class,
            R.id.togglealert2, CheckBox.class, R.id.togglealert3, CheckBox.class, R.id.alertprefscontainer, View.class,
            R.id.alertdeftime, View.class, R.id.alert1config, View.class, R.id.alert2config, View.class,
            R.id.alert3config, View.class, R.id.malerts, View.class, R.id.applybtn, View.class,
            R.id.a1unit, Spinner.class, R.id.a2unit, Spinner.class, R.id.a3unit, Spinner.class,
            R.id.a1position, Spinner.class, R.id.a2position, Spinner.class, R.id.a3position, Spinner.class,
            R.id.a1amount, EditText.class, R.id.a2amount, EditText.class, R.id.a3amount, EditText.class,
            R.id.deftime, ViewInterface.class },
    };

    /**
     * Unlike LayoutInflationTest, no row may use id 0: each id goes to getResourceEntryName, which
     * throws Resources.NotFoundException for an id that has no resource.
     */
    @Test
    public void eachLayoutHasTheViewsTheCodeCastsTo()
    {
        // The app theme wraps the application context so that the theme attributes these layouts
        // reference can resolve.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Object[] row : LAYOUTS)
        {
            // The throwaway FrameLayout parent with attachToRoot false gives the root
            // FrameLayout.LayoutParams, while the call returns the root itself rather than the
            // parent.
            View root = inflater.inflate((Integer) row[0], new FrameLayout(context), false);
            // The entries after the layout id come in id/class pairs, so i steps by 2; a row with
            // an odd number of entries after the layout would read past its end.
            for (int i = 1; i < row.length; i += 2)
            {
                View view = root.findViewById((Integer) row[i]);
                String name = context.getResources().getResourceEntryName((Integer) row[0]) + "/"
                        + context.getResources().getResourceEntryName((Integer) row[i]);
                // This runs before the class check, so a missing view fails with its layout/id
                // name, for example pagination_list_layout/swipeRefreshLayout, rather than with a
                // NullPointerException.
                assertNotNull(name, view);
                // isInstance also works for interfaces, so the deftime entry passes for any view
                // that implements ViewInterface.
                assertTrue(name + " is a " + view.getClass().getName(), ((Class<?>) row[i + 1]).isInstance(view));
            }
        }
    }

    /**
     * Each label is taken at the dialog's index constant, so reordering an array without changing
     * its constant would pass a different unit or direction and change the expected seconds.
     */
    @Test
    public void alertSpinnerLabelsGiveTheTimesOfTheirIndexConstants()
    {
        // AlertPrefsDialog hands the selected labels to CustomAlertPrefs.fieldsToTime (seconds, negative before)
        String[] complex = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.string_array_alert_units_complex);
        String[] simple = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.string_array_alert_units_simple);
        String[] position = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.string_array_alert_juxtaposition);
        // Before and after are looked up the same way, so swapping the entries of the
        // juxtaposition array would flip every sign below.
        String before = position[AlertPrefsDialog.JUXTAPOSITION_VALUE_BEFORE];
        String after = position[AlertPrefsDialog.JUXTAPOSITION_VALUE_AFTER];
        // 2 minutes before: 2 × 60 = 120 seconds, negated for before, gives -120.
        assertEquals(Long.valueOf(-120), CustomAlertPrefs.fieldsToTime(2L, complex[AlertPrefsDialog.UNIT_VALUE_COMPLEX_MINUTES], before));
        // 2 hours after: 2 × 3600 = 7200.
        assertEquals(Long.valueOf(7200), CustomAlertPrefs.fieldsToTime(2L, complex[AlertPrefsDialog.UNIT_VALUE_COMPLEX_HOURS], after));
        // 2 days after: 2 × 86400 = 172800.
        assertEquals(Long.valueOf(172800), CustomAlertPrefs.fieldsToTime(2L, complex[AlertPrefsDialog.UNIT_VALUE_COMPLEX_DAYS], after));
        // 2 weeks before: 2 × 7 × 86400 = 1209600, negated.
        assertEquals(Long.valueOf(-1209600), CustomAlertPrefs.fieldsToTime(2L, complex[AlertPrefsDialog.UNIT_VALUE_COMPLEX_WEEKS], before));
        // The simple array has its own index constants: 1 day is 86400 seconds, and 1 week on the
        // next line is 604800.
        assertEquals(Long.valueOf(86400), CustomAlertPrefs.fieldsToTime(1L, simple[AlertPrefsDialog.UNIT_VALUE_SIMPLE_DAYS], after));
        assertEquals(Long.valueOf(604800), CustomAlertPrefs.fieldsToTime(1L, simple[AlertPrefsDialog.UNIT_VALUE_SIMPLE_WEEKS], after));
    }
}
