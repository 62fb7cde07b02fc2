/*
 * Holder for a push message's time, title, text and deep-link URL, with public fields set straight
 * from the constructor arguments.
 */
package com.lormeno.mobileapp.components.gimbal.data;

public class GimbalPushInfo
{
	public long        time;
	public String      title;
	public String      msg;
	public String      deepLinkUrl;
	

    public GimbalPushInfo(long _time, String _title, String _msg, String _url)
    {
        time        = _time;
        title       = _title;
        msg         = _msg;
        deepLinkUrl = _url;
    }
}
