/*
 * An image brush that stamps the pencil drawable at each line point. Each stamp is rotated by a
 * random angle so that repeated stamps look grainy. The point distance is 1dp and the scale is
 * 0.3.
 */
package com.torvivo.drawapp.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Canvas;

import com.torvivo.princessdraw.R;

import java.util.Random;

public class Pencil extends BaseImgBrush {



    public Pencil(Context context) {
        super(context);
    }

    @Override
    public void drawLinePoint(Canvas canvas, float x, float y, float scale) {
        // Half-size of the stamp; for example, radius 20 at scale 1 gives 20 × 0.3 = 6px.
        float r = radius * getScale() * scale;
        int padding = (int) dimen_1dp;
        // On low-density screens the int cast of 1dp can truncate to 0, so the boundary padding is
        // at least 1px.
        if (padding <= 0) {
            padding = 1;
        }
        // save and restore limit the random rotation to this one stamp, so later draws are not
        // rotated.
        canvas.save();
        canvas.rotate(new Random().nextInt(360), x, y);
        dstRect.set((int) (x - r), (int) (y - r), (int) (x + r), (int) (y + r));
        canvas.drawBitmap(mBitmap, srcRect, dstRect, null);
        canvas.restore();
        updateBoundary(x, y, (int) (r + padding));
    }

    @Override
    public float getPointDistance() {
        return dimen_1dp;
    }

    @Override
    public int getDrawableId() {
        return R.drawable.brush_pencil;
    }

    @Override
    public float getScale() {
        return 0.3f;
    }

}
