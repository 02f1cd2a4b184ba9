/*
 * Builds a launch Intent from system properties and drives WebLoader through create, start and
 * resume. It then prints the page the WebView last loaded and the title and message of any dialog
 * still showing.
 */
package com.quasalia.creerendios;

import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts WebLoader as Android would from the manifest, with Robolectric as the host, and prints
 * what a person would see. Not a test: mvn test -Dtest=StartApp [-Daction=search -Dquery=...]
 * [-Daction=view -Durl=...]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start()
    {
        // Any action other than search or view, including none given, falls through to a launcher
        // start.
        String action = System.getProperty("action", "main");
        Intent intent;
        if (action.equals("search"))
            intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, System.getProperty("query", ""));
        else if (action.equals("view"))
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("url", "")))
                    .addCategory(Intent.CATEGORY_BROWSABLE);
        else
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

        // create, start and resume run in the order of a real launch, so whatever WebLoader does
        // up to resume has happened before anything is printed.
        WebLoader loader = Robolectric.buildActivity(WebLoader.class, intent).create().start().resume().get();
        ShadowWebView webView = shadowOf(loader.mWebView);
        // A blank page is loaded as data rather than by URL, so the last loaded URL would not
        // describe what is shown; the flag is reported instead.
        System.out.println("WebView: " + (loader.loadedWebBlank ? "blank page" : webView.getLastLoadedUrl()));
        // mDialogMsg may be null when no dialog was made, or may hold one already dismissed.
        if (loader.mDialogMsg != null && loader.mDialogMsg.isShowing())
        {
            ShadowAlertDialog dialog = shadowOf(loader.mDialogMsg);
            System.out.println("Dialog: " + dialog.getTitle());
            System.out.println("        " + dialog.getMessage());
        }
    }
}
