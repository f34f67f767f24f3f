/*
 * Runs the rate dialog and storage-permission helpers under Robolectric with a bare Activity. The
 * first test clicks the dialog's buttons in turn and checks the started intents, the stored
 * counter, and the toast shown when no mail app exists. The second test checks PermissionHelper's
 * return codes for a first request, a repeated one, the permission results, and an already granted
 * permission.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.torvivo.princessdraw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateTest {

    @Test
    public void likeOpensStoreFeedbackOpensMailOrToast() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog rate = AppUtils.showRateDialog(a);
        // In this dialog, dialog_negative is the button that opens the store; the counter is
        // expected to become -10000.
        rate.findViewById(R.id.dialog_negative).performClick();
        assertEquals(-10000, PrefsHelper.getPrefInt(a, "counter", 0));
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());

        // With no app resolving mailto, the positive button is expected only to show the
        // not_installed_mailbox toast and to start nothing.
        AppUtils.showRateDialog(a).findViewById(R.id.dialog_positive).performClick();
        assertEquals(a.getString(R.string.not_installed_mailbox), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // A fake activity with a SENDTO/mailto filter in the DEFAULT category makes the mail
        // intent resolvable, so the same click now starts it.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        pm.addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(mail, filter);
        AppUtils.showRateDialog(a).findViewById(R.id.dialog_positive).performClick();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("mailto", send.getData().getScheme());
        // Only the start of the subject is checked: the feedback string and an opening
        // parenthesis.
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(a.getString(R.string.feedback) + "("));
    }

    @Test
    public void permissionRequestAndResultCodes() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // A first request returns 1, stores its code in pendingRequestCode and passes the same
        // code to the platform request.
        assertEquals(1, PermissionHelper.requestStoragePermission(a));
        assertEquals(PermissionHelper.REQUEST_CODE_WRITE_EXTERNAL_STORAGE, PermissionHelper.pendingRequestCode);
        assertEquals(PermissionHelper.REQUEST_CODE_WRITE_EXTERNAL_STORAGE,
                shadowOf(a).getLastRequestedPermission().requestCode);
        // Asking again before any result is expected to return 2.
        assertEquals(2, PermissionHelper.requestStoragePermission(a));

        int code = PermissionHelper.REQUEST_CODE_WRITE_EXTERNAL_STORAGE;
        // For the matching code, a grant gives 1 and a denial or an empty result array gives 2;
        // any other code gives 0.
        assertEquals(1, PermissionHelper.handlePermissionResult(code, new int[] {PackageManager.PERMISSION_GRANTED}));
        assertEquals(2, PermissionHelper.handlePermissionResult(code, new int[] {PackageManager.PERMISSION_DENIED}));
        assertEquals(2, PermissionHelper.handlePermissionResult(code, new int[0]));
        assertEquals(0, PermissionHelper.handlePermissionResult(code + 1, new int[] {PackageManager.PERMISSION_GRANTED}));

        // Once the permission is granted, a request returns 0.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(0, PermissionHelper.requestStoragePermission(a));
    }
}
