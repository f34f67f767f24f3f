/*
 * Shows long-duration snackbars with shared styling: a light grey background, dark message text
 * capped at three lines, and a blue action label. One variant offers no working action. The other
 * offers a settings action that passes the saved context to PermissionHelper.openAppSettings.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.torvivo.princessdraw.R;

public class SnackbarHelper {

    public static void showSnackbar(View parent, int message) {
        final Snackbar snackbar = Snackbar.make(parent, message, Snackbar.LENGTH_LONG);
        // With a null listener, the Material Snackbar hides the action view, so the OK label does
        // not appear and the snackbar only times out or is swiped away.
        snackbar.setAction("OK", null);
        snackbar.setActionTextColor(0xFF3190FF); // blue
        snackbar.getView().setBackgroundColor(0xFFF0F0F0);
        TextView tv = snackbar.getView()
                .findViewById(R.id.snackbar_text);
        tv.setMaxLines(3);
        tv.setTextColor(0xFF222222);
        snackbar.show();
    }

    /**
     * Both message and the action label are string resource ids. Snackbar.make searches up from
     * parent for a container to attach to.
     */
    public static void showPermissionSnackbar(Context context, View parent, int message) {
        final Snackbar snackbar = Snackbar.make(parent, message,
                Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.permission_setting, new PermissionSettingListener(context));
        snackbar.setActionTextColor(0xFF3190FF); // blue
        snackbar.getView().setBackgroundColor(0xFFF0F0F0);
        TextView tv = snackbar.getView()
                .findViewById(R.id.snackbar_text);
        tv.setMaxLines(3);
        tv.setTextColor(0xFF222222);
        snackbar.show();
    }

    /**
     * Keeps the context given at creation so the action can still use it when tapped, after
     * showPermissionSnackbar has returned.
     */
    public static class PermissionSettingListener implements View.OnClickListener {
        public final Context context;

        public PermissionSettingListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            PermissionHelper.openAppSettings(context);
        }
    }
}
