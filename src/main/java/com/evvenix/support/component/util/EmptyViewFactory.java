/*
 * Inflates the shared empty-view layout and sets its text; the picture variants also colour the
 * text and show the image. The three-argument form takes the text colour from the t_2 colour
 * resource.
 */
package com.evvenix.support.component.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.res.R;

/**
 * Builds the view shown in place of an empty list: a picture over a line of text. Each call gives
 * a new view.
 */
public class EmptyViewFactory {

    public static View createEmptyView(Context context, int drawableRes, String text) {
        return createEmptyView(context, drawableRes, text, context.getResources().getColor(R.color.t_2));
    }

    public static View createEmptyView(Context context, int drawableRes, String text, int textColor) {
        // Starts from the text-only view, so both variants share the layout and the text setup.
        View view = createTextEmptyView(context, text);
        ((TextView) view.findViewById(R.id.empty_text)).setTextColor(textColor);
        ImageView image = (ImageView) view.findViewById(R.id.empty_image);
        image.setImageResource(drawableRes);
        // Set explicitly, since the text-only view leaves the image's visibility as the layout
        // defines it.
        image.setVisibility(View.VISIBLE);
        return view;
    }

    public static View createTextEmptyView(Context context, String text) {
        // With a null parent, no layout params come from a root, and the caller attaches the view
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.global_empty_view, null);
        ((TextView) view.findViewById(R.id.empty_text)).setText(text);
        return view;
    }
}
