/*
 * Forwards scale, alpha, translation and pivot values straight to the matching View setters, one
 * static method per property, with no other work.
 */
package com.melnodex.ui.util;

import android.view.View;

public class ViewTransforms {
    public static void setScaleX(View view, float value) {
        view.setScaleX(value);
    }

    public static void setScaleY(View view, float value) {
        view.setScaleY(value);
    }

    public static void setAlpha(View view, float value) {
        view.setAlpha(value);
    }

    public static void setTranslationX(View view, float value) {
        view.setTranslationX(value);
    }

    public static void setPivotX(View view, float value) {
        view.setPivotX(value);
    }

    public static void setPivotY(View view, float value) {
        view.setPivotY(value);
    }
}
