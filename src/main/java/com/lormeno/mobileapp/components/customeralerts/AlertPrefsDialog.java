/*
 * Shows a dialog where the user switches on up to three alerts. Each alert is an amount, a unit
 * and a before/after choice. The dialog reads and saves them through CustomAlertPrefs created for
 * one mbo id. The constructor reads the module's field list to decide mHasTimes. onCreate uses
 * that flag to offer either complex units, or simple units plus a default time of day. onCreate
 * also fills the controls from stored seconds offsets and wires the listeners. The Apply handler
 * turns the controls back into seconds, saves them, schedules alerts through
 * CustomAlertNotifyService and dismisses the dialog.
 */
package com.lormeno.mobileapp.components.customeralerts;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.services.CustomAlertNotifyService;
import com.lormeno.mobileapp.ui.canvas.Pickers;
import com.lormeno.mobileapp.ui.utilities.DateFormatter;
import com.lormeno.mobileapp.ui.views.ViewInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class AlertPrefsDialog.
 */
public class AlertPrefsDialog extends Dialog
{

    /** The Constant TAG. */
    private static final String TAG = "AlertPrefsDialog";

    /** The m context. */
    private Context mContext = null;

    /** The m mboid. */
    private String mMboid = null;

    /** The m module jsonobject. */
    private JSONObject mModuleJSONObject = null;

    /** The m has times. */
    private boolean mHasTimes = false;

    /**
     * Passed unchanged to the scheduler on Apply; the dialog itself never branches on it.
     */
    private boolean mIsFlexModule = false;

    /** The m prefs. */
    private CustomAlertPrefs mPrefs = null;

    /**
     * Index constants for the unit choices. Both sets start at 0, so one index means different
     * units depending on mHasTimes: index 1 is weeks in the simple set but hours in the complex
     * set.
     */
    public static final int UNIT_VALUE_SIMPLE_DAYS = 0;
    public static final int UNIT_VALUE_SIMPLE_WEEKS = UNIT_VALUE_SIMPLE_DAYS + 1;
    public static final int UNIT_VALUE_COMPLEX_MINUTES = 0;
    public static final int UNIT_VALUE_COMPLEX_HOURS = UNIT_VALUE_COMPLEX_MINUTES + 1;
    public static final int UNIT_VALUE_COMPLEX_DAYS = UNIT_VALUE_COMPLEX_HOURS + 1;
    public static final int UNIT_VALUE_COMPLEX_WEEKS = UNIT_VALUE_COMPLEX_DAYS + 1;

    public static final int JUXTAPOSITION_VALUE_BEFORE = 0;
    public static final int JUXTAPOSITION_VALUE_AFTER = JUXTAPOSITION_VALUE_BEFORE + 1;

    /**
     * Instantiates a new alert prefs dialog.
     * 
     * @param context
     *            the context
     * @param mboId
     *            the mbo id
     * @param moduleJSONObject
     *            the module jsonobject
     */
    protected AlertPrefsDialog(Context context, String mboId,
            JSONObject moduleJSONObject, boolean isFlexModule)
    {
        super(context);
        this.mContext = context;
        this.mMboid = mboId;
        this.mModuleJSONObject = moduleJSONObject;
        // setHasTimes below reads the date-time field name from these prefs, so they must exist
        // before that call.
        this.mPrefs = new CustomAlertPrefs(this.mContext, this.mMboid);
        this.mIsFlexModule = isFlexModule;
        // Runs in the constructor so mHasTimes is settled before onCreate picks the unit adapter
        // and restores stored offsets.
        setHasTimes();
    }

