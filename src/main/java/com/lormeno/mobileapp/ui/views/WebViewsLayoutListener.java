package com.lormeno.mobileapp.ui.views;

import android.view.View;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.ui.canvas.BaseAbstractView;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The class that manages the layout vertical shift of {@link ViewComponent}s when one or more {@link WebViewComponent}s change
 * heights as their content loads.
 * <p/>
 * The management of the vertical displacements consist in shifting down the ViewComponents by the same vertical amount on the
 * WebViewComponent.
 * <pre>
 *     Let's assume:
 *     <ul>
 *         <li><b>webView1Delta</b> the vertical displacement for the webView1.</li>
 *         <li><b>webView1BottomY</b> the y-coordinate for the bottom of the webView1 before it gets loaded.</li>
 *         <li><b>view1TopY</b> the y-coordinate for the top of the ViewComponent referenced by a tag="view1".</li>
 *     </ul>
 *     when the Web content loads, the Web View will increase its height by webView1Delta pixels.
 *     If view1TopY is >= webView1BottomY, a vertical shift downward of webView1Delta pixels will be applied to view1.
 * </pre>
 */
public class WebViewsLayoutListener implements WebViewComponent.OnWebViewLayoutListener
{
    /**
     * Keyed by view tag. A null value marks a registered WebView whose content has not loaded yet,
     * and a non-null value holds its measured growth.
     */
    private Map<String, WebViewProperties> mWebViewsProperties = new HashMap<>();

    private BaseAbstractView mContainerLayout;

    // the top of each child view before any shift was applied to it
    private Map<View, Integer> mViewsOriginalTopPix = new HashMap<>();

    public WebViewsLayoutListener(BaseAbstractView provider)
    {
        mContainerLayout = provider;
    }

    @Override
    public void onWebViewHeightChange(String baseViewTag, int defaultHeight, int deltaInHeight, double defaultBottomYPosition)
    {
        DebugLog.method(7, baseViewTag, defaultHeight, deltaInHeight, defaultBottomYPosition);
        WebViewProperties wvdp = new WebViewProperties(baseViewTag, defaultHeight, deltaInHeight, defaultBottomYPosition);
        // This also adds tags that were never registered. A repeated call for the same tag
        // replaces the earlier measurement.
        mWebViewsProperties.put(baseViewTag, wvdp);

        // Layout is adjusted only once every registered WebView has reported. Until then, no view
        // is moved.
        if (allWebViewsLoaded())
        {
            resetLayout();
        }
    }

    /**
     * Registering a tag again resets it to not-loaded, and the count stays the same. A view with
     * an invalid tag is not tracked, but the current count is still returned.
     */
    public int registerView(ViewComponent view)
    {
        DebugLog.method(7, view);
        String viewTag = (String)view.getTag();

        if (AppUtility.isValidString(viewTag))
        {
            mWebViewsProperties.put(viewTag, null);
        }

        // return the number of registered views
        int count = mWebViewsProperties.size();
        DebugLog.d("count=" + count, "viewTag=" + viewTag);
        return count;
    }

    /**
     * Returns whether all the {@link WebViewComponent}s have been loaded.
     */
    private boolean allWebViewsLoaded()
    {
        DebugLog.method(5, mWebViewsProperties.entrySet().size());

        // An empty map counts as all loaded. It is never empty when called from
        // onWebViewHeightChange, which adds an entry first.
        boolean allLoaded = true;  // optimistic approach

        for (Map.Entry<String, WebViewProperties> entry : mWebViewsProperties.entrySet())
        {
            if (entry.getValue() == null)
            {
                allLoaded = false;
                break;
            }
        }

        DebugLog.method(6, allLoaded);
        return allLoaded;
    }

