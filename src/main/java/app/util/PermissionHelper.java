/*
 * Asks for runtime permissions and interprets the results, with a stored boolean per permission to
 * tell a first request from a denial the system no longer prompts for. requestPermission marks the
 * permission as asked and stores the request code in pendingRequestCode. handlePermissionResult
 * later matches the callback's code against that value. openAppSettings opens the app's system
 * settings page.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {
   
    /**
     * Starts at the storage code, so a storage result is recognised even if no request was made in
     * this process.
     */
    public static int pendingRequestCode = PermissionHelper.REQUEST_CODE_WRITE_EXTERNAL_STORAGE;

    /**
     *
     * 让应用权限设置界面显示
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets a non-Activity context start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * 申请写外部存储权限
     * @return
     *  0 已授权
     *  2 被拒绝
     *  1 申请权限中
     */
    public static int requestStoragePermission(Activity activity) {
        return requestPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                      PermissionHelper.REQUEST_CODE_WRITE_EXTERNAL_STORAGE, "permission_external_storage");
    }

    /**
     * 处理权限申请的结果
     *
     * 比如使用  WRITE_EXTERNAL_STORAGE 权限，权限请求后
     *  2 - 被拒绝
     *  1 - 允许使用
     *  0 - 未处理过此权限 与上面的方法同步使用
     */
    public static int handlePermissionResult(int requestCode, int[] grantResults) {
        if (requestCode != PermissionHelper.pendingRequestCode) {
            return 0;
        }
        // An empty grantResults array counts as denied (2).
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? 1 : 2;
    }

    // 自定义的权限请求码
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 0x261;
    /**
     * @param permissionName `Manifest.permission#*`
     * @param requestCode `PermissionHelper#REQUEST_CODE_*`
     * @param preferenceKey defaults to permissionName if null
     * @return 0-已允许 1-申请中 2-被拒绝
     */
    public static int requestPermission(Activity activity, String permissionName, int requestCode, String preferenceKey) {
        if (preferenceKey == null) {
            preferenceKey = permissionName;
        }
        int permissionCheck = ContextCompat.checkSelfPermission(activity, permissionName);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return 0;
        }
        // The first call finds the flag false and always shows the dialog. Later, if the system no
        // longer wants a rationale, the result is denied without asking again.
        if (PrefsHelper.getPrefBoolean(activity, preferenceKey, false)
            && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName)) {
            return 2;
        }
        PrefsHelper.putPrefBoolean(activity, preferenceKey, true);
        String[] perms = {permissionName};
        ActivityCompat.requestPermissions(activity, perms, requestCode);
        // Set after requesting, so handlePermissionResult accepts only the most recent request's
        // code.
        PermissionHelper.pendingRequestCode = requestCode;
        return 1;
    }
}
