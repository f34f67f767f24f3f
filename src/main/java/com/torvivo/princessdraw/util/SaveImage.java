/*
 * Writes a Bitmap as a PNG on a background thread, and hands the saved path, or null, to a
 * listener on the main thread. execute takes the bitmap and a path. The path is resolved under the
 * external storage directory, and missing folders are created first. doInBackground returns the
 * string SUCCESS or FAILED, and onPostExecute turns that into the listener call. The listener must
 * be set before the task completes, otherwise nothing is reported.
 */
package com.torvivo.princessdraw.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImage extends AsyncTask {

    private String path;
    private String rawPath;
    private OnSaveFinishListener onSaveFinishListener;
    @Override protected Object doInBackground(Object[] params) {

        Bitmap target = (Bitmap) params[0];
        rawPath = (String)params[1];
        // A null or empty path has no file to write to, so the task reports failure.
        if(TextUtils.isEmpty(rawPath)){
            return "FAILED";
        }else if(rawPath.indexOf(ColorConstant.FILE_PREFIX)>-1||rawPath.indexOf("assets://")>-1){
            path = rawPath.substring(ColorConstant.FILE_PREFIX.length(),rawPath.length());
        }else{
            path = rawPath;
        }

        // Given "/Pictures/a.png", dir is "/Pictures/" and name is "a.png". With no slash,
        // lastIndexOf gives -1, so dir is empty and name is the whole path.
        String dir = path.substring(0,path.lastIndexOf("/")+1);
        String name = path.substring(path.lastIndexOf("/")+1,path.length());

        // If the folder cannot be created, opening the stream below fails and the task returns
        // FAILED.
        File folder = new File(Environment.getExternalStorageDirectory() + dir);
        if(!folder.exists()){
            folder.mkdirs();
        }
        // The path now becomes the absolute location reported to the listener on success.
        path =Environment.getExternalStorageDirectory() + path;
        File file = new File(folder, name);


        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            target.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return "SUCCESS";
        } catch (Exception e) {
            if(out!=null){
                try {
                    out.close();
                }catch (IOException f){
                    f.getMessage();
                }
            }
            e.getMessage();
            return "FAILED";
        }

    }

    @Override protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Any result other than SUCCESS, including FAILED, is reported as a null path.
        if("SUCCESS".equals(o)) {
            if(onSaveFinishListener!=null) {
                onSaveFinishListener.onSaveFinish(path);

            }
        }else{
            if(onSaveFinishListener!=null) {
                onSaveFinishListener.onSaveFinish(null);
            }
        }
    }


    public OnSaveFinishListener getOnSaveFinishListener() {
        return onSaveFinishListener;
    }

    public void setOnSaveSuccessListener(OnSaveFinishListener onSaveFinishListener) {
        this.onSaveFinishListener = onSaveFinishListener;
    }

    public interface OnSaveFinishListener {

        void onSaveFinish(String path);

    }
}
