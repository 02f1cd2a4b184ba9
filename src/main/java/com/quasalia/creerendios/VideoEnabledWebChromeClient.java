/*
 * Swaps a page's fullscreen video view into videoView and hides nonVideoView, then swaps back when
 * the WebView asks or onBackPressed ends fullscreen. onShowCustomView stores the view and its
 * CustomViewCallback, and onHideCustomView uses and clears both, so customView being set is the
 * record that fullscreen is on. The optional ToggledFullscreenCallback hears true after the swap
 * in and false after the swap out.
 */
package com.quasalia.creerendios;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's fullscreen video in videoView in place of nonVideoView, and tells the callback
 * when fullscreen starts and ends.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient
{
    /**
     * Set through setOnToggledFullscreen; it may stay null, and both places that call it check for
     * that first.
     */
    public interface ToggledFullscreenCallback
    {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View nonVideoView;
    private final ViewGroup videoView;
    private final View loadingView;
    /**
     * Set by onShowCustomView and cleared by onHideCustomView; null means no fullscreen view is
     * shown, which is what onBackPressed and the guard in onHideCustomView test.
     */
    private View customView;
    private CustomViewCallback customViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View nonVideoView, ViewGroup videoView, View loadingView, VideoEnabledWebView webView)
    {
        this.nonVideoView = nonVideoView;
        this.videoView = videoView;
        this.loadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback)
    {
        toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback)
    {
        customView = view;
        customViewCallback = callback;
        nonVideoView.setVisibility(View.INVISIBLE);
        // MATCH_PARENT in both directions makes the video fill videoView.
        videoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null)
            toggledFullscreenCallback.toggledFullscreen(true);
    }

    @Override
    public void onHideCustomView()
    {
        // A repeated hide, or one with no fullscreen view, returns here, so the callback and the
        // listener are not told a second time.
        if (customView == null)
            return;

        // Cleared first: the WebView may call onHideCustomView again from onCustomViewHidden
        CustomViewCallback callback = customViewCallback;
        videoView.removeView(customView);
        customView = null;
        customViewCallback = null;
        videoView.setVisibility(View.INVISIBLE);
        nonVideoView.setVisibility(View.VISIBLE);
        callback.onCustomViewHidden();
        if (toggledFullscreenCallback != null)
            toggledFullscreenCallback.toggledFullscreen(false);
    }

    @Override
    public View getVideoLoadingProgressView()
    {
        return loadingView;
    }

    // Leaves fullscreen if a video is in it; false tells the activity to handle back itself
    public boolean onBackPressed()
    {
        if (customView == null)
            return false;
        // Goes through the same path the WebView uses, so the CustomViewCallback and the listener
        // are told as well.
        onHideCustomView();
        return true;
    }
}
