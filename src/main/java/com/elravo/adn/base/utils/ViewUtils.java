package com.elravo.adn.base.utils;

import android.view.View;

public final class ViewUtils {

    public static void setVisibility(View view, int visibility) {
        // A null view is ignored rather than throwing.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
