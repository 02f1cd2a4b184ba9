/*
 * Runs the app's site inside one WebView activity and decides, for every navigation, whether the
 * page stays in the WebView or goes to another app. onCreate configures the WebView and installs a
 * chrome client for progress, file uploads and fullscreen video. It also installs a WebViewClient
 * that routes links and tracks load state, then picks a start URL from the launching intent. The
 * page callbacks share the flags loadWebOk and loadedWebBlank with onResume: a page that started
 * and finished without an error is remembered as the last URL. An error or a lost network swaps in
 * an empty page, and onResume reloads the last URL once the network is back. onPause and onResume
 * also stop and restart a periodic redraw loop and flush cookies.
 */
package com.quasalia.creerendios;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.N)
@SuppressLint("SetJavaScriptEnabled")
public class WebLoader extends Activity
{
    public VideoEnabledWebView mWebView;
    public WebSettings mWebSettings;
    public ProgressBar mProgress;
    /**
     * Holds the page's pending file-chooser callback between onShowFileChooser and the result for
     * request 93; every path that answers it also sets it back to null.
     */
    public ValueCallback mUploadMessage;
    public RelativeLayout mImageLoading;

    /**
     * mFirstLoad limits the empty-search keyboard to the first finished page; loadWebOk is true
     * from onPageStarted until the page finishes or fails; loadedWebBlank marks that the empty
     * page replaced the site; emptyQuery marks a search launch with a blank query.
     */
    public boolean mFirstLoad,loadWebOk,loadedWebBlank,emptyQuery;
    /**
     * Time of the latest page start, read by the loading overlay's touch listener to decide
     * whether a tap may dismiss it.
     */
    public Date mLoadTime;

    public VideoEnabledWebChromeClient webChromeClient;

    /**
     * redrawWeb is a three-state switch for the redraw loop: 2 means no tick is scheduled, 1 keeps
     * the loop running, and 0 asks a running loop to stop at its next tick. redrawInterval is the
     * delay in milliseconds between ticks.
     */
    public Integer redrawWeb,redrawInterval;
    /**
     * mVoidWeb is an empty page titled with the app name, loaded in place of the site when offline
     * or after a load error.
     */
    public String mDomain,mAppId,mVoidWeb;
    public AlertDialog mDialogMsg;

    // Metodos utilzados para gestion de sessiones cookies
    final void cookieSave()
    {
        // CookieSyncManager.getInstance only works after createInstance, which onCreate calls on
        // the same pre-Lollipop branch; newer versions write cookies to storage with flush
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            CookieSyncManager.getInstance().sync();
        else
            CookieManager.getInstance().flush();
    }

