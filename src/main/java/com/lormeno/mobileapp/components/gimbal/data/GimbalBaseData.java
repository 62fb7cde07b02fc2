/*
 * Holds a name and identifier shared by the data subclasses, and formats them as a one-line log
 * message tagged with a category.
 */
package com.lormeno.mobileapp.components.gimbal.data;

public class GimbalBaseData
{
    public String mName;
    public String mId;

    public GimbalBaseData(String name, String id)
    {
        mName = name;
        mId = id;
    }

    public String getLogMsg(String category)
    {
        return String.format("[%s] Name=%s, Id=%s",category, mName, mId);
    }
}
