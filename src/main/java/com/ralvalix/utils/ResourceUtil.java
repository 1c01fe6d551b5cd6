/*
 * Looks up resource ids by name and type in the app's own package at runtime, so code can find
 * layouts, ids and drawables by string name; getIdentifier returns 0 when nothing matches.
 */
package com.ralvalix.utils;

import android.content.Context;

public class ResourceUtil {
    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
