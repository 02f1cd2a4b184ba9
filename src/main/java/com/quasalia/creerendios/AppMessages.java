/*
 * Shows the app's modal dialogs over the WebLoader activity and keeps launch and consent state in
 * the "amordedios" shared preferences. Every show method first closes the current dialog through
 * dismissAlert and then stores the new one in loader.mDialogMsg, so at most one dialog is tracked
 * at a time. Each button handler clears that field again. appLaunched and appWelcome use stored
 * flags to decide whether to show the rate or welcome dialog, and the dialog buttons write the
 * flags that stop it from coming back.
 */
package com.quasalia.creerendios;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.format.DateUtils;
import android.webkit.WebSettings;

public class AppMessages {
   /**
    * Counts every launch, even after the user has answered the rate prompt. The rate dialog
    * appears only when disallow is unset, a first-launch time exists, the count is at least 3 and
    * a full day has passed since that time. For example, a first launch at time T records T, and a
    * third launch at T plus 25 hours shows the dialog.
    */
   public static void appLaunched(final WebLoader loader) {
      SharedPreferences prefs = loader.getSharedPreferences("amordedios", Context.MODE_PRIVATE);
      Editor editor = prefs.edit();
      long countLaunch = prefs.getLong("countlaunch", 0L) + 1L;
      editor.putLong("countlaunch", countLaunch);
      if (!prefs.getBoolean("disallow", false)) {
         long firstLaunch = prefs.getLong("firstlaunch", 0L);
         // A zero first-launch time means it was never recorded, so this launch only stores it and
         // cannot show the dialog.
         if (firstLaunch == 0L) {
            editor.putLong("firstlaunch", System.currentTimeMillis());
         } else if (countLaunch >= 3L) {
            if (System.currentTimeMillis() >= firstLaunch + DateUtils.DAY_IN_MILLIS) {
               showRateDialog(loader, editor);
            }
         }
      }

      // showRateDialog receives this same editor, and its buttons commit the disallow flags later,
      // when the user answers.
      editor.commit();
   }

   public static void appOpenLink(final WebLoader loader, String url) {
      Utilities.openExternal(loader, url);
   }

   public static void appWelcome(final WebLoader loader) {
      SharedPreferences prefs = loader.getSharedPreferences("amordedios", Context.MODE_PRIVATE);
      Editor editor = prefs.edit();
      // Only the Accept button sets welcome to true, so the dialog reappears on each call until
      // accepted; writing false here keeps it unaccepted.
      if (!prefs.getBoolean("welcome", false)) {
         editor.putBoolean("welcome", false);
         editor.commit();
         showWelcomeDialog(loader, editor);
      }
   }

   /**
    * The catch still clears the field, so a dialog whose dismiss throws is no longer tracked.
    */
   public static void dismissAlert(final WebLoader loader) {
      try {
         if (loader.mDialogMsg != null) {
            loader.mDialogMsg.dismiss();
            loader.mDialogMsg = null;
         }
      } catch (Exception e) {
         loader.mDialogMsg = null;
      }
   }

   public static void showNetworkError(final WebLoader loader) {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(loader);
      alertDialogBuilder.setIcon(R.drawable.ic_wifi_out).setCancelable(false);
      alertDialogBuilder.setMessage(loader.getString(R.string.TRANSLATION_NETSETTINGS)).setTitle(loader.getString(R.string.TRANSLATION_NETERROR_TITLE));
      alertDialogBuilder.setPositiveButton(R.string.TRANSLATION_OK, new DialogInterface.OnClickListener() {
         @Override
		public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            loader.mDialogMsg = null;
            // This path offers no retry, so the activity is closed.
            loader.finish();
         }
      });
      // The previous dialog is closed before mDialogMsg is overwritten, so it is not left open
      // without a reference.
      dismissAlert(loader);
      loader.mDialogMsg = alertDialogBuilder.create();
      loader.mDialogMsg.show();
   }

   public static void showNetworkErrorModern(final WebLoader loader) {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(loader);
      alertDialogBuilder.setIcon(R.drawable.ic_wifi_out).setCancelable(false);
      alertDialogBuilder.setMessage(loader.getString(R.string.TRANSLATION_NETOFFLINE)).setTitle(loader.getString(R.string.TRANSLATION_NETERROR_TITLE));
      alertDialogBuilder.setPositiveButton(R.string.TRANSLATION_RETRY, new DialogInterface.OnClickListener() {
         @Override
		public void onClick(DialogInterface dialog, int which) {
            // LOAD_CACHE_ELSE_NETWORK lets the retry show cached pages while offline.
            // loadStartPage then checks the network again.
            loader.mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            Utilities.loadStartPage(loader, Utilities.getLastUrl(loader));
            dialog.dismiss();
            loader.mDialogMsg = null;
         }
      });
      dismissAlert(loader);
      loader.mDialogMsg = alertDialogBuilder.create();
      loader.mDialogMsg.show();
   }

   public static void showRateDialog(final WebLoader loader, final Editor editor) {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(loader);
      alertDialogBuilder.setIcon(R.drawable.ic_wifi_out).setCancelable(false);
      alertDialogBuilder.setMessage(loader.getResources().getString(R.string.TRANSLATION_RATEMESSAGE)).setTitle(loader.getResources().getString(R.string.TRANSLATION_RATETITLE));
      alertDialogBuilder.setPositiveButton(R.string.TRANSLATION_YES, new DialogInterface.OnClickListener() {
         @Override
		public void onClick(DialogInterface dialog, int which) {
            // Setting disallow makes appLaunched skip the rate check on all later launches;
            // accepted and rejected only record the answer.
            editor.putBoolean("accepted", true);
            editor.putBoolean("disallow", true);
            editor.commit();
            Utilities.openMarket(loader, loader.mAppId);
            dialog.dismiss();
            loader.mDialogMsg = null;
         }
      });
      alertDialogBuilder.setNegativeButton(R.string.TRANSLATION_NO, new DialogInterface.OnClickListener() {
         @Override
		public void onClick(DialogInterface dialog, int which) {
            editor.putBoolean("rejected", true);
            editor.putBoolean("disallow", true);
            editor.commit();
            dialog.dismiss();
            loader.mDialogMsg = null;
         }
      });
      dismissAlert(loader);
      loader.mDialogMsg = alertDialogBuilder.create();
      loader.mDialogMsg.show();
   }

   public static void showWelcomeDialog(final WebLoader loader, final Editor editor) {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(loader);
      alertDialogBuilder.setIcon(R.drawable.ic_wifi_out).setCancelable(false);
      alertDialogBuilder.setMessage(loader.getResources().getString(R.string.TRANSLATION_WELCOME)).setTitle(loader.getResources().getString(R.string.TRANSLATION_WELCOME_TITLE));
      alertDialogBuilder.setPositiveButton(R.string.TRANSLATION_ACCEPT, new DialogInterface.OnClickListener() {
         @Override
		public void onClick(DialogInterface dialog, int which) {
            editor.putBoolean("welcome", true);
            editor.commit();
            dialog.dismiss();
            loader.mDialogMsg = null;
         }
      });
      dismissAlert(loader);
      loader.mDialogMsg = alertDialogBuilder.create();
      loader.mDialogMsg.show();
   }
}
