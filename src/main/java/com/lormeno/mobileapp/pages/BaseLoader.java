package com.lormeno.mobileapp.pages;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base of the page and component loaders. AsyncTaskLoader keeps only the application context, so
 * the activity that created the loader is kept here for the requests that need it.
 */
public abstract class BaseLoader extends AsyncTaskLoader<Object> {

    protected Context mSmartModuleActivity;

    public BaseLoader(Context context) {
        super(context);
        mSmartModuleActivity = context;
    }
}
