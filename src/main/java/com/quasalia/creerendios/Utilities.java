/*
 * Helpers for the WebLoader activity: network checks that pick the WebView cache mode, loading the
 * start page, remembering the last visited page, and opening links in outside apps. Last-visited
 * URLs are saved in the "amordedios" shared preferences only for the app's own host. They are read
 * back with a fallback to the start URL. Each open method tries a specific app first and falls
 * back to a more general intent when starting it throws.
 */
package com.quasalia.creerendios;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utilities {
   /**
    * When true, getLastUrl ignores the saved page and returns the start URL.
    */
   public static boolean openMain;

   public static boolean checkNetwork(WebLoader loader) {
      ConnectivityManager connManager = (ConnectivityManager)loader.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
      // On API 21 and above this always returns true. It only picks the WebView cache mode:
      // LOAD_DEFAULT when online, LOAD_CACHE_ELSE_NETWORK when offline. Only older APIs show the
      // error dialog and return false.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
            loader.mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
         } else {
            loader.mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
         }

         return true;
      } else if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
         return true;
      } else {
         AppMessages.showNetworkError(loader);
         return false;
      }
   }

   /**
    * The saved URL is reused only if its host equals the APP_DOMAIN string. Any other host, a
    * missing entry, or an exception such as a null host from a URL without one yields the start
    * URL. setLastUrl compares against loader.mDomain instead, so the two values must match for a
    * saved page to come back.
    */
   public static String getLastUrl(Context context) {
      String domain = context.getResources().getString(R.string.APP_DOMAIN);
      String startUrl = "http://" + domain + "/?platform=android";

      try {
         if (openMain) {
            return startUrl;
         } else {
            SharedPreferences prefs = context.getSharedPreferences("amordedios", Context.MODE_PRIVATE);
            String lastUrl = prefs.getString("lasturl", startUrl);
            return Uri.parse(lastUrl).getHost().equals(domain) ? lastUrl : startUrl;
         }
      } catch (Exception e) {
         return startUrl;
      }
   }

   public static boolean isConnectedNet(Context context) {
      ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
      return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
   }

   /**
    * On API 21 and above checkNetwork returns true, so the URL is always loaded. Only older APIs
    * fall back to the mVoidWeb HTML and set loadedWebBlank, after checkNetwork has shown the error
    * dialog.
    */
   public static void loadStartPage(WebLoader loader, String url) {
      if (checkNetwork(loader)) {
         loader.mWebView.loadUrl(url);
      } else {
         loader.mWebView.loadData(loader.mVoidWeb, "text/html", "UTF-8");
         loader.loadedWebBlank = true;
      }
   }

   /**
    * Tries three intents in turn: the URL in Chrome by package, then Chrome's launcher activity
    * with the URL as data, then any app that views the URL. An exception from the last attempt
    * reaches the caller.
    */
   public static void openExternal(Context context, String url) {
      try {
         Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
         intent.setPackage("com.android.chrome");
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(intent);
      } catch (Exception e) {
         try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
         } catch (Exception ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
         }
      }
   }

   /**
    * Opens the URL in the YouTube app and falls back to any app that views it; an exception from
    * the fallback reaches the caller.
    */
   public static void openExternalYoutube(WebLoader loader, String url) {
      try {
         Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
         intent.setPackage("com.google.android.youtube");
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         loader.startActivity(intent);
      } catch (Exception e) {
         Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         loader.startActivity(intent);
      }
   }

   public static void openMarket(WebLoader loader, String appId) {
      try {
         // The loading image and mLoadTime are set before the market app opens.
         loader.mImageLoading.setVisibility(View.VISIBLE);
         loader.mLoadTime = new Date();
         Intent intent = new Intent(Intent.ACTION_VIEW);
         intent.setData(Uri.parse("market://details?id=" + appId));
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         loader.startActivity(intent);
      } catch (Exception e) {
         // If starting the market intent throws, for example when no app handles market links,
         // openExternal opens the store page as a web URL.
         openExternal(loader, "https://play.google.com/store/apps/details?id=" + appId);
      }
   }

   public static void openSocialUrl(WebLoader loader, String macro, String url) {
      try {
         loader.mImageLoading.setVisibility(View.VISIBLE);
         loader.mLoadTime = new Date();
         String uri = url;
         if ("facebook".equals(macro)) {
            uri = "fb://facewebmodal/f?href=" + url;
         }

         Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
         boolean hasPackage = false;
         List<ResolveInfo> infoList = loader.getPackageManager().queryIntentActivities(intent, 0);

         for (ResolveInfo resolveInfo : infoList) {
            if (resolveInfo.activityInfo.packageName.toLowerCase(Locale.getDefault()).contains(macro) || resolveInfo.activityInfo.name.toLowerCase(Locale.getDefault()).contains(macro)) {
               intent.setPackage(resolveInfo.activityInfo.packageName);
               hasPackage = true;
            }
         }

         if (hasPackage) {
            intent.putExtra(Intent.EXTRA_TEXT, Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            loader.startActivity(intent);
         } else {
            openExternal(loader, url);
         }
      } catch (Exception e) {
         openExternal(loader, url);
      }
   }

   /**
    * Saves the URL only when its host equals loader.mDomain; a URL with no host throws on equals
    * and is dropped silently.
    */
   public static void setLastUrl(WebLoader loader, String url) {
      try {
         if (Uri.parse(url).getHost().equals(loader.mDomain)) {
            SharedPreferences prefs = loader.getSharedPreferences("amordedios", Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.putString("lasturl", url);
            editor.commit();
         }
      } catch (Exception e) {
         // Ignore
      }
   }
}
