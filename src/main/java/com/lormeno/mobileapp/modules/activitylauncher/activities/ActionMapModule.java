/*
 * Opens a map or navigation app from the first usable input in the bundle, checked in order: a
 * MAP_URI query, a FULL_ADDRESS with optional LATITUDE and LONGITUDE, or a latitude and longitude
 * pair on its own. MAP_URI becomes a geo search URI, FULL_ADDRESS a google.navigation URI, and
 * coordinates alone a maps.google.com directions URL. With none of these, the configured location
 * is used through the no-arg overload.
 */
package com.lormeno.mobileapp.modules.activitylauncher.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lormeno.mobileapp.modules.activitylauncher.SmartModuleActivityLauncherBase;

import java.util.Locale;

public class ActionMapModule extends SmartModuleActivityLauncherBase {

    public static final String MAP_URI = "mapURI";
    /**
     * Length of the "geo:" prefix that is stripped before the rest is reused as a search query.
     */
    private static final int END_INDEX_FOR_GEO = 4;


    public static final String FULL_ADDRESS = "FullAddress";
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";


    @Override
    protected void activityReturnedData(Intent data) {
        // No data to handle
    }

    @Override
    protected void doActivity() {
        String location = this.mModuleConfigData.location;
        Bundle bundle = new Bundle();
        bundle.putString( MAP_URI, location );
        doActivity( bundle );
    }


    @Override
    protected void doActivity(Bundle data) {

        if (data.getString( MAP_URI ) != null) {
            String mapUri = data.getString( MAP_URI ).trim();

            int geoIndex = mapUri.indexOf( "geo:" );
            // Only a leading prefix is removed: "geo:Paris" becomes "Paris", then
            // "geo:0,0?q=Paris", while a "geo:" found later in the string is kept.
            if (geoIndex == 0) {
                mapUri = mapUri.substring( END_INDEX_FOR_GEO );
            }

            // With 0,0 as the point and a q parameter, the map app shows the query result rather
            // than that point; unlike the navigation branch, the query is not encoded.
            Uri uri = Uri.parse( "geo:0,0?q=" + mapUri );

            Intent intent = new Intent( Intent.ACTION_VIEW );
            intent.setData( uri );
            startActivityForResult( intent, DEFAULT_RESULT_CODE );
        }
        else if (data.getString( FULL_ADDRESS ) != null || (data.getString( LATITUDE ) != null && data.getString( LONGITUDE ) != null)) {
            // Navigation is used whenever FULL_ADDRESS is present, with the address as the label
            // after the coordinates when both are given, or as the query on its own otherwise.
            if (data.getString( FULL_ADDRESS ) != null) {
                // With latitude "1.5", longitude "2.5" and address "Main St", the target is
                // "1.5,2.5(Main%20St)"; with the address alone it is "Main%20St".
                String target = (data.getString( LATITUDE ) != null && data.getString( LONGITUDE ) != null)
                        ? data.getString( LATITUDE ) + "," + data.getString( LONGITUDE )
                                + "(" + Uri.encode( data.getString( FULL_ADDRESS ) ) + ")"
                        : Uri.encode( data.getString( FULL_ADDRESS ) );
                Uri uri = Uri.parse( "google.navigation:"
                        + "q=" + target );

                Intent intent = new Intent( Intent.ACTION_VIEW );
                intent.setData( uri );
                startActivityForResult( intent, DEFAULT_RESULT_CODE );
            }
            else {
                Uri uri = Uri.parse( String.format( Locale.ENGLISH, "http://maps.google.com/maps?daddr=%s,%s", data.getString( LATITUDE ), data.getString( LONGITUDE ) ) );

                Intent intent = new Intent( android.content.Intent.ACTION_VIEW, uri );
                startActivityForResult( intent, DEFAULT_RESULT_CODE );
            }
        }
        else {
            // No usable location given; fall back to the configured location.
            doActivity();
        }

    }
}
