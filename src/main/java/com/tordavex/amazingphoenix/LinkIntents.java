package com.tordavex.amazingphoenix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds and starts the intents that hand links to other apps and to the app's own screens.
 */
public class LinkIntents
{
    /**
     * Throws ActivityNotFoundException when no app views the URL.
     */
    public static void openUrl(Context context, String url)
    {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * A message to the link's recipients under the given scheme, with the link's body=... as its
     * text.
     */
    public static Intent buildSmsIntent(Uri uri, String scheme)
    {
        String part = uri.getEncodedSchemeSpecificPart();
        int queryStart = part.indexOf('?');
        String recipients = queryStart < 0 ? part : part.substring(0, queryStart);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(scheme + ":" + recipients));
        if (queryStart >= 0) {
            for (String parameter : part.substring(queryStart + 1).split("&")) {
                if (parameter.startsWith("body=")) {
                    intent.putExtra("sms_body", Uri.decode(parameter.substring(5)));
                }
            }
        }
        return intent;
    }

    /**
     * andromo://ScreenName/page opens the listed screen of that simple name on the page. Returns
     * false when no screen matches or it fails to start.
     */
    public static boolean openAndromoUri(AndromoActivity activity, Uri uri)
    {
        for (String className : activity.getClassNames()) {
            String simpleName = className.substring(className.lastIndexOf('.') + 1);
            if (simpleName.equalsIgnoreCase(uri.getHost())) {
                Intent intent = new Intent().setClassName(activity, className);
                intent.putExtra(AndromoActivity.NAVIGATION_PAGE_EXTRA, uri.getPath());
                try {
                    activity.startActivity(intent);
                    return true;
                }
                catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }
}
