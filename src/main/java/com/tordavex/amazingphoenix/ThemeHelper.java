package com.tordavex.amazingphoenix;

import android.content.Context;

/**
 * Looks up the theme that the app's manifest gives.
 */
public class ThemeHelper
{
    public static int getThemeId(Context context)
    {
        return context.getApplicationInfo().theme;
    }
}
