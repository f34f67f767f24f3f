/*
 * Pairs a bitmap with the top-left position where it is placed and a visibility flag, through
 * plain getters and setters. A new instance starts invisible, at coordinates 0 and with no bitmap,
 * until each value is set.
 */
package app.util;

import android.graphics.Bitmap;

public class BitmapInfo {
    public int left;
    public int top;
    public Bitmap bitmap;
    public boolean visible;

    public BitmapInfo () {
        visible = false;
    }
    
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    

}
