/*
 * Text view that sets the GillSans_SemiBold font from the app's assets in every constructor, so it
 * needs no font attribute in layouts.
 */
package com.torvivo.drawapp.learn_to_draw.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TypefaceTextView extends AppCompatTextView {
	public TypefaceTextView(Context context) {
        this(context, null);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each new view loads the font file again, and construction fails if the asset is missing.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(),
        		"GillSans_SemiBold.ttf"));
    }
    

}
