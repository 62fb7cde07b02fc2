/*
 * Part of the stand-in for the Google Maps SDK (see SupportMapFragment): the map's view. There are
 * no tiles; it shows a plain background with a pin and the title for each marker, placed where the
 * camera puts them, and passes a user's taps to the map as the SDK does: a tap on a pin is a
 * marker click (its info window with title and snippet opens unless the app consumed the click), a
 * tap on the info window an info-window click, any other tap a map click.
 */
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

final class MapSurface extends FrameLayout {
    private final GoogleMap mMap;
    private Marker mInfoWindowMarker;
    private float mTouchX;
    private float mTouchY;

    @SuppressLint("ClickableViewAccessibility")
    MapSurface(Context context, GoogleMap map) {
        super(context);
        mMap = map;
        setBackgroundColor(Color.rgb(0xE3, 0xEE, 0xD9));
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTouchX = event.getX();
                mTouchY = event.getY();
                return false;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInfoWindowMarker = null;
                mMap.performMapClick(mMap.fromScreen(mTouchX, mTouchY, getWidth(), getHeight()));
                refresh();
            }
        });
        map.setSurface(this);
    }

    /** Like the SDK's map view, it takes all the room its parent offers. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMap.onSizeChanged(w, h);
    }

    /** Places the pins (and the open info window) for the map's markers and camera. */
    void refresh() {
        removeAllViews();
        for (final Marker marker : mMap.getMarkers()) {
            TextView pin = label("\u25CF " + (marker.getTitle() != null ? marker.getTitle() : ""), Color.rgb(0xC6, 0x28, 0x28));
            pin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInfoWindowMarker = mMap.performMarkerClick(marker) ? null : marker;
                    refresh();
                }
            });
            place(pin, marker.getPosition(), 0);
        }
        final Marker shown = mInfoWindowMarker;
        if (shown != null && mMap.getMarkers().contains(shown)) {
            TextView window = label(shown.getTitle() + (shown.getSnippet() != null ? "\n" + shown.getSnippet() : ""), Color.BLACK);
            window.setContentDescription(shown.getTitle());
            window.setBackgroundColor(Color.WHITE);
            window.setPadding(12, 8, 12, 8);
            window.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMap.performInfoWindowClick(shown);
                }
            });
            place(window, shown.getPosition(), -1);
        }
    }

    private TextView label(String text, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(12);
        return view;
    }

    /** Puts the view's left edge at the point; an info window (above = -1) sits above the point. */
    private void place(TextView view, LatLng position, int above) {
        float[] xy = mMap.toScreen(position, getWidth(), getHeight());
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) xy[0] - view.getMeasuredHeight() / 4;
        params.topMargin = (int) xy[1] - view.getMeasuredHeight() / 2 + above * view.getMeasuredHeight();
        addView(view, params);
    }
}
