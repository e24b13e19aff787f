package com.elravo.adn.huichuan.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.elravo.api.IActivityBridge;

import java.lang.ref.WeakReference;

/**
 * The landing page: the ad's video on top for video styles, the page in a WebView below it.
 * Downloads from the page go to the system unless the intent forbids them.
 */
public class BrowserActivityImp implements IActivityBridge {

    /**
     * Static hand-off: it is set before the page opens, and onCreate clears it so a video goes to
     * one page only.
     */
    public static WeakReference<View> mVideoViewRef;

    private WebView mWebView;
    private View mVideoView;
    private ViewGroup mVideoParent;
    private int mVideoIndex;
    private ViewGroup.LayoutParams mVideoParams;

    @Override
    public void onCreate(final Activity activity, Bundle savedInstanceState) {
        Intent intent = activity.getIntent();
        activity.setTitle(intent.getStringExtra("title"));
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        mVideoView = mVideoViewRef == null ? null : mVideoViewRef.get();
        mVideoViewRef = null;
        if (mVideoView != null) {
            // The video moves here from the ad's view and goes back when the page closes.
            mVideoParent = (ViewGroup) mVideoView.getParent();
            if (mVideoParent != null) {
                // Index and params are saved so onDestroy can put the video back at the same
                // position with the same layout.
                mVideoIndex = mVideoParent.indexOfChild(mVideoView);
                mVideoParams = mVideoView.getLayoutParams();
                // A view can have only one parent; addView throws if it is still attached
                // elsewhere.
                mVideoParent.removeView(mVideoView);
            }
            // The video keeps its own height at the top of the page.
            root.addView(mVideoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        mWebView = new WebView(activity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        // When forbid_page_dl is set, no listener is installed, so page downloads are never handed
        // to the system.
        if (!intent.getBooleanExtra("forbid_page_dl", false)) {
            mWebView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                    // Any app that handles ACTION_VIEW for the URL may take the download.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });
        }
        // Height 0 with weight 1 makes the page fill whatever height the video leaves.
        root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1F));
        activity.setContentView(root);
        mWebView.loadUrl(intent.getStringExtra("url"));
    }

    @Override
    public void onDestroy() {
        // The video goes back only when it had a parent at creation; otherwise it stays in the
        // page root.
        if (mVideoView != null && mVideoParent != null) {
            ((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
            mVideoParent.addView(mVideoView, mVideoIndex, mVideoParams);
        }
        mWebView.destroy();
    }
}