    /**
     * Sets the has times.
     */
    private void setHasTimes()
    {
        try
        {
            // Search fields... if these have DATETIME then we have times
            JSONArray fields = this.mModuleJSONObject.getJSONArray("fields");
            for (int i = 0; i < fields.length(); i++)
            {
                JSONObject field = (JSONObject) fields.get(i);
                // A match needs the column name to equal the prefs' date-time field and the
                // datatype to contain "datetime" in any case. Lowercasing with Locale.ENGLISH
                // keeps the test independent of the device locale, so "DATETIME" still becomes
                // "datetime". The flag is only ever set to true here, never reset.
                if (field.getString("col_name").equals(this.mPrefs.getDateTimeField())
                        && field.getString("datatype").toLowerCase(Locale.ENGLISH).contains("datetime"))
                {
                    this.mHasTimes = true;
                }
            }
        }
        catch (JSONException e)
        {
            // A missing "fields" array, or a field without col_name or datatype, ends the scan
            // here and leaves mHasTimes at whatever it had reached.
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the text is a whole number other than 0.
     */
    private static boolean isValidAmount(String text)
    {
        try
        {
            // Examples: "5" and "-3" pass; "0", "" and "2.5" fail. A value beyond int range such
            // as "3000000000" also fails, though Long.parseLong in the Apply handler could read
            // it.
            return Integer.parseInt(text) != 0;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setTitle("Configure Alerts");
        setContentView(R.layout.alertdialoglayout);

        // Resizes the window when the soft keyboard opens, so the amount fields are not left
        // covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ArrayAdapter<CharSequence> adapter2;

        // The master checkbox starts checked only when the prefs already hold at least one alert
        // time; otherwise the whole alert section starts hidden.
        if (this.mPrefs.getAlertTimesInSecs().size() > 0)
        {
            CheckBox checkbox = (CheckBox) findViewById(R.id.alertcheck);
            checkbox.setChecked(true);
            findViewById(R.id.alertprefscontainer).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.alertprefscontainer).setVisibility(View.GONE);
        }

        // Set Unit options:
        ArrayAdapter<CharSequence> adapter;
        // A datetime field gets the complex unit list and hides the default-time row. A date-only
        // field gets the simple list and shows the stored default time.
        if (this.mHasTimes)
        {
            findViewById(R.id.alertdeftime).setVisibility(View.GONE);
            adapter = ArrayAdapter.createFromResource(this.mContext,
                    R.array.string_array_alert_units_complex, android.R.layout.simple_spinner_item);
        }
        else
        {
            adapter = ArrayAdapter.createFromResource(this.mContext,
                    R.array.string_array_alert_units_simple, android.R.layout.simple_spinner_item);
            ((ViewInterface) findViewById(R.id.deftime)).setComponentText(this.mPrefs
                    .getDefaultTime());
        }
        // One adapter is shared by all three unit spinners, so they always offer the same unit
        // set.
        adapter.setDropDownViewResource(R.layout.simple_spinner_item_with_padding);
        ((Spinner) findViewById(R.id.a1unit)).setAdapter(adapter);
        ((Spinner) findViewById(R.id.a2unit)).setAdapter(adapter);
        ((Spinner) findViewById(R.id.a3unit)).setAdapter(adapter);

        adapter2 = ArrayAdapter.createFromResource(this.mContext,
                R.array.string_array_alert_juxtaposition, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(R.layout.simple_spinner_item_with_padding);
        ((Spinner) findViewById(R.id.a1position)).setAdapter(adapter2);
        ((Spinner) findViewById(R.id.a2position)).setAdapter(adapter2);
        ((Spinner) findViewById(R.id.a3position)).setAdapter(adapter2);

        if (!this.mHasTimes)
        {
            ((ViewInterface) findViewById(R.id.deftime)).setComponentText(this.mPrefs
                    .getDefaultTime());
        }

        // An enabled alert's stored offset in seconds is split back into its three controls.
        // getJuxtapositionValue picks the before/after position. getLargestUnitValue gives the
        // unit position when its last argument is false and the amount when it is true. mHasTimes
        // is passed so the unit position fits the adapter chosen above. The second and third
        // alerts below repeat this for their own controls.
        if (this.mPrefs.getFirstAlertEnabled())
        {
            CheckBox checkbox = (CheckBox) findViewById(R.id.togglealert1);
            checkbox.setChecked(true);
            findViewById(R.id.alert1config).setVisibility(View.VISIBLE);

            Long secs = this.mPrefs.getFirstAlertInSecs();

            ((Spinner) findViewById(R.id.a1position)).setSelection(CustomAlertPrefs
                    .getJuxtapositionValue(secs));
            ((Spinner) findViewById(R.id.a1unit)).setSelection(CustomAlertPrefs.getLargestUnitValue(secs, this.mHasTimes, false));
            ((EditText) findViewById(R.id.a1amount)).setText(String.valueOf(CustomAlertPrefs.getLargestUnitValue(secs, this.mHasTimes, true)));
        }
        else
        {
            // While a row stays unchecked, Apply saves that alert as disabled whatever its amount
            // and unit hold.
            findViewById(R.id.alert1config).setVisibility(View.GONE);
        }

        if (this.mPrefs.getSecondAlertEnabled())
        {
            CheckBox checkbox = (CheckBox) findViewById(R.id.togglealert2);
            checkbox.setChecked(true);
            findViewById(R.id.alert2config).setVisibility(View.VISIBLE);

            Long secs = this.mPrefs.getSecondAlertInSecs();
            ((Spinner) findViewById(R.id.a2position)).setSelection(CustomAlertPrefs
                    .getJuxtapositionValue(secs));
            ((Spinner) findViewById(R.id.a2unit)).setSelection(CustomAlertPrefs.getLargestUnitValue(secs, this.mHasTimes, false));
            ((EditText) findViewById(R.id.a2amount)).setText(String.valueOf(CustomAlertPrefs.getLargestUnitValue(secs, this.mHasTimes, true)));
        }
        else
        {
            findViewById(R.id.alert2config).setVisibility(View.GONE);
        }

        if (this.mPrefs.getThirdAlertEnabled())
        {
            CheckBox checkbox = (CheckBox) findViewById(R.id.togglealert3);
            checkbox.setChecked(true);
            findViewById(R.id.alert3config).setVisibility(View.VISIBLE);

            Long secs = this.mPrefs.getThirdAlertInSecs();
            ((Spinner) findViewById(R.id.a3position)).setSelection(CustomAlertPrefs
                    .getJuxtapositionValue(secs));
            ((Spinner) findViewById(R.id.a3unit)).setSelection(CustomAlertPrefs.getLargestUnitValue(secs, this.mHasTimes, false));
            ((EditText) findViewById(R.id.a3amount)).setText(String.valueOf(CustomAlertPrefs.getLargestUnitValue(secs, this.mHasTimes, true)));
        }
        else
        {
            findViewById(R.id.alert3config).setVisibility(View.GONE);
        }

        // Unchecking the master box also unchecks all three toggles and hides their rows, so the
        // next Apply saves every alert as disabled with offset 0 unless a toggle is switched back
        // on. setChecked does not fire the toggles' click listeners, which is why the rows are
        // hidden here explicitly.
        findViewById(R.id.alertcheck).setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked())
                {
                    findViewById(R.id.alertprefscontainer).setVisibility(View.VISIBLE);
                    ((CheckBox) findViewById(R.id.alertcheck)).setChecked(true);
                }
                else
                {
                    findViewById(R.id.alertprefscontainer).setVisibility(View.GONE);
                    ((CheckBox) findViewById(R.id.togglealert1)).setChecked(false);
                    findViewById(R.id.alert1config).setVisibility(View.GONE);
                    ((CheckBox) findViewById(R.id.togglealert2)).setChecked(false);
                    findViewById(R.id.alert2config).setVisibility(View.GONE);
                    ((CheckBox) findViewById(R.id.togglealert3)).setChecked(false);
                    findViewById(R.id.alert3config).setVisibility(View.GONE);
                }
            }
        });

