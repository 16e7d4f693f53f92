package com.tordavex.amazingphoenix;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * Puts links into the form that other apps take.
 */
public class UriRewriter
{
    private static final List<String> OPAQUE_SCHEMES = Arrays.asList("tel", "sms", "smsto", "mailto", "geo");

    public static Uri buildUri(String number, int unused)
    {
        return Uri.fromParts("tel", number, null);
    }

    /**
     * A "scheme://rest" link of tel, sms, smsto, mailto or geo becomes "scheme:rest"; other links
     * come back unchanged.
     */
    public static Uri rewrite(Uri uri, int unused)
    {
        String scheme = uri.getScheme();
        String url = uri.toString();
        if (OPAQUE_SCHEMES.contains(scheme) && url.startsWith(scheme + "://")) {
            return Uri.parse(scheme + ":" + url.substring(scheme.length() + 3));
        }
        return uri;
    }

    public static Uri rewriteForBrowser(Uri uri)
    {
        return uri.normalizeScheme();
    }
}
