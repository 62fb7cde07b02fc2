/*
 * Component that shows a single record. newInstance creates it with an empty argument Bundle, and
 * bindData keeps the delivered ComponentData and pushes its JSON object mapping into the canvas
 * view. Data that is missing or not loaded goes to dataLoadError instead. DataLoader unwraps
 * element 0 of an array for detail views, so dataObject is expected to be an object mapping, and
 * any other type leaves the canvas unchanged. clear and reset do nothing.
 */
package com.lormeno.mobileapp.components.framework;

import android.os.Bundle;

import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class DetailComponent extends BaseComponent {

    /**
     * Creates a new instance of the <code>Component</code> class.
     *
     * @return the <code>Component</code> object
     */
    public static Component newInstance() {
        DebugLog.method(7);

        Bundle args = new Bundle();
        DebugLog.d(args);

        Component c = new DetailComponent();
        c.setArguments(args);
        return c;
    }

    @Override
    protected void bindData(ComponentData data) {
        DebugLog.method(7, data);
        // The data is kept even when loading failed, so the component always holds the latest
        // result.
        mComponentData = data;
        // Bind the values only when the data was loaded
        if (ComponentUtilities.isSuccessfulTransaction(mComponentData)) {
            Object responseJsonData = mComponentData.dataObject;
            if (responseJsonData instanceof RESTHttpResponseFromJsonObject) {
                // Cast into a json obj
                mItemMapper = (RESTHttpResponseFromJsonObject) responseJsonData;
                DebugLog.d(mItemMapper);
                CanvasViewInterface canvasView = mCanvasView;
                // Values are set only when a canvas view exists; the mapping is still kept in
                // mItemMapper when there is none.
                if (canvasView != null && mItemMapper != null) {
                    canvasView.setValues(mItemMapper);
                }
            }
        } else {
            dataLoadError();
        }
    }

    @Override
    public void clear() {
        // Currently unused
    }

    @Override
    public void reset() {

    }
}
