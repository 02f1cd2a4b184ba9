package com.quasalia.creerendios;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of layout activity_main, whose fullscreen videos VideoEnabledWebChromeClient shows.
 */
public class VideoEnabledWebView extends WebView
{
    // Called when the layout is inflated
    public VideoEnabledWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
