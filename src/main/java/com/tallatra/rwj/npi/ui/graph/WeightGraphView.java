/*
 * A GraphView whose grid label renderer is swapped, after the base setup, for a
 * WeightGridLabelRenderer written into GraphView's private field by reflection.
 */
package com.tallatra.rwj.npi.ui.graph;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.jjoe64.graphview.GraphView;

public class WeightGraphView extends GraphView {
    public WeightGraphView(Context context) {
        super(context);
        init();
    }

    public WeightGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeightGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void init() {
        super.init();

        // Runs after super.init(); the field is declared on GraphView, so that class is passed
        // instead of this one.
        GraphUtilities.setPrivateField("mGridLabelRenderer", new WeightGridLabelRenderer(this), GraphView.class, this);

        Log.w("TEST", toString());
    }

}
