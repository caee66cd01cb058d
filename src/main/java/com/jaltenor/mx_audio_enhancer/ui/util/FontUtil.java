package com.jaltenor.mx_audio_enhancer.ui.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontUtil {

    /**
     * Loaded once and then shared by all calls; the first caller's context supplies the assets.
     */
    private static Typeface typeface;

    /**
     * Sets the app's typeface on every TextView in the given view tree. The font is loaded from
     * the assets once.
     */
    public static void setTypeface(Context context, View view) {
        if (typeface == null)
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");

        // TextView subclasses such as Button also match here. A TextView is not searched for
        // children, and other non-group views are left alone.
        if (view instanceof TextView)
            ((TextView) view).setTypeface(typeface);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                setTypeface(context, ((ViewGroup) view).getChildAt(i));
    }
}
