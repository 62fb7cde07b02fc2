/*
 * Reads and replaces private fields of library objects through reflection, so the graph subclasses
 * can reach state their base classes keep hidden. Both methods look the field up on the given
 * class, open access for the call and return the field's value, or null when an exception is
 * thrown.
 */
package com.tallatra.rwj.npi.ui.graph;

import android.util.Log;

import java.lang.reflect.Field;

public final class GraphUtilities {

    private GraphUtilities() {
        super();
    }

    /**
     * Read-only shortcut that also closes access again after reading.
     */
    public static Object readPrivateField(String sFieldName, Class clClass, Object oInstance) {
        return accessPrivateField(sFieldName, clClass, oInstance, true);
    }

    public static Object accessPrivateField(String sFieldName, Class clClass, Object oInstance,
                                            boolean bClose) {
        Object oValue = null;
        try {
            // getDeclaredField sees only fields declared on clClass itself, so callers pass the
            // declaring base class (for example GraphUtilities callers pass
            // GridLabelRenderer.class), not the runtime subclass.
            Field fields = clClass.getDeclaredField(sFieldName);
            fields.setAccessible(true);
            oValue = fields.get(oInstance);
            if (bClose) {
                fields.setAccessible(false);
            }
        } catch (Exception e) {
        }
        // Null means either a null field or a failed lookup; callers cannot tell them apart.
        return oValue;
    }

    /**
     * Returns the value held before the write; on failure it logs a warning and returns whatever
     * was read, or null.
     */
    public static Object setPrivateField(String sFieldName, Object oNewValue, Class clClass, Object oInstance) {
        Object oValue = null;
        try {
            Field fields = clClass.getDeclaredField(sFieldName);
            fields.setAccessible(true);
            oValue = fields.get(oInstance);
            fields.set(oInstance, oNewValue);
            fields.setAccessible(false);
        } catch (Exception e) {
            Log.w("TEST", e);
        }
        return oValue;
    }
}