    private void resetLayout()
    {
        DebugLog.method(7);
        int count = mContainerLayout.getChildCount();
        DebugLog.d("count=" + count);

        for (int i = 0; i < count; i++)
        {
            View v = mContainerLayout.getChildAt(i);

            if (v instanceof ViewInterface)
            {
                String viewTag = (String)v.getTag();
                ViewInterface vi = (ViewInterface)v;
                String dataType = vi.getDataType();
                Integer originalTopPix = mViewsOriginalTopPix.get(v);
                if (originalTopPix == null)
                {
                    originalTopPix = v.getTop();
                    mViewsOriginalTopPix.put(v, originalTopPix);
                }
                int viewTopPix = originalTopPix;
                double viewTopPos = vi.getThemePositionY();

                DebugLog.d("> idx=" + (i + 1), "tag=" + viewTag, "type=" + dataType, "viewTopPos=" + viewTopPos, "shown=" + v.isShown());

                // shift the View down by the growth of the WebViews above it
                int shiftByPix = getVerticalShiftValue(viewTopPos, viewTag);
                int positionYPix = viewTopPix + shiftByPix;
                DebugLog.d(">> viewTopPix=" + viewTopPix, "shiftByPix=" + shiftByPix, "newTopPix=" + positionYPix);

                // Only growth moves views. A zero or negative total leaves the view's margins
                // untouched.
                if (shiftByPix > 0)
                {
                    // This assumes the container is a RelativeLayout. Other layout params would
                    // fail this cast.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)v.getLayoutParams();
                    if (lp != null)
                    {
                        // For example, viewTopPix 300 with a shift of 120 gives a topMargin of
                        // 420.
                        lp.topMargin = positionYPix;
                        v.setLayoutParams(lp);
                        v.invalidate();                        
                    }
                }
            }
        }
    }

    /**
     * Returns the total vertical amount in pixels by which the <i>target</i> view top coordinate should shift vertically.
     * As each loaded WebView height increases, the total shift grows.
     * @param targetViewTopY the top Y-coordinate property of the target view component on the layout screen
     * @param targetViewTag the tag property associated with the ViewComponent matching <i>targetViewTopY</i>
     * @return the amount in pixels by which all <i>target</i> views must shift downward as WebViews increase in heights.
     */
    private int getVerticalShiftValue(double targetViewTopY, String targetViewTag)
    {
        DebugLog.method(5, targetViewTopY, targetViewTag);
        int totalViewShiftInPix = 0;

        // Every value is non-null here, because this runs only after allWebViewsLoaded returned
        // true.
        for (Map.Entry<String, WebViewProperties> entry : mWebViewsProperties.entrySet())
        {
            WebViewProperties properties = entry.getValue();

            // identify any WebView whose bottom Y-position is above the target view's top Y-position and include
            // its Delta height as part of the total amount by which the target view must shift downward.
            double vpDelta = (properties.defaultBottomYPosition - targetViewTopY);
            DebugLog.d(">> defaultBottomYPosition=" + properties.defaultBottomYPosition, "positionY=" + targetViewTopY, "delta=" + vpDelta);

            // The 0.004 tolerance lets a view whose top touches a WebView's bottom still count as
            // below it. For example, bottom 0.250 and top 0.248 gives a delta of 0.002, which is
            // included. Top 0.200 gives 0.050, which is excluded. A WebView is not shifted by its
            // own growth, since its top lies above its bottom.
            if (vpDelta <= 0.004)
            {
                totalViewShiftInPix += properties.deltaInHeight;
                DebugLog.d(">>> deltaInHeight=" + properties.deltaInHeight, "shiftBy=" + totalViewShiftInPix);
            }
        }

        DebugLog.method(6, totalViewShiftInPix);

        return totalViewShiftInPix;
    }

    private class WebViewProperties
    {
        public String baseViewTag;
        public double defaultBottomYPosition;   // the bottom Y-coordinate of the origin placeholder rectangle
        public int defaultHeight;               // the height before it get loaded
        public int deltaInHeight;               // the increase in height once loaded

        public WebViewProperties(String viewTag, int defaultHeight, int deltaInHeight, double defaultBottomYPosition)
        {
            this.baseViewTag = viewTag;
            this.defaultHeight = defaultHeight;
            this.deltaInHeight = deltaInHeight;
            this.defaultBottomYPosition = defaultBottomYPosition;
        }

        @Override
        public String toString()
        {
            return "WebViewProperties{" + "baseViewTag=" + baseViewTag + ", defaultBottomYPosition=" + defaultBottomYPosition + ", defaultHeight=" + defaultHeight + ", deltaInHeight=" + deltaInHeight + '}';
        }
    }
}
