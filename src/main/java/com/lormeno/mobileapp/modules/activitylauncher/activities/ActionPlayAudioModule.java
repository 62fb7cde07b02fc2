package com.lormeno.mobileapp.modules.activitylauncher.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lormeno.mobileapp.modules.activitylauncher.SmartModuleActivityLauncherBase;

public class ActionPlayAudioModule extends SmartModuleActivityLauncherBase {
    private static final String TAG             = "ActionPlayAudioModule";
    public static final String  AUDIO_URI       = "audioURI";

    @Override
    protected void activityReturnedData(Intent data) {
        // No data to handle
    }

    @Override
    protected void doActivity(Bundle data) {
        // Trimmed so that surrounding whitespace does not become part of the parsed URI.
        String audioUri   = data.getString( AUDIO_URI ).trim();

        Intent intent = new Intent( Intent.ACTION_VIEW );
        // setDataAndType is needed because setData and setType each clear the other.
        intent.setDataAndType( Uri.parse( audioUri ), "audio/*" );
        startActivityForResult( intent, DEFAULT_RESULT_CODE );
    }
    
}
