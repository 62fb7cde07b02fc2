package com.lormeno.mobileapp.ui.utilities;

/**
 * Receives the URLs a web view component does not handle itself.
 */
public interface WebViewListener {

    void onOverrideUrlLoading(String url);
}
