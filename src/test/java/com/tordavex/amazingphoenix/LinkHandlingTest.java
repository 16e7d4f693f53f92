/*
 * Feeds links to the WebViewClient and DownloadListener that Html159034 installs, then checks
 * through Robolectric shadows which intent the screen starts or which toast it shows. startScreen
 * gives every test a freshly set-up screen. noAppsInstalled makes intents with no matching app
 * fail, which drives the toast branches. shouldOverrideUrlLoading returns true when the screen
 * handled a link itself and false when it leaves the link to the WebView.
 */
package com.tordavex.amazingphoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LinkHandlingTest
{
    /**
     * Set anew before every test by startScreen, so no state carries over between tests.
     */
    private Html159034 activity;
    private ShadowWebView webView;
    private WebViewClient client;
    private ShadowActivity screen;

    @Before
    public void startScreen()
    {
        activity = Robolectric.setupActivity(Html159034.class);
        webView = shadowOf(activity.webView);
        client = webView.getWebViewClient();
        screen = shadowOf(activity);
    }

    private boolean open(String url)
    {
        return client.shouldOverrideUrlLoading(activity.webView, url);
    }

    private void noAppsInstalled()
    {
        // With activity checking on, starting an intent that no registered activity resolves
        // throws ActivityNotFoundException, which the screen must turn into a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    private String toast(int id)
    {
        return activity.getString(id);
    }

    @Test
    public void telOpensDialerOnNumberOrToastsWithoutDialer()
    {
        assertTrue(open("tel://+1%20555%200100"));
        Intent dial = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+1 555 0100", dial.getData().getSchemeSpecificPart());

        noAppsInstalled();
        assertTrue(open("tel:5550100"));
        assertEquals(toast(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsAndSmstoOpenMessageWithBodyOrToastWithoutApp()
    {
        assertTrue(open("sms://5550100?body=Hi%20there%26bye"));
        Intent sms = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("sms:5550100"), sms.getData());
        assertEquals("Hi there&bye", sms.getStringExtra("sms_body"));

        // With no query there is no body, so no sms_body extra is added.
        assertTrue(open("smsto:5550101"));
        sms = screen.getNextStartedActivity();
        assertEquals(Uri.parse("smsto:5550101"), sms.getData());
        assertFalse(sms.hasExtra("sms_body"));

        noAppsInstalled();
        assertTrue(open("sms:5550100"));
        assertEquals(toast(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewedSchemesOpenAppOrToastTheirOwnMessage()
    {
        // Each row holds the link, the data string the view intent must carry, and the id of the
        // toast for when no app is found. Only mailto is rewritten from "//" form, while market
        // and vnd.youtube links pass unchanged.
        String[][] links = {
                {"mailto://info@example.com", "mailto:info@example.com", "" + R.string.no_email_clients_configured},
                {"geo:0,0?q=Phoenix", "geo:0,0?q=Phoenix", "" + R.string.no_app_found_to_open_map_location},
                {"market://details?id=x", "market://details?id=x", "" + R.string.no_app_found_to_open_market_link},
                {"vnd.youtube://abc", "vnd.youtube://abc", "" + R.string.no_app_found_to_open_url},
        };
        for (String[] link : links) {
            assertTrue(open(link[0]));
            Intent view = screen.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getDataString());
        }

        // The same links with no apps installed must each show their own message.
        noAppsInstalled();
        for (String[] link : links) {
            assertTrue(open(link[0]));
            assertEquals(toast(Integer.parseInt(link[2])), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void andromoLinkOpensNamedScreenOnPageOrToastsForUnknownScreen()
    {
        // The host "html159034" matches the simple name Html159034 ignoring case, and the path
        // goes into the page extra. Starting the sent intent shows that it lands on ABOUT_PAGE.
        assertTrue(open("andromo://html159034/about.html"));
        Intent started = screen.getNextStartedActivity();
        assertEquals(new ComponentName(activity, Html159034.class), started.getComponent());
        Html159034 opened = Robolectric.buildActivity(Html159034.class, started).setup().get();
        assertEquals(Html159034Test.ABOUT_PAGE, shadowOf(opened.webView).getLastLoadedUrl());

        // No screen matches, so nothing starts. The toast shows the link decoded, with "%20"
        // turned into a space.
        assertTrue(open("andromo://Nowhere/a%20page.html"));
        assertNull(screen.getNextStartedActivity());
        assertEquals("Failed to open andromo://Nowhere/a page.html", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webAndBundledLinksLoadInViewAndAboutBlankReplaysLastLink()
    {
        // Web and bundled pages return false so the WebView loads them itself. An empty link
        // returns true.
        assertFalse(open("https://example.com/"));
        assertFalse(open(Html159034Test.ABOUT_PAGE));
        assertTrue(open(""));

        assertFalse(open("https://example.com/news"));
        // about:blank replays the last link handled, here reloading the web page into the WebView.
        assertTrue(open("about:blank"));
        assertEquals("https://example.com/news", webView.getLastLoadedUrl());

        assertTrue(open("tel:5550100"));
        // Drains the first dial intent, so the next check sees only the one the replay starts.
        screen.getNextStartedActivity();
        assertTrue(open("about:blank"));
        assertEquals(Intent.ACTION_DIAL, screen.getNextStartedActivity().getAction());
    }

    @Test
    public void downloadOpensAppForTypeOrFallsBackToUrl()
    {
        // A download with a known MIME type opens a view intent carrying both the URL and that
        // type.
        String url = "https://example.com/menu.pdf";
        webView.getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/pdf", 100);
        Intent typed = screen.getNextStartedActivity();
        assertEquals("application/pdf", typed.getType());
        assertEquals(url, typed.getDataString());

        // With no apps except a browser registered for https view links, the unknown type resolves
        // nowhere. The screen falls back to a plain view intent with the URL and no type.
        noAppsInstalled();
        IntentFilter webLinks = new IntentFilter(Intent.ACTION_VIEW);
        webLinks.addCategory(Intent.CATEGORY_DEFAULT);
        webLinks.addDataScheme("https");
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, webLinks);
        webView.getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/x-unknown", 100);
        Intent fallback = screen.getNextStartedActivity();
        assertNull(fallback.getType());
        assertEquals(url, fallback.getDataString());
    }
}
