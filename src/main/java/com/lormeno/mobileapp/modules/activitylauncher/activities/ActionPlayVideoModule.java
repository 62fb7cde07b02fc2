package com.lormeno.mobileapp.modules.activitylauncher.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lormeno.mobileapp.modules.activitylauncher.SmartModuleActivityLauncherBase;

public class ActionPlayVideoModule extends SmartModuleActivityLauncherBase {
    private static final String TAG         = "ActionPlayVideoModule";
    public static final String  VIDEO_URI   = "videoURI";

    @Override
    protected void activityReturnedData(Intent data) {
        // No data to handle
    }

    @Override
    protected void doActivity(Bundle data) {
        String videoUri   = data.getString( VIDEO_URI ).trim();

        Intent intent = new Intent( Intent.ACTION_VIEW );
        // The suffix test ignores case and has no dot, so "clip.MP4" and ".../getmp4" both match,
        // while "clip.mp4?x=1" does not.
        if (   videoUri.toLowerCase().endsWith( "mp4" ) 
                || videoUri.toLowerCase().endsWith( "m4v" )
                || videoUri.toLowerCase().endsWith( "mov" )
                || videoUri.toLowerCase().endsWith( "avi" )
                || videoUri.toLowerCase().endsWith( "flv" )
                || videoUri.toLowerCase().endsWith( "wmv" )
                || videoUri.toLowerCase().endsWith( "mkv" )
                || videoUri.toLowerCase().endsWith( "mpg" )
                || videoUri.toLowerCase().endsWith( "mpeg" )) 
        {
            intent.setDataAndType( Uri.parse( videoUri ), "video/*" );
        }
        else {
            // With no type set, handlers are resolved from the URI alone.
            intent.setData( Uri.parse( videoUri ) );
        }
        
        startActivityForResult( intent, DEFAULT_RESULT_CODE );
    }
    
}
