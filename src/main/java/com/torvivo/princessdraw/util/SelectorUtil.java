/*
 * Builds a two-state drawable for checkable views. It shows the normal icon when unchecked and the
 * checked icon when checked. Passing -1 for either resource id leaves that state with no drawable.
 */
package com.torvivo.princessdraw.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

public class SelectorUtil {
    public static StateListDrawable newCbSelector(Context context, int normalIcon, int checkedIcon) {
        StateListDrawable cbSelector = new StateListDrawable();
        Drawable normal = normalIcon == -1 ? null : ContextCompat.getDrawable(context, normalIcon);
        Drawable checked = checkedIcon == -1 ? null : ContextCompat.getDrawable(context, checkedIcon);
        // The negated attribute means "not checked". The two state sets are mutually exclusive, so
        // exactly one of them matches for any checked value.
        cbSelector.addState(new int[]{-android.R.attr.state_checked}, normal);
        cbSelector.addState(new int[]{android.R.attr.state_checked}, checked);
        return cbSelector;
    }
}
