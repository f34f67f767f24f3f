/*
 * Sends a PNG through the system share chooser. The file becomes a content URI through the
 * FileProvider, the intent gets read permission, and the text goes along as EXTRA_TEXT.
 */
package com.cc.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares a saved PNG through the app's FileProvider ("<package>.fileprovider").
 */
public class ShareImageUtil {

    private Context context;

    private ShareImageUtil(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a new object; nothing is cached.
     */
    public static ShareImageUtil getInstance(Context context) {
        return new ShareImageUtil(context);
    }

    public void shareImg(String title, String text, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths the
        // provider is configured to serve.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", new File(imagePath)));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Without this grant, the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, title);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK on the
        // chooser intent.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
