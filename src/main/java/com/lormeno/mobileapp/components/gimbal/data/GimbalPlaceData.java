/*
 * Adds a place's attributes to the name and id base. The Place constructor passes its values to
 * the field-wise constructor, which GimbalCommData also calls directly.
 */
package com.lormeno.mobileapp.components.gimbal.data;

import com.ralrelix.android.Attributes;
import com.ralrelix.android.Place;

public class GimbalPlaceData extends GimbalBaseData
{
    public Attributes mAttributes;

    public GimbalPlaceData(String name, String id, Attributes attr)
    {
        super(name, id);
        mAttributes = attr;
    }

    public GimbalPlaceData(Place place)
    {
        this(place.getName(), place.getIdentifier(), place.getAttributes());
    }
}
