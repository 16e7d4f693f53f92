/*
 * Runs the Html159034 screen under Robolectric through its lifecycle and through the WebView
 * callbacks it installs, checking what the WebView shadow records as loaded, gone back or
 * destroyed. Each test builds its own screen. START_PAGE and ABOUT_PAGE are the bundled pages the
 * assertions compare against, and LinkHandlingTest reuses ABOUT_PAGE. Client callbacks are called
 * directly on the clients the screen registered, so the order of calls in each test sets the order
 * of events the screen sees.
 */
package com.tordavex.amazingphoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Html159034Test
{
    /**
     * Page expected when the screen starts with no navigation extra and no saved state.
     */
    static final String START_PAGE = "file:///android_asset/Html159034/index.html";
    static final String ABOUT_PAGE = "file:///android_asset/Html159034/about.html";

    /**
     * Finds the WebView by R.id.webView1 and wraps it in its shadow, which records loads, history
     * and goBack calls.
     */
    static ShadowWebView webViewOf(Html159034 activity)
    {
        return shadowOf((WebView) activity.findViewById(R.id.webView1));
    }

    @Test
    public void startShowsTitleAndLoadsStartPageInsideTextureLayout()
    {
        // setupActivity creates, starts and resumes the screen, so its layout is set and its first
        // page is requested before the checks.
        Html159034 activity = Robolectric.setupActivity(Html159034.class);
        WebView webView = activity.findViewById(R.id.webView1);

        assertEquals("Amazing Phoenix", activity.getTitle().toString());
        // The WebView must be a direct child of MaxTextureSizeLinearLayout; the last test casts
        // getParent() the same way.
        assertTrue(webView.getParent() instanceof MaxTextureSizeLinearLayout);
        assertEquals(START_PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void navigationPageExtraOpensThatBundledPage()
    {
        // The key is the value of AndromoActivity.NAVIGATION_PAGE_EXTRA. The path "/about.html"
        // joined to the screen's asset folder gives ABOUT_PAGE.
        Intent intent = new Intent().putExtra("com.tordavex.amazingphoenix.NAVIGATION_PAGE", "/about.html");
        Html159034 activity = Robolectric.buildActivity(Html159034.class, intent).setup().get();

        assertEquals(ABOUT_PAGE, webViewOf(activity).getLastLoadedUrl());
    }

    @Test
    public void recreatedScreenRestoresWebViewStateInsteadOfStartPage()
    {
        ActivityController<Html159034> controller = Robolectric.buildActivity(Html159034.class).setup();
        // A history entry gives the WebView state to save. recreate() saves and restores it, so
        // the new screen must show ABOUT_PAGE rather than reload START_PAGE.
        webViewOf(controller.get()).pushEntryToHistory(ABOUT_PAGE);

        Html159034 recreated = controller.recreate().get();

        assertEquals(ABOUT_PAGE, webViewOf(recreated).getLastLoadedUrl());
    }

    @Test
    public void refreshShowsProgressWhileLoadingAndReloadsLastRealPageAfterError()
    {
        Html159034 activity = Robolectric.setupActivity(Html159034.class);
        ShadowWebView webView = webViewOf(activity);
        WebViewClient client = webView.getWebViewClient();
        MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);

        // A started load expands the refresh item's action view as a progress sign, and a finished
        // load collapses it again.
        client.onPageStarted(activity.webView, START_PAGE, null);
        assertTrue(refresh.isActionViewExpanded());
        client.onPageFinished(activity.webView, START_PAGE);
        assertFalse(refresh.isActionViewExpanded());

        // An error for the page being loaded replaces it with about:blank. The blank page then
        // starts as well, yet refresh must reload START_PAGE, the last page that was not the blank
        // one.
        client.onReceivedError(activity.webView, -2, "offline", START_PAGE);
        assertEquals("about:blank", webView.getLastLoadedUrl());
        client.onPageStarted(activity.webView, "about:blank", null);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(START_PAGE, webView.getLastLoadedUrl());
    }

    @Test
    public void backStepsThroughHistoryThenLeaves()
    {
        Html159034 activity = Robolectric.setupActivity(Html159034.class);
        // Two entries let the WebView go back exactly once.
        webViewOf(activity).pushEntryToHistory(START_PAGE);
        webViewOf(activity).pushEntryToHistory(ABOUT_PAGE);
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        // A full press is sent, key down then key up.
        activity.dispatchKeyEvent(down);
        activity.dispatchKeyEvent(up);
        assertEquals(1, webViewOf(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(down);
        activity.dispatchKeyEvent(up);
        // The goBack count stays at 1. With no earlier entry left, the second press finishes the
        // screen instead of going back.
        assertEquals(1, webViewOf(activity).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedMainPageShowsRetryDialogOnlyWhileResumed()
    {
        ActivityController<Html159034> controller = Robolectric.buildActivity(Html159034.class).setup();
        Html159034 activity = controller.get();
        ShadowWebView webView = webViewOf(activity);
        WebViewClient client = webView.getWebViewClient();
        // Marks START_PAGE as the page being loaded, so later errors can be matched against it.
        client.onPageStarted(activity.webView, START_PAGE, null);

        // An error for a URL other than the started page, here a stylesheet, shows no dialog and
        // leaves the page in place.
        client.onReceivedError(activity.webView, -2, "offline", "https://example.com/style.css");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(START_PAGE, webView.getLastLoadedUrl());

        // An error for the started page itself loads about:blank and raises a dialog titled "No
        // Internet connection" whose negative button reads "Cancel".
        client.onReceivedError(activity.webView, -2, "offline", START_PAGE);
        assertEquals("about:blank", webView.getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet connection", shadowOf(dialog).getTitle().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Dialog button clicks are delivered through the main looper, so it is idled before
        // checking that the retry reloaded START_PAGE.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(START_PAGE, webView.getLastLoadedUrl());

        // Clears the recorded dialog, so the null check below sees only what happens while the
        // screen is paused.
        ShadowAlertDialog.reset();
        controller.pause();
        client.onReceivedError(activity.webView, -2, "offline", START_PAGE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void geolocationRequestIsDeniedAtOnce()
    {
        Html159034 activity = Robolectric.setupActivity(Html159034.class);
        // The lambda can write only into an effectively final local, so an array holds the three
        // values the callback receives.
        final Object[] answer = new Object[3];
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> {
            answer[0] = origin;
            answer[1] = allow;
            answer[2] = retain;
        };

        webViewOf(activity).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", callback);

        assertEquals("https://example.com", answer[0]);
        // Both allow and retain are false. The request is refused, and the refusal is not kept for
        // later requests.
        assertEquals(false, answer[1]);
        assertEquals(false, answer[2]);
    }

    @Test
    public void databaseQuotaIsTwiceTheEstimate()
    {
        Html159034 activity = Robolectric.setupActivity(Html159034.class);
        final long[] quota = new long[1];
        WebStorage.QuotaUpdater updater = newQuota -> quota[0] = newQuota;

        // Arguments are url, database id, current quota 0, estimated size 5000, total quota 0. The
        // updater must receive 2 × 5000 = 10000.
        webViewOf(activity).getWebChromeClient().onExceededDatabaseQuota(START_PAGE, "db", 0, 5000, 0, updater);

        assertEquals(10000, quota[0]);
    }

    @Test
    public void goneRendererDestroysWebViewAndLaterCallsDoNotCrash()
    {
        ActivityController<Html159034> controller = Robolectric.buildActivity(Html159034.class).setup();
        Html159034 activity = controller.get();
        ShadowWebView webView = webViewOf(activity);

        // Returning true tells the WebView the screen handled the lost renderer itself, and the
        // screen must also destroy its WebView.
        assertTrue(webView.getWebViewClient().onRenderProcessGone(activity.webView, null));

        assertTrue(webView.wasDestroyCalled());
        // After the destroy, pause, resume, refresh, state saving and a back press must all run
        // without throwing, and back then finishes the screen.
        controller.pause().resume();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        controller.saveInstanceState(new Bundle());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textureLayoutRecordsHardwareLimitsOnFirstDrawThenStops()
    {
        Html159034 activity = Robolectric.setupActivity(Html159034.class);
        MaxTextureSizeLinearLayout layout = (MaxTextureSizeLinearLayout) activity.webView.getParent();
        // A canvas that says it is hardware accelerated and reports a bitmap limit of 4096 by
        // 2048.
        Canvas hardwareCanvas = new Canvas()
        {
            @Override
            public boolean isHardwareAccelerated()
            {
                return true;
            }

            @Override
            public int getMaximumBitmapWidth()
            {
                return 4096;
            }

            @Override
            public int getMaximumBitmapHeight()
            {
                return 2048;
            }
        };

        // Calling onDraw directly should copy the limits into the static TextureLimits fields and
        // turn drawing off, so later frames skip the check.
        layout.onDraw(hardwareCanvas);

        assertEquals(4096, TextureLimits.maxWidth);
        assertEquals(2048, TextureLimits.maxHeight);
        assertTrue(layout.willNotDraw());
    }
}
