package app.util;

import android.graphics.Bitmap;

public class BitmapInfo {
    public int width;
    public int height;
    public Bitmap bitmap;
    public boolean visible;

    public BitmapInfo () {
        visible = false;
    }
    
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    

}
