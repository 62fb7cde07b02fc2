/*
 * Captures the status code, method, message and the Cache-Control, Date and ETag headers from a
 * connection. bodyText starts empty and the request class fills it in. If reading the connection
 * throws, the error is logged and any field not yet read keeps its default of null or 0.
 */
package com.lormeno.mobileapp.components.httpRequest;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;

public class MSHttpResponse
{
    private static final String ResponseHdr_CacheCtl= "Cache-Control";
    private static final String ResponseHdr_Date    = "Date";
    private static final String ResponseHdr_ETag    = "ETag";

    public String bodyText;

    public String method;

    public int respCode;

    public String respMsg;

    public String hdrCacheCtl;

    public String hdrDate;

    public String hdrEtag;

    public MSHttpResponse(HttpURLConnection conn)
    {
        try
        {
            setValues(conn);
        }
        catch (IOException e)
        {DebugLog.ex(e);}
    }

    /**
     * Copy constructor; a null source leaves every field at its default.
     */
    public MSHttpResponse(MSHttpResponse rhs)
    {
        if (rhs != null)
        {
            method = rhs.method;
            respCode = rhs.respCode;
            respMsg = rhs.respMsg;
            hdrCacheCtl = rhs.hdrCacheCtl;
            hdrDate = rhs.hdrDate;
            hdrEtag = rhs.hdrEtag;
            bodyText = rhs.bodyText;
        }
    }

    public void setValues(HttpURLConnection conn) throws IOException
    {
        method = conn.getRequestMethod();
        respCode = conn.getResponseCode();
        respMsg = conn.getResponseMessage();
        hdrCacheCtl = conn.getHeaderField(ResponseHdr_CacheCtl);
        hdrDate = conn.getHeaderField(ResponseHdr_Date);
        hdrEtag = conn.getHeaderField(ResponseHdr_ETag);
        // Empty rather than null, so replies other than 200 still carry a body string.
        bodyText = "";
    }

    @Override
    public String toString()
    {
        return "MSHttpResponse{" +
               "bodyText='" + bodyText + '\'' +
               ", method='" + method + '\'' +
               ", respCode=" + respCode +
               ", respMsg='" + respMsg + '\'' +
               ", hdrCacheCtl='" + hdrCacheCtl + '\'' +
               ", hdrDate='" + hdrDate + '\'' +
               ", hdrEtag='" + hdrEtag + '\'' +
               '}';
    }


}
