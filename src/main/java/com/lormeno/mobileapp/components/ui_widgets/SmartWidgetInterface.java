package com.lormeno.mobileapp.components.ui_widgets;

/**
 * A bar of the module activity (toolbar, bottom nav) that can be shown, hidden and measured.
 */
public interface SmartWidgetInterface {

    void show();

    void hide();

    boolean isShown();

    int getHeight();
}
