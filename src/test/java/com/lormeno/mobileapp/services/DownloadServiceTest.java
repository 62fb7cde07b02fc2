/*
 * Checks that DownloadService reports a failure when nothing answers at the download URL. The test
 * listens on the local broadcast action built from DOWNLOAD_FILE and the id. It then runs the
 * service's job directly with an intent that carries the id, the URL and the file name. Next it
 * idles the main looper so that the queued broadcast is delivered, and reads SERVICE_RESULT from
 * the first answer it got.
 */
package com.lormeno.mobileapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest
{
    @Test
    public void aDownloadThatGetsNoConnectionIsReportedAsFailed()
    {
        Context app = RuntimeEnvironment.getApplication();
        final List<Intent> answers = new ArrayList<>();
        // The action ends with the same id that the intent carries, so only this download's
        // answers arrive.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                answers.add(intent);
            }
        }, new IntentFilter(DownloadService.DOWNLOAD_FILE + "5005"));
        // No server answers at the applet's URL.
        Intent download = new Intent(app, DownloadService.class).putExtra("service_extra1", "5005")
                .putExtra("service_extra2", "http://127.0.0.1:8765/applets/5005.zip").putExtra("service_data", "applet_5005.zip");

        // The job is called on the test thread; create only sets the service up.
        Robolectric.buildService(DownloadService.class, download).create().get().doIntentServiceJob(download);
        // LocalBroadcastManager delivers through the main looper, so it must idle before answers
        // holds anything.
        shadowOf(Looper.getMainLooper()).idle();

        // If no broadcast arrived, get(0) throws and the test fails.
        assertEquals(DownloadService.FAILURE, answers.get(0).getStringExtra(DownloadService.SERVICE_RESULT));
    }
}
