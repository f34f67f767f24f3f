package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.torvivo.princessdraw.util.SaveImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class FileStore {

    public static void saveBitmap(Bitmap bitmap, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the map of saved works (drawing name -> PNG paths) that readMap reads back.
     */
    public static void writeMap(HashMap<String, ArrayList<String>> map, String path) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(map);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty map when the file does not exist yet or holds no map.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, ArrayList<String>> readMap(File file) {
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            HashMap<String, ArrayList<String>> map = (HashMap<String, ArrayList<String>>) in.readObject();
            in.close();
            return map;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Copies the work at path to Pictures/<file name> on external storage.
     */
    public static void saveImage(Activity activity, String path, boolean overwrite) {
        new SaveImage().execute(BitmapFactory.decodeFile(path),
                "/" + Environment.DIRECTORY_PICTURES + "/" + new File(path).getName());
    }
}