        // Tapping the label forwards to the master checkbox; performClick both flips its state and
        // runs the listener above.
        findViewById(R.id.malerts).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ((CheckBox) findViewById(R.id.alertcheck)).performClick();
            }
        });

        final Pickers quickPicker = new Pickers(this.mContext);
        // Holds the same reference as AlertPrefsDialog.this; the Apply handler uses it to dismiss.
        final AlertPrefsDialog thisDialog = this;

        // Time picker for the simple mode...
        ((ViewInterface) findViewById(R.id.deftime))
                .setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        quickPicker.showTimePickerOnView(v);
                    }
                });

        // Each toggle only shows or hides its row; the alert's values are read and saved on Apply,
        // not here. The ClassCastException guard covers a view that is not a CheckBox.
        findViewById(R.id.togglealert1).setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                try
                {
                    if (((CheckBox) v).isChecked())
                    {
                        findViewById(R.id.alert1config).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        findViewById(R.id.alert1config).setVisibility(View.GONE);
                    }
                }
                catch (ClassCastException e)
                {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.togglealert2).setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                try
                {
                    if (((CheckBox) v).isChecked())
                    {
                        findViewById(R.id.alert2config).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        findViewById(R.id.alert2config).setVisibility(View.GONE);
                    }
                }
                catch (ClassCastException e)
                {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.togglealert3).setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                try
                {
                    if (((CheckBox) v).isChecked())
                    {
                        findViewById(R.id.alert3config).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        findViewById(R.id.alert3config).setVisibility(View.GONE);
                    }
                }
                catch (ClassCastException e)
                {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.applybtn).setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {

                // Validation must run before conversion. Any checked alert whose amount fails
                // isValidAmount is switched off first, so the Long.parseLong calls below only see
                // text that parsed as a nonzero int.
                String test = ((EditText) findViewById(R.id.a1amount)).getText().toString();
                Long a1offset;
                Long a2offset;
                Long a3offset;
                Long deftimeoffset;

                // verify that the first offsets are set properly
                if (!isValidAmount(test)
                        && ((CheckBox) findViewById(R.id.togglealert1)).isChecked())
                {
                    // performClick flips the checkbox to unchecked and runs its listener, hiding
                    // the row. For example, an amount of "0" or an empty field turns the first
                    // alert off instead of saving a zero offset.
                    findViewById(R.id.togglealert1).performClick();
                }
                test = ((EditText) findViewById(R.id.a2amount)).getText().toString();
                if (!isValidAmount(test)
                        && ((CheckBox) findViewById(R.id.togglealert2)).isChecked())
                {
                    findViewById(R.id.togglealert2).performClick();
                }
                test = ((EditText) findViewById(R.id.a3amount)).getText().toString();
                if (!isValidAmount(test)
                        && ((CheckBox) findViewById(R.id.togglealert3)).isChecked())
                {
                    findViewById(R.id.togglealert3).performClick();
                }

                // if the first alert is enabled, set the seconds (offset) from
                // the prefs
                // if not, set the offset. To 0 (off)
                if (((CheckBox) findViewById(R.id.togglealert1)).isChecked())
                {
                    // fieldsToTime gets the amount plus the displayed unit and before/after labels
                    // as strings. The result depends on the text of the string-array resources,
                    // not on spinner positions.
                    a1offset = CustomAlertPrefs
                            .fieldsToTime(Long.parseLong(((EditText) findViewById(R.id.a1amount))
                                    .getText().toString()),
                                    ((Spinner) findViewById(R.id.a1unit)).getSelectedItem()
                                            .toString(),
                                    ((Spinner) findViewById(R.id.a1position)).getSelectedItem()
                                            .toString());
                    AlertPrefsDialog.this.mPrefs.setFirstAlertEnabled(true);
                    AlertPrefsDialog.this.mPrefs.setFirstAlertInSecs(a1offset);
                }
                else
                {
                    AlertPrefsDialog.this.mPrefs.setFirstAlertEnabled(false);
                    AlertPrefsDialog.this.mPrefs.setFirstAlertInSecs(new Long(0));
                }

                if (((CheckBox) findViewById(R.id.togglealert2)).isChecked())
                {
                    a2offset = CustomAlertPrefs
                            .fieldsToTime(Long.parseLong(((EditText) findViewById(R.id.a2amount))
                                    .getText().toString()),
                                    ((Spinner) findViewById(R.id.a2unit)).getSelectedItem()
                                            .toString(),
                                    ((Spinner) findViewById(R.id.a2position)).getSelectedItem()
                                            .toString());
                    AlertPrefsDialog.this.mPrefs.setSecondAlertEnabled(true);
                    AlertPrefsDialog.this.mPrefs.setSecondAlertInSecs(a2offset);
                }
                else
                {
                    AlertPrefsDialog.this.mPrefs.setSecondAlertEnabled(false);
                    AlertPrefsDialog.this.mPrefs.setSecondAlertInSecs(new Long(0));
                }

                if (((CheckBox) findViewById(R.id.togglealert3)).isChecked())
                {
                    a3offset = CustomAlertPrefs
                            .fieldsToTime(Long.parseLong(((EditText) findViewById(R.id.a3amount))
                                    .getText().toString()),
                                    ((Spinner) findViewById(R.id.a3unit)).getSelectedItem()
                                            .toString(),
                                    ((Spinner) findViewById(R.id.a3position)).getSelectedItem()
                                            .toString());
                    AlertPrefsDialog.this.mPrefs.setThirdAlertEnabled(true);
                    AlertPrefsDialog.this.mPrefs.setThirdAlertInSecs(a3offset);

                }
                else
                {
                    AlertPrefsDialog.this.mPrefs.setThirdAlertEnabled(false);
                    AlertPrefsDialog.this.mPrefs.setThirdAlertInSecs(new Long(0));
                }

                // save the default time for simple mode
                if (!mHasTimes)
                {
                    // The raw text is stored as shown, and is separately converted to seconds
                    // after midnight below.
                    AlertPrefsDialog.this.mPrefs
                            .setDefaultTime(((ViewInterface) findViewById(R.id.deftime))
                                    .getComponentText());

                    SimpleDateFormat formatter = null;
                    deftimeoffset = Long.valueOf(0);
                    String tmp = ((ViewInterface) findViewById(R.id.deftime)).getComponentText();
                    // Each format in DateFormatter.TIME_FORMATS is tried in order with the device
                    // locale, and the first that parses wins. If none parses, the offset stays 0.
                    for (final String format : DateFormatter.TIME_FORMATS)
                    {
                        formatter = new SimpleDateFormat(format, Locale.getDefault());
                        try
                        {
                            Date date = formatter.parse(tmp);

                            // Worked example: 14:30:15 gives 14*3600 + 30*60 + 15 = 52215 seconds.
                            // Only hour, minute and second are used, so any date part of the parse
                            // is ignored.
                            int hours = 0, mins = 0, secs = 0, result = 0;
                            hours = date.getHours() * 60 * 60;
                            mins = date.getMinutes() * 60;
                            secs = date.getSeconds();

                            result = hours + mins + secs;
                            deftimeoffset = Long.valueOf(result);
                            break;
                        }
                        catch (ParseException e)
                        {
                        }
                    }
                    AlertPrefsDialog.this.mPrefs.setDefaultTimeOffset(deftimeoffset);
                }

                // Stored with the offsets, recording whether they were built from the complex or
                // the simple unit set.
                AlertPrefsDialog.this.mPrefs.setHasTimes(mHasTimes);
                Log.d(TAG, "onClick Apply: isAutoAlert="+mPrefs.isAutoAlert());
                // isAutoAlert is read from the prefs, not set by this dialog, and picks which
                // CustomAlertNotifyService scheduler runs with the values just saved.
                if (mPrefs.isAutoAlert())
                {
                    CustomAlertNotifyService.scheduleAutoAlerts(AlertPrefsDialog.this.mContext,
                            AlertPrefsDialog.this.mMboid, mIsFlexModule);
                }
                else
                {
                    CustomAlertNotifyService.scheduleManualAlerts(AlertPrefsDialog.this.mContext,
                            AlertPrefsDialog.this.mMboid, mIsFlexModule);
                }

                ((SmartModuleActivity) AlertPrefsDialog.this.mContext)
                        .supportInvalidateOptionsMenu();

                // Dismissal comes last, after saving, scheduling and the options-menu refresh. The
                // cast above requires the context to be a SmartModuleActivity.
                thisDialog.dismiss();

            }
        });
    }
}
