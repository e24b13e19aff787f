package com.elravo.api;

import android.content.Context;
import android.view.View;

/**
 * The slide touch of a native ad: a slide view that turns a slide into a click.
 */
public interface ISdkViewTouchService {

    /**
     * The view is built for the given context; the caller adds it to the ad.
     */
    View getSlideView(Context context);

    void setAlreadyClicked(boolean clicked);

    boolean hideSlideViewIfNeed();
}