    // Metodo para forzar el redibujado periodico del WebView
    private void forceWebRedraw()
    {
        // A runnable is posted only when none is scheduled, so calling this from every onResume
        // cannot stack loops; if one is still pending after onPause set 0, setting 1 below lets it
        // keep running.
        if (redrawWeb==2) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Each tick repaints and reschedules itself, and the delay grows by 100 ms per
                    // tick from 300 to 3000: 300, 400, … 2900, 3000, then it stays at 3000. A
                    // value below 300, such as the 250 set by onPageStarted, does not grow until
                    // onPageFinished resets it to 300. Any state other than 1 ends the loop and
                    // marks it as not scheduled.
                    if (redrawWeb==1) {
                        mWebView.invalidate();
                        mWebView.postDelayed(this, redrawInterval);
                        if (redrawInterval>=300 && redrawInterval<3000) {
                            redrawInterval = redrawInterval + 100;
                        }
                    }
                    else
                        redrawWeb=2;
                }
            });
        }
        // Set after posting, so the first tick, which runs later on the UI thread, sees 1 and
        // starts repainting.
        redrawWeb=1;
    }

    // Guardar la fecha y hora actual
    final void updateAction() {
        // Stores the current time as "yyyy/MM/dd HH:mm:ss" under key notyinit; Locale.US keeps the
        // digits fixed whatever the device language, and commit writes before returning. Runs at
        // launch and after every finished page.
        SharedPreferences sPref = this.getSharedPreferences("amordedios", Context.MODE_PRIVATE);
        String currentDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
        SharedPreferences.Editor sEdit = sPref.edit();
        sEdit.putString("notyinit",currentDate);
        sEdit.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Request code 93 is the one started by onShowFileChooser; all other results go to the
        // default handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && requestCode==93) {
            if(null == mUploadMessage) return;
            try {
                // If the chooser is cancelled the intent can be null, so getData throws and the
                // catch answers the page with null; a result without data gives an empty array
                // instead.
                Uri result = intent.getData();
                Uri[] uris = result==null ? new Uri[0] : new Uri[] { result };
                mUploadMessage.onReceiveValue(uris);
                mUploadMessage = null;
            }
            catch (Exception e) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }
        else
            super.onActivityResult(requestCode, resultCode, intent);
    }

    // Gestiona el cierre de la app cuando se pulsa atras
    @Override
    public void onBackPressed()
    {
        // The chrome client gets the first chance, so Back leaves fullscreen video before it walks
        // WebView history, and the activity closes only when no history is left.
        if (!webChromeClient.onBackPressed())
        {
            if (mWebView.canGoBack())
                mWebView.goBack();
            else
                super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewGroup contentView = findViewById(R.id.content_view);
        contentView.setVisibility(View.INVISIBLE);
        View nonVideoLayout = findViewById(R.id.nonvideoview);

        mLoadTime = new Date();
        mFirstLoad= false;
        loadWebOk = false;
        loadedWebBlank = false;
        mUploadMessage = null;
        emptyQuery = false;
        mDialogMsg = null;
        // Starts at 2 so the first onResume schedules the redraw loop.
        redrawWeb = 2;
        redrawInterval = 300;
        mVoidWeb="<html><head><title>"+getResources().getString(R.string.AppName)+"</title></head><body></body></html>";

        // Definicion de los valores por defecto de la app
        mDomain = getResources().getString(R.string.default_server);
        mAppId = getResources().getString(R.string.AppProfileAndroid);

        mWebView = findViewById(R.id.activity_main_webview);
        mImageLoading = findViewById(R.id.LoadingImageView);
        mProgress = findViewById(R.id.activity_main_progress);
        // Tints the progress drawable with the primary colour; SRC_IN keeps the bar's shape and
        // replaces only its colour.
        mProgress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        // The user agent then gets " WebViewApp/1.0" appended to the default string, so every
        // request from this WebView carries that marker.
        mWebSettings = mWebView.getSettings();

        // Anadir el identificador de la app al User-Agent
        mWebSettings.setUserAgentString(mWebSettings.getUserAgentString()+" WebViewApp/1.0");

        // Pemitir el JavaScript
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setGeolocationEnabled(false);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setSaveFormData(false);
        mWebSettings.setDatabaseEnabled(true);

        // Before Lollipop the database path is set by hand and a CookieSyncManager must exist,
        // which cookieSave relies on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            mWebSettings.setDatabasePath(getApplicationContext().getDir("dbweb", Context.MODE_PRIVATE).getPath());

            // Manage cookies
            CookieSyncManager.createInstance(mWebView.getContext());
        }
        else
        {
            // Enable the bad content
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE,null);

            mWebSettings.setAppCacheEnabled(true);
            mWebSettings.setAppCachePath(getApplicationContext().getDir("appcache", Context.MODE_PRIVATE).getPath());

            // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and a
            // non-translucent status bar, hence both flag changes first.
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

            // Auto-play for video from Android 5.0
            mWebSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setSupportMultipleWindows(false);
        mWebView.clearHistory();
        mWebView.clearSslPreferences();
        mWebView.clearFormData();
        mWebView.clearMatches();

        // Manage events-state of WebView
        mWebView.setFocusableInTouchMode(true);
        mWebView.setFocusable(true);
        mWebView.setHapticFeedbackEnabled(true);
        mWebView.setClickable(true);
        // Every download is passed by URL to Utilities.openExternal instead of being fetched by
        // the WebView; user agent, disposition, type and size go unused.
        mWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Utilities.openExternal(WebLoader.this, url);
            }
        });

        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, contentView,
                null, mWebView)
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                // Progress goes to the bar before the parent client handles it; onPageStarted and
                // onPageFinished also force it to 0 and 100.
                mProgress.setProgress(progress);
                super.onProgressChanged(view, progress);
            }

            // Metodo para adjuntar ficheros
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback,  FileChooserParams fileChooserParams)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    try {
                        // An earlier callback still waiting is answered with null first, since the
                        // page expects one answer per chooser request.
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                        }

                        mUploadMessage = filePathCallback;
                        // Asks for any openable file inside a system chooser; returning true tells
                        // the WebView this activity will answer the callback, and false is
                        // returned if the chooser cannot start.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");

                        Intent gallery = new Intent(Intent.ACTION_CHOOSER);
                        gallery.putExtra(Intent.EXTRA_INTENT, intent);
                        gallery.putExtra(Intent.EXTRA_TITLE, "Elige el Fichero");
                        startActivityForResult(gallery, 93);
                        return true;

                    } catch (Exception e) {
                        return false;
                    }
                }
                else
                    return false;
            }
        };

        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
        {
            @Override
            public void toggledFullscreen(boolean fullscreen)
            {
                // Define fullscreen for video
                if (fullscreen)
                {
                    // Entering fullscreen hides the status bar, keeps the screen on, dims system
                    // UI and forces landscape; leaving clears the same two flags and hands
                    // orientation back to the sensor.
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                else
                {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        });

        mWebView.setWebChromeClient(webChromeClient);

        // Anadimos el proxy para los clicks de apps o pagos
        mWebView.setWebViewClient(new WebViewClient() {

            private boolean acopladoAndroid(WebView view,String url)
            {
                // Reset on each navigation so the flag reflects only the latest one.
                loadedWebBlank = false;

                if (!Utilities.checkNetwork(WebLoader.this))
                {
                    // Offline, the navigation is cancelled and the empty page shown; the final
                    // return true at the end is reached only from this branch.
                    mWebView.loadData(mVoidWeb,"text/html","UTF-8");
                    loadedWebBlank = true;
                }
                else if ((!url.toLowerCase().startsWith("http")) && (!url.toLowerCase().startsWith("https")) && (!url.toLowerCase().startsWith("file")))
                {
                    // Abrir los esquemas no web con una app externa
                    try {
                        // Non-web schemes go to an ACTION_VIEW intent; if no app can take it the
                        // error is dropped, yet true is still returned so the WebView does not
                        // load the scheme itself.
                        Uri u = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, u);
                        startActivity(intent);
                    } catch (Exception e) { }
                    return true;
                }
                else if (url.endsWith(".pdf")) {
                    // The match is case-sensitive on the very end of the URL: "a/doc.pdf" opens
                    // externally, while "a/doc.PDF" or "a/doc.pdf?x=1" go on to the host rules.
                    Utilities.openExternal(WebLoader.this, url);
                    return true;
                }
                else
                {
                    if (Uri.parse(url).getHost() == null || Uri.parse(url).getHost().equals(mDomain))
                        return false;
                    else if (Uri.parse(url).getHost().endsWith("youtube.com") || Uri.parse(url).getHost().endsWith("youtu.be") || Uri.parse(url).getHost().endsWith("youtube.es")) {
                        Utilities.openExternalYoutube(WebLoader.this, url);
                        return true;
                    }
                    else if (Uri.parse(url).getHost().endsWith("facebook.com")) {
                        // The Facebook opt-in plugin dialog is replaced by a fixed page URL before
                        // opening.
                        if (url.contains("facebook.com/dialog/plugin.optin"))
                            url = "https://m.facebook.com/example.page/";

                        Utilities.openSocialUrl(WebLoader.this, "facebook", url);
                        return true;
                    }
                    else if (Uri.parse(url).getHost().endsWith("plus.google.com")) {
                        Utilities.openSocialUrl(WebLoader.this, "plus", url);
                        return true;
                    }
                    else if (Uri.parse(url).getHost().endsWith("play.google.com")) {
                        // Any Play Store link opens the store entry for mAppId, whatever app the
                        // link named.
                        Utilities.openMarket(WebLoader.this, mAppId);
                        return true;
                    }
                    else if (Uri.parse(url).getHost().endsWith("twitter.com")) {
                        Utilities.openSocialUrl(WebLoader.this, "twitter", url);
                        return true;
                    }
                    else if (Uri.parse(url).getHost().endsWith("first-site.example")) {
                        Utilities.openMarket(WebLoader.this, "com.example.firstapp");
                        return true;
                    }
                    else if (Uri.parse(url).getHost().endsWith("second-site.example")) {
                        Utilities.openMarket(WebLoader.this, "com.example.secondapp");
                        return true;
                    }
                    else {
                        // Every other outside host leaves the WebView through
                        // Utilities.openExternal.
                        Utilities.openExternal(WebLoader.this, url);
                        return true;
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

                // Save the cookies when finished
                cookieSave();

                // En cualquier peticion quitamos la imagen de Loading
                mImageLoading.setVisibility(View.GONE);
                mProgress.setProgress(100);

                // emptyQuery shows the keyboard only once, on the first finished page after a
                // blank search launch.
                if (mFirstLoad==false)
                {
                    if (emptyQuery) {
                        // Mostrar el Teclado Virtual
                        InputMethodManager mgr = (InputMethodManager) WebLoader.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.showSoftInput(mWebView, InputMethodManager.SHOW_IMPLICIT);
                    }
                    mFirstLoad = true;
                }

                try
                {
                    // loadWebOk is true only when onPageStarted ran and no onReceivedError
                    // followed, so only such pages become the last URL; clearing it in every
                    // branch means a second finish without a new start saves nothing.
                    if (loadWebOk == true) {
                        loadWebOk = false;
                        Utilities.setLastUrl(WebLoader.this, url);
                    }
                    else
                        loadWebOk = false;
                }
                catch (Exception e) {
                    loadWebOk = false;
                }

                // Actualizar el momento de la inicializacion a la actual
                updateAction();

                // Intervalo de redibujado
                redrawInterval = 300;
            }

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);

                // Marks a load in progress, shows the overlay and resets progress and mLoadTime;
                // the 250 ms redraw interval then stays fixed until onPageFinished sets 300.
                loadWebOk = true;
                mImageLoading.setVisibility(View.VISIBLE);
                mProgress.setProgress(0);
                mLoadTime = new Date();

                // Intervalo de redibujado
                redrawInterval = 250;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Both branches replace the failing page with mVoidWeb and set loadedWebBlank, so
                // onResume reloads the last URL once the network returns; only the message differs
                // by Android version.
                loadWebOk = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AppMessages.showNetworkErrorModern(WebLoader.this);
                    mWebView.loadData(mVoidWeb, "text/html", "UTF-8");
                    loadedWebBlank = true;
                }
                else {
                    AppMessages.showNetworkError(WebLoader.this);
                    mWebView.loadData(mVoidWeb, "text/html", "UTF-8");
                    loadedWebBlank = true;
                }
            }

            // Both overloads route to acopladoAndroid, so the request-based callback and the older
            // string one follow the same rules.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                return acopladoAndroid(view,request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return acopladoAndroid(view,url);
            }
        });

        mWebView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Focus is requested on touch so form fields in the page can receive the keyboard;
                // returning false lets the WebView still handle the touch.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        if (v.hasFocus() == false)
                            v.requestFocus();
                        v.performClick();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (v.hasFocus() == false)
                            v.requestFocus();
                        break;
                }

                return false;
            }
        });

        mImageLoading.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // A tap dismisses the overlay only more than 3000 ms after the latest page
                    // start: at 2500 ms it stays, at 3100 ms it hides. onPageFinished hides it in
                    // any case.
                    long elapsedMillis = new Date().getTime() - mLoadTime.getTime();
                    if (elapsedMillis>3000)
                        mImageLoading.setVisibility(View.GONE);
                    view.performClick();
                }
                return false;
            }
        });

        // Captamos para ver si hay params de ENTRADA: VIEW y SEARCH
        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // Trims, turns each run of whitespace into one "+", and Uri.encode leaves "+"
            // unescaped, so "  hello   world " becomes "hello+world"; a blank query becomes "" and
            // sets emptyQuery.
            query = query.trim().replaceAll("\\s+", "+");
            if (query.isEmpty())
                emptyQuery=true;

            Utilities.loadStartPage(WebLoader.this,"http://"+mDomain+"/?platform=android&s="+Uri.encode(query, "+"));
        }
        else if (Intent.ACTION_VIEW.equals(intent.getAction()))
        {
            Uri mUri = intent.getData();
            // A VIEW link opens directly only when it is http or https and its host equals mDomain
            // ignoring case; anything else falls back to the last URL.
            if (mUri != null
                    && ("http".equalsIgnoreCase(mUri.getScheme()) || "https".equalsIgnoreCase(mUri.getScheme()))
                    && mDomain.equalsIgnoreCase(mUri.getHost()))
            {
                Utilities.loadStartPage(WebLoader.this,mUri.toString());
            }
            else
                Utilities.loadStartPage(WebLoader.this,Utilities.getLastUrl(WebLoader.this));
        }
        else
        {
            // A plain launch shows the welcome and launch messages, then reopens the last URL.
            AppMessages.appWelcome(WebLoader.this);
            AppMessages.appLaunched(this);
            // Main page
            Utilities.loadStartPage(WebLoader.this,Utilities.getLastUrl(WebLoader.this));
        }

        // Update action time
        updateAction();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No action bar in this version of the application
        return false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Child views are removed before destroy, and the field is cleared so nothing reaches the
        // destroyed WebView through it.
        if (null!=mWebView)
        {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        mWebView = null;
    }

    @Override
    public void onPause()
    {
        // Save the cookies in invisible status
        cookieSave();

        // 0 makes a running redraw loop stop at its next tick; the bar is set full so no partial
        // progress shows while paused.
        redrawWeb = 0;
        mProgress.setProgress(100);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        cookieSave();

        // Hides the overlay and progress, resets the interval and restarts the redraw loop; then,
        // if the empty page was shown and the network is back, the last URL is reloaded.
        mProgress.setProgress(100);
        mImageLoading.setVisibility(View.GONE);

        // Intervalo de redibujado
        redrawInterval = 300;
        forceWebRedraw();

        // Recargar la ultima URL si se mostro la pagina vacia
        if (Utilities.checkNetwork(WebLoader.this) && loadedWebBlank)
            mWebView.loadUrl(Utilities.getLastUrl(WebLoader.this));
    }
}
