/*
 * Pins down the conversions behind the custom alert dialog and the formatting of alert messages in
 * CustomAlertPrefs. An offset is a signed number of seconds relative to the event: negative is
 * before it and positive is after it.
 */
package com.lormeno.mobileapp.components.customeralerts;

import com.lormeno.mobileapp.config_json.ConfigJsonCustomAlertData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the alert dialog and the alert messages rest on. */
@RunWith(RobolectricTestRunner.class)
public class CustomAlertPrefsTest
{
    @Test
    public void theDialogsFieldsTurnIntoSecondsAndBackIntoTheLargestWholeUnit()
    {
        // Two hours before is -2 × 3600 = -7200, and three weeks after is 3 × 7 × 86400 = 1814400.
        assertEquals(-7200L, (long) CustomAlertPrefs.fieldsToTime(2L, "Hours", "Before"));
        assertEquals(1814400L, (long) CustomAlertPrefs.fieldsToTime(3L, "Weeks", "After"));
        // with times: minutes, hours, days, weeks; without: days, weeks
        assertEquals(AlertPrefsDialog.UNIT_VALUE_COMPLEX_HOURS, CustomAlertPrefs.getLargestUnitValue(-7200L, true, false));
        // With the last flag true, the result is the count in the largest whole unit instead of
        // that unit's value: 7200 seconds is 2 hours, and 1814400 seconds is 3 weeks.
        assertEquals(2, CustomAlertPrefs.getLargestUnitValue(-7200L, true, true));
        assertEquals(AlertPrefsDialog.UNIT_VALUE_SIMPLE_WEEKS, CustomAlertPrefs.getLargestUnitValue(1814400L, false, false));
        assertEquals(3, CustomAlertPrefs.getLargestUnitValue(1814400L, false, true));
        // The sign alone picks the juxtaposition, so a negative offset means before.
        assertEquals(AlertPrefsDialog.JUXTAPOSITION_VALUE_BEFORE, CustomAlertPrefs.getJuxtapositionValue(-7200L));
    }

    @Test
    public void theMessageTemplateGetsTheEventItsDateAndTheTimeBetween() throws Exception
    {
        CustomAlertPrefs prefs = new CustomAlertPrefs(RuntimeEnvironment.getApplication(), "rules", new ConfigJsonCustomAlertData(new JSONObject(
                "{\"dateTimeField\":\"when\",\"eventNameField\":\"name\",\"messageBefore\":\"[name] in [RelativeTime] ([when])\",\"messageAfter\":\"[name] began [RelativeTime] ago\"}"), false));
        // 788400 + 60 seconds is 9 days (777600), 3 hours (10800) and 1 minute, shown as 1 week 2
        // days 3 hours 1 minute. The negative sign selects messageBefore.
        assertEquals("Fair in 1 week 2 days 3 hours 1 minute (June 15)", prefs.getFormattedMessage("Fair", "June 15", -(788400L + 60)));
        // 3600 is positive, so messageAfter is used, and it reads as 1 hour.
        assertEquals("Fair began 1 hour ago", prefs.getFormattedMessage("Fair", "June 15", 3600L));
        // An offset of zero gives no message.
        assertNull(prefs.getFormattedMessage("Fair", "June 15", 0L));
    }
}
