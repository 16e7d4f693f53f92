/*
 * Shows one WebView that starts at a page picked from the launch intent, the saved state or a
 * string resource, and keeps that WebView in step with the activity lifecycle. HtmlWebViewClient
 * records page loads in pageLoading and currentUrl and drives the refresh menu item from them. It
 * sends non-web schemes such as tel, mailto, geo and market to other apps, and turns a failed load
 * of the current page into a blank page plus a retry dialog. HtmlWebChromeClient answers
 * geolocation prompts by keeping the WebView's callback in pendingGeoCallback and pendingGeoOrigin
 * until onRequestPermissionsResult with request code 1 delivers the answer. webView becomes null
 * after onDestroy or a renderer crash, so the menu, key and lifecycle handlers check it first.
 */
package com.tordavex.amazingphoenix;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class Html159034 extends AndromoActivity
{
    // Requested together under request code 1, the code that onRequestPermissionsResult matches to
    // answer a pending geolocation prompt.
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    // Static, so every instance shares it; isAdAllowed asks it with the key "none".
    private static AndromoActivity.AdPolicy adPolicy = new AndromoActivity.AdPolicy();

    // -1 means the theme is not resolved yet; onCreate fills it from ThemeHelper only while it
    // still holds -1.
    int themeId = -1;
    private int pendingIndex = -1;
    // When true, handleUrlOverride sends ordinary links out through LinkIntents.openUrl instead of
    // loading them here, and sms/smsto links skip their own branch and take that path too.
    private boolean useExternalHandler = false;
    // Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it so a menu
    // built during a load still shows the loading state.
    private boolean pageLoading = false;
    // When false, geolocation is not turned on in the WebView settings and every page prompt is
    // denied at once.
    private boolean locationEnabled = false;
    // Drives the five zoom and viewport settings in onCreate.
    private boolean zoomEnabled = true;
    // The last page URL other than about:blank that began loading; refresh, handleLoadError and
    // the Retry button all use it.
    private String currentUrl;
    // True only between onResume and onPause; the connection error dialog is shown only while it
    // is true.
    private boolean isResumed;
    // Set together with pendingGeoOrigin while a location permission request is outstanding, and
    // cleared once the result is delivered.
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    @Override
    protected final boolean isAdAllowedHere()
    {
        return false;
    }

    @Override
    public final String[] getClassNames()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getArchiveTitle()
    {
        return "HTML Archive";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Html159034_activity_title);
    }

    @Override
    protected final boolean isAdAllowed()
    {
        return adPolicy.isAllowed(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void onAfterCreate()
    {
        super.onAfterCreate();
    }

    // refreshItem is null until the options menu has been inflated, so calls made before then do
    // nothing; onPageFinished collapses the same action view.
    protected final void updateRefreshItem()
    {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    // Looks up a public no-argument WebView method by name and calls it; lookup, access or
    // invocation failures are swallowed, and nothing happens when webView is null.
    private void invokeNoArgWebViewMethod(String name)
    {
        if (webView != null) {
            try {
                //noinspection JavaReflectionMemberAccess
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            }
            catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignore) {
            }
        }
    }

    // Assigned in onCreate and set back to null by onDestroy and onRenderProcessGone.
    WebView webView;

    MenuItem refreshItem;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        setActivityTitle(R.string.Html159034_activity_title);

        // CookieSyncManager.getInstance throws unless createInstance has run, and onResume,
        // onPause and onPageFinished all call getInstance.
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);

        webView.setWebChromeClient(new HtmlWebChromeClient());
        // Only the settings flag depends on locationEnabled; HtmlWebChromeClient still answers
        // every prompt and declines it when the flag is off.
        if (locationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new HtmlWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // For a package named a.b this gives "/data/data/a.b/databases/".
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed content mode and third-party cookie control exist only from Lollipop (API 21) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // With zoomEnabled true, pages can be pinch-zoomed without on-screen buttons and open
        // zoomed out to fit a wide viewport.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are handed to another app as ACTION_VIEW with the server's MIME type; if none
        // matches, the bare URL goes to LinkIntents.openUrl.
        webView.setDownloadListener(new DownloadListener()
        {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                }
                catch (ActivityNotFoundException e) {
                    LinkIntents.openUrl(webView.getContext(), url);
                }
            }
        });

        // getStringExtra returns null when the extra is absent, hence the null check below.
        String navigationPage = "";
        Intent startingIntent = getIntent();
        if (startingIntent != null) {
            navigationPage = startingIntent.getStringExtra(NAVIGATION_PAGE_EXTRA);
        }

        if (navigationPage != null && !navigationPage.equals("")) {
            navigationPage = "file:///android_asset/Html159034" + navigationPage;
            webView.loadUrl(navigationPage);
        }
        else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        else {
            webView.loadUrl(getString(R.string.Html159034_webview_content));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // The menu can be built after onPageStarted has already run, so the loading state is
        // applied here as well.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            updateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // Destroyed before super.onDestroy and nulled so that later callbacks skip it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back steps through the WebView history first and only leaves the activity when there is
        // none, or when the WebView is gone.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // After a failed load the WebView shows about:blank, which currentUrl never records, so
        // loading currentUrl returns to the real page where reload() would only reload the blank
        // one; reload() is used only before any page has started.
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    }
                    else {
                        webView.reload();
                    }
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Both steps go through helpers that tolerate a missing WebView or method; clearing
        // isResumed keeps error dialogs from appearing while paused.
        invokeNoArgWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();

        isResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case 1: {
                // Code 1 with no pending callback is not a geolocation request made here, so it
                // goes to the base class.
                if (pendingGeoCallback == null || pendingGeoOrigin == null) {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                }

                // If request is cancelled, the result arrays are empty.
                boolean granted = false;
                // An empty result counts as denial, and one denied entry denies the whole request:
                // [GRANTED, DENIED] gives false, [GRANTED, GRANTED] gives true.
                if (grantResults.length > 0) {
                    granted = true;
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }
                }
                // The last argument false asks the WebView not to remember the decision, so the
                // origin is asked again next time.
                pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
                // Cleared so that a later result with code 1 goes to the base class instead of a
                // stale callback.
                pendingGeoCallback = null;
                pendingGeoOrigin = null;
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Mirrors onPause: resumes the WebView, restarts cookie syncing and re-enables the error
        // dialog.
        invokeNoArgWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();

        isResumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        if (webView != null) {
            // Stores the back/forward list that onCreate restores when no navigation extra is
            // given.
            webView.saveState(outState);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    // Its lastUrl holds the last URL it routed, which is replayed when an about:blank navigation
    // arrives.
    private final class HtmlWebViewClient extends WebViewClient
    {
        String lastUrl = "";

        public final void onLoadResource(WebView view, String url)
        {
        }

        /**
         * Finishing a load clears the loading state, collapses the refresh item and writes cookies
         * to storage.
         */
        public final void onPageFinished(WebView view, String url)
        {
            pageLoading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // Once the blank page from handleLoadError is shown, the history is dropped, so
            // canGoBack turns false and Back leaves the activity.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // about:blank is never stored, so refresh and Retry go back to the real page.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            pageLoading = true;
            updateRefreshItem();
        }

        /**
         * Older platforms use this form and newer ones the request form below; both reduce to the
         * failing URL for handleLoadError.
         */
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(final WebView view, final WebResourceRequest request, WebResourceError error)
        {
            handleLoadError(view, request.getUrl().toString());
        }

        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
            // The renderer crashed and the WebView is no longer usable,
            // so destroy it to keep memory from leaking.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            // Returning true reports the crash as handled, so the system does not end the app's
            // process.
            return true;
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Newer platforms pass a request object; its Uri takes the same route as the string form
         * below.
         */
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request)
        {
            return handleUrlOverride(view, request.getUrl());
        }

        @SuppressWarnings("deprecation")
        public final boolean shouldOverrideUrlLoading(final WebView view, String url)
        {
            // A null or empty URL is consumed without loading and stored as lastUrl.
            if (url != null && !url.equals("")) {
                Uri uri = Uri.parse(url);
                return handleUrlOverride(view, uri);
            }
            else {
                lastUrl = url;
                return true;
            }
        }

        /**
         * Records the URI before trying, builds the SMS intent through LinkIntents and returns
         * false after a toast if anything throws.
         */
        private boolean launchExternalIntent(Uri uri, String scheme)
        {
            lastUrl = uri.toString();

            boolean success = true;
            try {
                Intent intent = LinkIntents.buildSmsIntent(uri, scheme);
                startActivity(intent);
            }
            catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                success = false;
            }

            return success;
        }

        /**
         * The toast appears only when noAppErrorMessage is a non-zero resource id; any exception
         * from building or starting the intent makes the result false.
         */
        private boolean launchIntent(String action, Uri uri, int noAppErrorMessage)
        {
            lastUrl = uri.toString();

            boolean success = true;
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
            }
            catch (Exception e) {
                if (noAppErrorMessage != 0) {
                    Toast.makeText(getApplicationContext(), noAppErrorMessage, Toast.LENGTH_SHORT).show();
                }
                success = false;
            }

            return success;
        }

        /**
         * Returns true when the link is handled here and false to let the WebView load it. Schemes
         * are tried in order, so a scheme matched by an earlier branch never reaches the later
         * ones.
         */
        private boolean handleUrlOverride(final WebView view, Uri uri)
        {
            final String scheme = uri.getScheme();
            final String urlString = uri.toString();

            // The URI goes to LinkIntents.openAndromoUri, with a toast if that fails; the
            // navigation is consumed either way.
            if (UriInspector.isAndromoUri(uri)) {
                if (!LinkIntents.openAndromoUri(Html159034.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriInspector.describe(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            else if ("tel".equals(scheme)) {
                // The number is pulled out and rebuilt into a new URI; ACTION_DIAL opens the
                // dialer with it without placing a call.
                String dialNumber = UriInspector.getPhoneNumber(uri);
                Uri callUri = UriRewriter.buildUri(dialNumber, 5432);
                launchIntent(Intent.ACTION_DIAL, callUri, R.string.dialer_not_available);
                return true;
            }
            else if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri fixedUri = UriRewriter.rewrite(uri, 5432);
                launchExternalIntent(fixedUri, scheme);
                return true;
            }
            else if ("mailto".equals(scheme)) {
                Uri fixedUri = UriRewriter.rewrite(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, fixedUri, R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme)) {
                Uri fixedUri = UriRewriter.rewrite(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, fixedUri, R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme)) {
                Uri fixedUri = UriRewriter.rewrite(uri, 5432);
                launchIntent(Intent.ACTION_VIEW, fixedUri, R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme)) {
                Uri marketUri = UriRewriter.rewrite(uri, 5383);
                launchIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_url);
                return true;
            }
            else {
                // URIs that UriInspector keeps in the WebView load here; others are rewritten for
                // the browser and opened outside. A failure to open shows a toast, and any other
                // exception shows a failure message built from the most specific URI available.
                if (useExternalHandler) {
                    Uri fixedUri = null;
                    String fixedUrlString = null;
                    try {
                        if (UriInspector.shouldStayInWebView(uri)) {
                            lastUrl = urlString;
                            return false;
                        }

                        fixedUri = UriRewriter.rewriteForBrowser(uri);
                        fixedUrlString = fixedUri.toString();
                        try {
                            LinkIntents.openUrl(view.getContext(), fixedUrlString);
                        }
                        catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = fixedUrlString;
                    }
                    catch (Exception e) {
                        String uriDesc;
                        String failedUrl = urlString;
                        if (UriInspector.shouldStayInWebView(uri)) {
                            uriDesc = UriInspector.formatForDisplay(UriInspector.describe(uri));
                        }
                        else if (fixedUri != null) {
                            uriDesc = UriInspector.describe(fixedUri);
                            failedUrl = fixedUrlString;
                        }
                        else {
                            uriDesc = UriInspector.describe(uri);
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, uriDesc), Toast.LENGTH_SHORT).show();
                        lastUrl = failedUrl;
                    }
                    return true;
                }
                else if ("file:///android_asset/webkit/".equals(urlString)) {
                    return false;
                }
                else if ("about:blank".equalsIgnoreCase(urlString) ) {
                    uri = Uri.parse(lastUrl);
                    boolean appLink = uri != null;
                    if (uri != null) {
                        String lastScheme = uri.getScheme();
                        appLink = "andromo".equals(lastScheme) || "tel".equals(lastScheme)
                                || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme)
                                || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                    }
                    if (appLink) {
                        handleUrlOverride(view, uri);
                    }
                    else {
                        view.loadUrl(lastUrl);
                    }
                    return true;
                }
                else {
                    // Ordinary links are recorded and left to the WebView.
                    lastUrl = urlString;
                    return false;
                }
            }
        }

        /**
         * Only a failure of the page in currentUrl counts; failures of other resources are
         * ignored. The blank page loads whether or not the dialog can be shown.
         */
        private void handleLoadError(final WebView view, String failingUrl)
        {
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                // No dialog is raised while the activity is paused or closing.
                if (isResumed && !isFinishing()) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(Html159034.this);
                    dlg.setTitle("No Internet connection");
                    dlg.setMessage("Please check your connection and try again.");
                    dlg.setPositiveButton("Retry", new DialogInterface.OnClickListener()
                    {
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            // currentUrl still holds the failed page, because the about:blank load
                            // does not replace it.
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    dlg.create().show();
                }
            }
        }
    }

    private final class HtmlWebChromeClient extends WebChromeClient
    {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants twice the estimated size, so an estimate of 5 MB raises the quota to 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            // Declined without keeping the decision, so the origin may ask again.
            if (!locationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // Both permissions must already be granted for the prompt to be accepted at once.
            if (ContextCompat.checkSelfPermission(Html159034.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(Html159034.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
            }
            else {
                // Kept before the request so that onRequestPermissionsResult, or the dialog below,
                // can answer the page later.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;
                // When the system wants no rationale for either permission, the request goes out
                // directly; otherwise an explanation dialog is shown first.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Html159034.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(Html159034.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(Html159034.this, locationPermissions, 1);
                    return;
                }

                String checkMsg = getString(R.string.location_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        // OK starts the system request, which onRequestPermissionsResult then
                        // answers; Cancel denies the page.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Html159034.this, locationPermissions, 1);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(Html159034.this)
                    .setMessage(checkMsg)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener);
                // Dismissing the dialog without a button, for example with Back, is also reported
                // to the page as a denial.
                builder.setOnCancelListener(cancelListener);
                builder.create().show();
            }
        }
    }
}
