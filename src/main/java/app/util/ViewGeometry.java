/*
 * Screen-geometry helpers: a hit test of a touch against a view's on-screen rectangle, and an
 * estimate of the navigation bar height from display sizes.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ViewGeometry {

    public static boolean isTouchInView(View view, MotionEvent event) {
        int[] topLeft = new int[2];
        view.getLocationOnScreen(topLeft);
        int left = topLeft[0];
        int top = topLeft[1];
        // Compares raw screen coordinates with the view's screen position, edges included. A view
        // at left 100 with width 50 accepts rawX 150 but rejects 150.5.
        return !(event.getRawX() < left
                || event.getRawX() > left + view.getWidth()
                || event.getRawY() < top
                || event.getRawY() > top + view.getHeight());
    }
    

    public static int getNavigationBarHeight(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();

        int realHeight;

        try {
            // getRealMetrics is reached by reflection, so where the lookup or call throws, the
            // method returns 0.
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics",
                    DisplayMetrics.class);
            method.invoke(d, realDisplayMetrics);
            realHeight = realDisplayMetrics.heightPixels;
            int displayHeight = windowManager.getDefaultDisplay().getHeight();

            // Physical height minus the height available to the app. For example, a real height of
            // 1920 and a usable height of 1794 give 126 px.
            return realHeight - displayHeight;

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
