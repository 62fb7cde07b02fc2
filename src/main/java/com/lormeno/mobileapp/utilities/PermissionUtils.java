/*
 * Checks location permissions and shows a long toast when a permission is missing; both methods
 * only read state and need a context.
 */
package com.lormeno.mobileapp.utilities;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.lormeno.mobileapp.R;

public class PermissionUtils {

    public static void toastPermissionNotGranted(Context ctx) {
        Toast.makeText(ctx,
                R.string.Permission_not_granted,
                Toast.LENGTH_LONG).show();
    }

    public static boolean isLocationPermissionsGranted(Context context) {

        int locResult1 = ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION);
        int locResult2 = ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION);

        // True only when both coarse and fine location are granted; either one alone gives false.
        return (locResult1 == PackageManager.PERMISSION_GRANTED
                && locResult2 == PackageManager.PERMISSION_GRANTED);
    }
}
