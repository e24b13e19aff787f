package com.elravo.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.elravo.sdk.business.engine.AdEngine;

/**
 * The SDK's resources looked up by name in the app's package.
 */
public final class ResourceUtil {

    /**
     * Names are looked up in the app's own package, so the resources must be merged into the app.
     * An unknown name gives id 0.
     */
    private static int getId(String name, String type) {
        Context context = AdEngine.getApplicationContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static int getViewId(String name) {
        return getId(name, "id");
    }

    public static int getStringId(String name) {
        return getId(name, "string");
    }

    public static int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public static Drawable getDrawable(String name) {
        // Both getDrawable and getColor throw Resources.NotFoundException when the lookup returned
        // id 0.
        return AdEngine.getApplicationContext().getDrawable(getDrawableId(name));
    }

    public static int getColor(String name) {
        return AdEngine.getApplicationContext().getColor(getId(name, "color"));
    }

    public static String getString(String name, Object... args) {
        Context context = AdEngine.getApplicationContext();
        // With no args the string is returned as stored, so literal percent signs are not read as
        // format specifiers.
        return args.length == 0 ? context.getString(getStringId(name)) : context.getString(getStringId(name), args);
    }

    public static String getFormattedString(String name, Object... args) {
        return getString(name, args);
    }
}
