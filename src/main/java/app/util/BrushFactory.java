package app.util;

import android.content.Context;

import com.torvivo.drawapp.learn_to_draw.brush.BaseBrush;

public class BrushFactory {

    /**
     * Makes the brush of the given class through its (Context) constructor; null when it cannot
     * be made, e.g. for a null name.
     */
    public static BaseBrush create(Context context, String className) {
        try {
            return (BaseBrush) Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
