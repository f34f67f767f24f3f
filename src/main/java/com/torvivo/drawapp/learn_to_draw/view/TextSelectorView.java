/*
 * Shows text in the GillSans_SemiBold asset font and gives press feedback: the text turns light
 * gray on touch down and back to white on release, cancel, or a drag that leaves the view.
 */
package com.torvivo.drawapp.learn_to_draw.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.ViewGeometry;

public class TextSelectorView extends AppCompatTextView {
	
	public TextSelectorView(Context context) {
        this(context, null);
    }

    public TextSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public TextSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(),
        		"GillSans_SemiBold.ttf"));
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	setTextColor(Color.LTGRAY);
            break;

        case MotionEvent.ACTION_UP:
        	// White is set on every release, so a text color set elsewhere is replaced after the
        	// first touch.
        	setTextColor(Color.WHITE);
            break;

        case MotionEvent.ACTION_MOVE:
            // Only ACTION_DOWN sets gray, so dragging back inside the view after leaving it keeps
            // the text white.
            if(!ViewGeometry.isTouchInView(this, event)){
            	setTextColor(Color.WHITE);
            }
            break;

        case MotionEvent.ACTION_CANCEL:
        	setTextColor(Color.WHITE);
            break;
        }
		// Passing the event on keeps the text view's normal click and press handling.
		return super.onTouchEvent(event);
	}

}
