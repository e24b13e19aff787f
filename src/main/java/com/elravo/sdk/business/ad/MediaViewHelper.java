package com.elravo.sdk.business.ad;

import android.view.View;

import com.elravo.sdk.business.adn.adapter.AdAdapter;

/**
 * Binds a media view to its ad.
 */
public final class MediaViewHelper {

    public static void bindMediaView(View mediaView, AdAdapter adapter) {
        // Replaces any earlier tag on the view with the adapter.
        mediaView.setTag(adapter);
        adapter.setMediaBound();
    }
}
