/*
 * Static helpers that sort the links a page opens by scheme or by the bundled-asset prefix, take a
 * phone number out of a tel link, and turn a link into readable text.
 */
package com.tordavex.amazingphoenix;

import android.net.Uri;

/**
 * Reads links that pages open.
 */
public class UriInspector
{
    private static final String ASSET_PREFIX = "file:///android_asset/";

    public static boolean isAndromoUri(Uri uri)
    {
        return "andromo".equals(uri.getScheme());
    }

    public static String getPhoneNumber(Uri uri)
    {
        String number = uri.getSchemeSpecificPart();
        return number.startsWith("//") ? number.substring(2) : number;
    }

    public static String describe(Uri uri)
    {
        return Uri.decode(uri.toString());
    }

    public static boolean shouldStayInWebView(Uri uri)
    {
        return uri.toString().startsWith(ASSET_PREFIX);
    }

    public static String formatForDisplay(String description)
    {
        return description.startsWith(ASSET_PREFIX) ? description.substring(ASSET_PREFIX.length()) : description;
    }
}
