/*
 * Drives WebLoader under Robolectric and checks what it does as seen from outside. The checks
 * cover the URL the WebView loads for each kind of launch Intent, the welcome and rate dialogs and
 * the preferences they write, and how its WebViewClient routes links to other apps. They also
 * cover the loading overlay, the offline dialog, file choosing, downloads, fullscreen video and
 * the Utilities and AppMessages helpers. The static helpers share one pattern: prefs seeds state
 * in the preferences file before launch builds a fresh activity, and shadows then read what it
 * loaded or started. Robolectric gives each test fresh preferences.
 */
package com.quasalia.creerendios;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebLoaderTest
{
    /**
     * Start page the tests expect for a plain launch; other expected URLs are built from it, such
     * as the search URL with &s= appended.
     */
    static final String START = "http://localhost/?platform=android";

    static WebLoader launch(Intent intent)
    {
        // Runs create, start and resume, the order of a real launch, before handing back the
        // activity.
        return Robolectric.buildActivity(WebLoader.class, intent).create().start().resume().get();
    }

    static WebLoader launch()
    {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static SharedPreferences prefs()
    {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("amordedios", 0);
    }

    static String loaded(WebLoader loader)
    {
        return shadowOf(loader.mWebView).getLastLoadedUrl();
    }

    static void click(WebLoader loader, int button)
    {
        loader.mDialogMsg.getButton(button).performClick();
        // Idling the main looper lets work posted by the click run before the test checks
        // preferences or started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebViewClient client(WebLoader loader)
    {
        return shadowOf(loader.mWebView).getWebViewClient();
    }

    static Intent started(WebLoader loader)
    {
        // Each call pops one started Intent, so a second call gives the next one, or null when
        // none is left.
        return shadowOf(loader).getNextStartedActivity();
    }

    // Installs an app, package packageName, that opens url
    static void installApp(WebLoader loader, String url, String packageName)
    {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Main";
        // Registering the ResolveInfo for a VIEW Intent on url makes the package manager report
        // this package as able to open it.
        shadowOf(loader.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), app);
    }

    static void oldLaunches(long count)
    {
        // Seeds the welcome as accepted, count earlier launches and a first launch 25 hours ago,
        // which is 90,000,000 ms and past the 24-hour mark the rate tests use.
        prefs().edit().putBoolean("welcome", true).putLong("countlaunch", count)
                .putLong("firstlaunch", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
    }

    @Test
    public void plainLaunchLoadsStartPage()
    {
        assertEquals(START, loaded(launch()));
    }

    @Test
    public void welcomeDialogShowsUntilAccepted()
    {
        WebLoader loader = launch();
        assertEquals("Bienvenido", shadowOf(loader.mDialogMsg).getTitle());
        click(loader, AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("welcome", false));
        // After acceptance a new launch is expected to build no dialog at all, so mDialogMsg stays
        // null.
        assertNull(launch().mDialogMsg);
    }

    @Test
    public void rateDialogYesOpensMarketAndNoDisallows()
    {
        // Two earlier launches are seeded, and with this launch the rate dialog is expected to
        // show.
        oldLaunches(2);
        WebLoader loader = launch();
        assertEquals("Valora la aplicación", shadowOf(loader.mDialogMsg).getTitle());
        click(loader, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.quasalia.creerendios", started(loader).getDataString());
        assertTrue(prefs().getBoolean("disallow", false));

        // disallow is reset so the next launch shows the dialog again, this time to try the
        // negative button.
        prefs().edit().putBoolean("disallow", false).commit();
        loader = launch();
        click(loader, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs().getBoolean("disallow", false));
        assertTrue(prefs().getBoolean("rejected", false));
    }

    @Test
    public void rateDialogNeedsThreeLaunchesAndADayUnlessDisallowed()
    {
        WebLoader loader = launch();
        oldLaunches(0);
        // Clearing mDialogMsg lets each following appLaunched call be judged by whether it creates
        // a dialog.
        loader.mDialogMsg = null;
        AppMessages.appLaunched(loader);
        assertNull("fewer than 3 launches", loader.mDialogMsg);

        // Five launches, but a first launch only 3,600,000 ms (one hour) old, should still keep
        // the dialog away.
        prefs().edit().putLong("countlaunch", 5).putLong("firstlaunch", System.currentTimeMillis() - 3600 * 1000L).commit();
        AppMessages.appLaunched(loader);
        assertNull("under 24 hours", loader.mDialogMsg);

        // Launch count and age now both qualify, so only the disallow flag can stop the dialog.
        oldLaunches(5);
        prefs().edit().putBoolean("disallow", true).commit();
        AppMessages.appLaunched(loader);
        assertNull("disallowed", loader.mDialogMsg);
    }

    @Test
    public void searchLaunchLoadsQuery()
    {
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " two  words ");
        // Spaces are expected to be trimmed and the inner run to become one plus, so " two  words
        // " gives two+words.
        assertEquals(START + "&s=two+words", loaded(launch(search)));
    }

    @Test
    public void viewLaunchLoadsOnlyTheSitesUrls()
    {
        // An https URL on localhost is loaded as given; another host, or an ftp URL on the same
        // host, falls back to START.
        assertEquals("https://localhost/a", loaded(launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/a")))));
        assertEquals(START, loaded(launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/a")))));
        assertEquals(START, loaded(launch(new Intent(Intent.ACTION_VIEW, Uri.parse("ftp://localhost/a")))));
    }

    @Test
    public void linksGoToTheAppTheirHostNames()
    {
        WebLoader loader = launch();
        // Each row gives the URL handed to shouldOverrideUrlLoading, the package the started
        // Intent must target (null means none set) and the data it must carry; some rows expect
        // data other than the URL, such as a store link.
        String[][] routes = {
            // url, app package, opened data
            {"https://www.youtube.com/watch?v=1", "com.google.android.youtube", "https://www.youtube.com/watch?v=1"},
            {"https://www.facebook.com/dialog/plugin.optin?x", "com.android.chrome", "https://m.facebook.com/example.page/"},
            {"https://twitter.com/a", "com.android.chrome", "https://twitter.com/a"},
            {"https://play.google.com/store/apps", null, "market://details?id=com.quasalia.creerendios"},
            {"https://www.first-site.example/", null, "market://details?id=com.example.firstapp"},
            {"https://second-site.example/", null, "market://details?id=com.example.secondapp"},
            {"http://localhost/libro.pdf", "com.android.chrome", "http://localhost/libro.pdf"},
            {"https://other.example/", "com.android.chrome", "https://other.example/"},
            {"mailto:a@b.example", null, "mailto:a@b.example"},
        };
        for (String[] route : routes)
        {
            // true means the WebView does not load the URL itself, and each call must have started
            // one activity for the checks that follow.
            assertTrue(route[0], client(loader).shouldOverrideUrlLoading(loader.mWebView, route[0]));
            Intent intent = started(loader);
            assertEquals(route[0], Intent.ACTION_VIEW, intent.getAction());
            assertEquals(route[0], route[1], intent.getPackage());
            assertEquals(route[0], route[2], intent.getDataString());
        }
        // Another page on the site and a file URL stay in the WebView; the final assertNull shows
        // that neither started anything.
        assertFalse(client(loader).shouldOverrideUrlLoading(loader.mWebView, "http://localhost/otra"));
        assertFalse(client(loader).shouldOverrideUrlLoading(loader.mWebView, "file:/sdcard/a.html"));
        assertNull(started(loader));
    }

    @Test
    public void finishedPageOnTheSiteIsLoadedNextLaunch()
    {
        WebLoader loader = launch();
        // Only the finished page on localhost is expected to be remembered; the later page on
        // another host must not replace it.
        client(loader).onPageStarted(loader.mWebView, "http://localhost/b", null);
        client(loader).onPageFinished(loader.mWebView, "http://localhost/b");
        client(loader).onPageStarted(loader.mWebView, "https://other.example/c", null);
        client(loader).onPageFinished(loader.mWebView, "https://other.example/c");
        assertEquals("http://localhost/b", loaded(launch()));
    }

    @Test
    public void storedUrlOnAnotherHostGivesStartPage()
    {
        prefs().edit().putString("lasturl", "https://other.example/c").commit();
        // A stored URL on a host other than the site's is expected to give START instead.
        assertEquals(START, Utilities.getLastUrl(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void loadingOverlayShowsWhileAPageLoads()
    {
        WebLoader loader = launch();
        client(loader).onPageStarted(loader.mWebView, START, null);
        assertEquals(View.VISIBLE, loader.mImageLoading.getVisibility());
        client(loader).onPageFinished(loader.mWebView, START);
        assertEquals(View.GONE, loader.mImageLoading.getVisibility());
    }

    @Test
    public void pageErrorShowsOfflineDialogAndRetryLoadsLastUrl()
    {
        prefs().edit().putString("lasturl", "http://localhost/b").commit();
        WebLoader loader = launch();
        // An error for the stored page should show the offline dialog and swap the page for
        // mVoidWeb loaded as data, with loadedWebBlank set.
        client(loader).onReceivedError(loader.mWebView, -2, "sin red", "http://localhost/b");
        ShadowAlertDialog dialog = shadowOf(loader.mDialogMsg);
        assertEquals("Error de conexión", dialog.getTitle());
        assertEquals(loader.getString(R.string.TRANSLATION_NETOFFLINE), dialog.getMessage());
        assertEquals(loader.mVoidWeb, shadowOf(loader.mWebView).getLastLoadData().data);
        assertTrue(loader.loadedWebBlank);

        // about:blank is loaded first so that the retry's load of the stored URL can be told apart
        // from the earlier load.
        loader.mWebView.loadUrl("about:blank");
        click(loader, AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://localhost/b", loaded(loader));
    }

    @Test
    public void fileChooserHandsTheChosenFileToThePage()
    {
        WebLoader loader = launch();
        // A one-slot array lets the lambda keep what the page would receive.
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> received[0] = uris;
        Uri file = Uri.parse("content://docs/1");

        assertTrue(shadowOf(loader.mWebView).getWebChromeClient().onShowFileChooser(loader.mWebView, callback, null));
        // 93 is the request code WebLoader is expected to use, and the same code is passed back to
        // onActivityResult.
        assertEquals(93, shadowOf(loader).getNextStartedActivityForResult().requestCode);
        loader.onActivityResult(93, WebLoader.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, received[0]);

        shadowOf(loader.mWebView).getWebChromeClient().onShowFileChooser(loader.mWebView, callback, null);
        // A canceled pick is expected to call back with null; replacing the earlier array shows
        // the callback ran.
        loader.onActivityResult(93, WebLoader.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void downloadOpensOutside()
    {
        WebLoader loader = launch();
        // The download's URL is expected to go to another app through a started Intent.
        shadowOf(loader.mWebView).getDownloadListener().onDownloadStart("http://localhost/f.mp3", "", "", "audio/mpeg", 1);
        assertEquals("http://localhost/f.mp3", started(loader).getDataString());
    }

    @Test
    public void fullscreenVideoAndBack()
    {
        WebLoader loader = launch();
        View video = new View(loader);
        int[] hidden = {0};
        View nonVideo = loader.findViewById(R.id.nonvideoview);
        // The lambda stands as the CustomViewCallback; counting its calls checks that
        // onCustomViewHidden runs once when fullscreen ends.
        shadowOf(loader.mWebView).getWebChromeClient().onShowCustomView(video, () -> hidden[0]++);
        assertEquals(loader.findViewById(R.id.content_view), video.getParent());
        assertEquals(View.VISIBLE, loader.findViewById(R.id.content_view).getVisibility());
        assertEquals(View.INVISIBLE, nonVideo.getVisibility());
        // Besides the view swap, WebLoader is expected to set the fullscreen window flag and
        // landscape orientation while the video shows.
        assertTrue((loader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, loader.getRequestedOrientation());

        // The first back ends fullscreen and restores the flag and sensor orientation without
        // finishing; only the second back finishes the activity.
        loader.onBackPressed();
        assertEquals(View.VISIBLE, nonVideo.getVisibility());
        assertNull(video.getParent());
        assertEquals(1, hidden[0]);
        assertEquals(0, loader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, loader.getRequestedOrientation());
        assertFalse(loader.isFinishing());

        loader.onBackPressed();
        assertTrue(loader.isFinishing());
    }

    @Test
    public void socialUrlGoesToAnInstalledAppElseOutside()
    {
        WebLoader loader = launch();
        // With no app registered for the URL the Intent targets the browser package; once
        // installApp registers one, that app is chosen.
        Utilities.openSocialUrl(loader, "twitter", "https://twitter.com/a");
        assertEquals("com.android.chrome", started(loader).getPackage());

        installApp(loader, "https://twitter.com/a", "com.twitter.android");
        Utilities.openSocialUrl(loader, "twitter", "https://twitter.com/a");
        assertEquals("com.twitter.android", started(loader).getPackage());
    }

    @Test
    public void marketFallsBackToTheStoresWebPage()
    {
        WebLoader loader = launch();
        String page = "https://play.google.com/store/apps/details?id=com.example.firstapp";
        // checkActivities makes startActivity fail for intents nothing resolves, so the market
        // Intent fails and the store's web page, registered to a browser, is expected instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installApp(loader, page, "org.example.browser");
        Utilities.openMarket(loader, "com.example.firstapp");
        assertEquals(page, started(loader).getDataString());
    }
}
