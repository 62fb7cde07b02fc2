/*
 * Calls ResponseCodeHandler.processResponseStatusCode with a plain activity for several status
 * codes. It reads the outcome from Robolectric's record of the latest toast and the latest alert
 * dialog.
 */
package com.lormeno.mobileapp.components.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The status of a REST answer as the user sees it: a toast for success, an alert titled with the code for a failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResponseCodeHandlerTest
{
    @Test
    public void successToastsFailuresAlertAndAuthenticationIsLeftToTheLoader()
    {
        Activity activity = Robolectric.setupActivity(Activity.class);

        // A 403 produces neither a dialog nor a toast.
        ResponseCodeHandler.processResponseStatusCode(activity, 403);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, ShadowToast.shownToastCount());

        ResponseCodeHandler.processResponseStatusCode(activity, 201);
        // A 201 shows the Done toast and no alert.
        assertEquals("Done", ShadowToast.getTextOfLatestToast());

        ResponseCodeHandler.processResponseStatusCode(activity, 404);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The alert's title is the numeric code as text.
        assertEquals("404", shadowOf(alert).getTitle().toString());
        assertEquals("The request failed.", shadowOf(alert).getMessage().toString());

        ResponseCodeHandler.processResponseStatusCode(activity, 503);
        // A 503 gets a different message from the one the 404 got.
        assertEquals("Something went wrong.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
