package com.tordavex.amazingphoenix;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the app's screens: sets the screen's layout, then lets the screen finish its setup.
 * Ads are an outside service that is not part of this project, so the ad members only say whether
 * ads would be allowed.
 */
public abstract class AndromoActivity extends Activity
{
    /**
     * Intent extra naming the bundled page, below the screen's asset folder, that a screen opens on.
     */
    public static final String NAVIGATION_PAGE_EXTRA = "com.tordavex.amazingphoenix.NAVIGATION_PAGE";

    /**
     * Decides whether an ad network may show ads; the network "none" means no ads.
     */
    public static class AdPolicy
    {
        public boolean isAllowed(Context context, String adNetwork)
        {
            return !"none".equals(adNetwork);
        }
    }

    protected abstract boolean isAdAllowedHere();

    public abstract String[] getClassNames();

    protected abstract String getArchiveTitle();

    protected abstract String getActivityTitle();

    protected abstract boolean isAdAllowed();

    protected abstract void setContentLayout();

    public void onAfterCreate()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentLayout();
        onAfterCreate();
    }

    protected void setActivityTitle(int titleId)
    {
        setTitle(titleId);
    }
}
