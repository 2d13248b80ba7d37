/*
 * Builds a WebView that fills the width and loads YouTube's embed page for the video id stored
 * under YOUTUBE_ID in the fragment's arguments.
 */
package com.selvilia.faw2020.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/** Plays the YouTube video whose id is in its arguments, on YouTube's embed page. */
public class YoutubeFragment extends Fragment {
    public static final String YOUTUBE_ID = "com.selvilia.faw2020.models.YOUTUBE_ID";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The embed player needs JavaScript to run.
        webView.getSettings().setJavaScriptEnabled(true);
        // requireArguments throws IllegalStateException when the fragment has no arguments, so the
        // creator must set them before the fragment is shown.
        webView.loadUrl("https://www.youtube.com/embed/" + requireArguments().getString(YOUTUBE_ID));
        return webView;
    }
}
