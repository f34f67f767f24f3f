/*
 * Reads version data and the debuggable flag for a package, returning 0, an empty string or false
 * when the lookup fails. It also shows a rating dialog whose button clicks go to
 * FeedbackClickListener. That listener either stores a counter value and calls IntentLauncher, or
 * opens an email compose screen, and shows a toast when no mail app can take the intent.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.torvivo.princessdraw.R;

import java.util.List;

public class AppUtils {
    /**
     * Any failure in the lookup, such as a package that is not installed, is printed and turned
     * into 0.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The flags bitmask is tested only for FLAG_DEBUGGABLE; a non-zero AND means the bit is set.
     */
    public static boolean isDebuggable(Context context) {
        try {
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) return true;
        } catch (Exception e) {}
        return false;
    }

    /**
     * The dialog is already showing when it is returned, so the caller only keeps it to dismiss it
     * later.
     */
    public static Dialog showRateDialog(Context context) {
        TextDialog dialog = new TextDialog(context);
        dialog.setMessageRes(R.string.evaluate_app);
        dialog.setNegativeButtonRes(R.string.like);
        dialog.setPositiveButtonRes(R.string.feedback);
        dialog.setListener(new FeedbackClickListener(context));
        dialog.show();

        return dialog;
    }

    public static class FeedbackClickListener implements BaseButtonDialog.OnButtonClickListener {
        public final Context context;

        public FeedbackClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onButtonClick(int viewId) {
            // Any view id other than the two dialog buttons is ignored.
            switch (viewId) {
                case R.id.dialog_negative:
                    // Stores -10000 under "counter" before the launch, so that value is saved even
                    // if the launch fails.
                    PrefsHelper.putPrefInt(context, "counter", -10000);
                    IntentLauncher.launch(context, AppFlags.languageCode);
                    break;
                case R.id.dialog_positive:
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:feedback@mail.example"));
                    // A mailto intent with no matching activity would make startActivity throw, so
                    // an empty query result leads to the toast instead.
                    List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);

                    if (!list.isEmpty()) {
                        // The subject is the feedback string, then the module name in parentheses,
                        // then ": ".
                        intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.feedback) + "(" + context.getResources().getString(R.string.learn2draw_module_name) + "): ");
                        context.startActivity(intent);
                    } else Toast.makeText(context, R.string.not_installed_mailbox, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
