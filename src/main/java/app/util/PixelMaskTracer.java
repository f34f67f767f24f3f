/*
 * Splits a bitmap into connected areas of non-opaque pixels and can cut any one area out as a
 * flat-coloured bitmap. loadBitmap thresholds alpha into solid and then runs labelRegions.
 * labelRegions scans rows top to bottom and calls fillRegion, a scanline flood fill, for each
 * unlabelled open pixel. After each fill, visited holds only that area, and its bounding box and
 * cropped mask are stored in regions under the label. cutRegion reads the label at a point and
 * paints that mask into pixelBuffer. All grids are indexed [x][y] and reused across calls, so
 * loadBitmap must run before cutRegion.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class PixelMaskTracer {

    /**
     * Full-size row-major scratch buffer, width * height ints, created lazily by cutRegion and
     * dropped when the bitmap size changes.
     */
    public int[] pixelBuffer;
    public boolean[][] solid;
    public short[][] labels; // 每个像素的区域编号
    /**
     * Keyed by label id; ids start at 1, because 0 in labels means solid or unassigned.
     */
    public Map<Short, MaskRegion> regions;
    public int width, height;
    /**
     * Holds only the area filled by the latest fillRegion call, which clears it first.
     */
    public boolean[][] visited;

    public PixelMaskTracer() {
    }

    /**
     * The arrays are allocated on the first load, and again when the size changes, and are sized
     * to that bitmap. Before relabeling, labels are reset to 0, which means unassigned.
     */
    public void loadBitmap(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // Because the grids are [width][height], solid.length is the width and solid[0].length is
        // the height; a mismatch in either drops them so they are rebuilt at the new size.
        if (solid != null && (solid.length != width || solid[0].length != height)) {
            release();
            pixelBuffer = null;
        }

        if (solid == null) {
            solid = new boolean[width][height];
        }
        if (regions == null) {
            regions = new HashMap<>();
        }
        if (labels == null) {
            labels = new short[width][height];
        }else {
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    labels[x][y] = 0;
                }
            }
        }

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Only alpha 251 to 255 counts as solid, so a pixel with alpha 250 is still open
                // and fillable.
                solid[x][y] = Color.alpha(bitmap.getPixel(x, y)) > 250;
            }
        }

        labelRegions();
    }

    public void release() {
        solid = null;
        labels = null;
        visited = null;
    }

    public final void labelRegions() {
        short label = 1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A pixel that an earlier fill already labelled is skipped, so each connected open
                // area is filled once.
                if (labels[x][y] == 0 && !solid[x][y]) {
                    fillRegion(x, y, label);
                    //计算真实bitmap宽高
                    int left = width - 1;
                    // The scan is row-major, so the first pixel found in an area lies in its
                    // topmost row, and top can start there.
                    int top = y;
                    int right = 0;
                    int bottom = height - 1;
                    boolean tmpNotEmpty;
                    // Each row is scanned for runs of visited pixels: left takes the smallest run
                    // start, and right takes the end of each run. The loop stops at the first row
                    // with no visited pixel, and bottom takes that row's index; if no such row is
                    // found, bottom stays height - 1.
                    for (int h = top; h < height; h++) {
                        tmpNotEmpty = false;
                        boolean countNewLeft = false;
                        // The last column is left out here and handled after the loop, so
                        // visited[w][h] never needs a w + 1 lookup past the edge.
                        for (int w = 0; w < width-1; w++) {
                            if (visited[w][h] && !countNewLeft) {
                                countNewLeft = true;
                                if (left > w) {
                                    left = w;
                                }
                                tmpNotEmpty = true;
                                continue;
                            }
                            // The run that began earlier ends at w - 1; for example, visited
                            // columns 3 to 5 give left 3 at w = 3 and right 5 at w = 6.
                            if (!visited[w][h] && countNewLeft) {
                                if (right < w - 1) {
                                    right = w - 1;
                                }
                                countNewLeft = false;
                            }
                        }

                        // A run reaching the last column sets right to width - 1; a run that
                        // stopped at width - 2 is closed here with right = width - 2.
                        if (visited[width -1][h]) {
                            if (right < width -1) {
                                right = width -1;
                            }
                            tmpNotEmpty = true;
                        } else {
                            if (countNewLeft) {
                                if (right < width -1 -1) {
                                    right = width -1 -1;
                                }
                            }
                        }

                        if (!tmpNotEmpty) {
                            bottom = h;
                            break;
                        }
                    }

                    int maskHeight = bottom - top + 1;

                    // The mask is indexed [x - left][y - top]; each column is a slice of a visited
                    // column, so one arraycopy per x copies it.
                    boolean[][] mask = new boolean[right - left + 1][maskHeight];
                    for (int i = left; i <= right; i++) {
                        System.arraycopy(visited[i], top, mask[i - left], 0, maskHeight);
                    }
                    regions.put(label, new MaskRegion(mask, left, top));
                    label++;
                }
            }
        }
    }

    /**
     * Returns null for a point outside the grid or on a solid pixel, since both cases have no
     * region.
     */
    public BitmapInfo cutRegion(int x, int y, int defColor) {
        if (x >= 0 && y >= 0 && x < labels.length && y < labels[0].length) {
            short regionId = labels[x][y];
            if (regionId != 0) {
                MaskRegion region = regions.get(regionId);
                boolean[][] mask = region.getMask();

                if (pixelBuffer == null) {
                    pixelBuffer = new int[width * height];
                }

                int left = region.getLeft();
                int top = region.getTop();

                // Row-major index of the region's top-left corner in the full buffer. With width
                // 100, left 10 and top 5 this is 510, and each row below adds 100. The local width
                // and height then shadow the fields with the mask size, so this.width is the
                // stride.
                int startPixelIndex = (top * width) + left;
                int height = mask[0].length;
                int width = mask.length;

                for (short h = 0; h < height; h++) {
                    int pixelIndex = startPixelIndex;
                    for (short w = 0; w < width; w++) {
                        // Only the bounding box of the buffer is written, as defColor inside the
                        // mask and transparent elsewhere. Pixels outside it keep old values but
                        // are never read.
                        if (mask[w][h] == true) {
                            pixelBuffer[pixelIndex] = defColor;
                        } else {
                            pixelBuffer[pixelIndex] = Color.TRANSPARENT;
                        }
                        pixelIndex++;
                    }
                    startPixelIndex += this.width;
                }

                BitmapInfo info = new BitmapInfo();
                // createBitmap reads mask.length by mask[0].length colours, starting at the corner
                // offset and stepping this.width per row, which is exactly the box just painted.
                info.setBitmap(Bitmap.createBitmap(pixelBuffer, (top * this.width) + left, this.width, mask.length, mask[0].length, Bitmap.Config.ARGB_8888));
                info.setLeft(region.getLeft());
                info.setTop(region.getTop());

                return info;
            }
        }
        return null;
    }

    public class MaskRegion {
        public boolean[][] mask;
        public int left, top;

        public MaskRegion(boolean[][] mask, int left, int top) {
            this.mask = mask;
            this.left = left;
            this.top = top;
        }

        public boolean[][] getMask() {
            return mask;
        }

        public int getLeft() {
            return left;
        }

        public int getTop() {
            return top;
        }
    }

    /**
     * Reused across fills and cleared each time, so pending seeds from one area never reach the
     * next.
     */
    public Stack<SeedPoint> seedStack;

    public void fillRegion(int sx, int sy, short labelId) {
        if (visited == null) {
            visited = new boolean[width][height];
        }else {
            for (int w = 0; w < width; w++) {
                for (int h = 0; h < height; h++) {
                    visited[w][h] = false;
                }
            }
        }

        if (seedStack == null) {
            seedStack = new Stack<>();
        }else{
            seedStack.clear();
        }

        seedStack.push(new SeedPoint(sx, sy));
        while (!seedStack.isEmpty()) {
            // 取出一个种子点
            SeedPoint seedPoint = seedStack.pop();
            // A seed may have been covered by another span filled after it was pushed.
            if (visited[seedPoint.seedX][seedPoint.seedY]) continue;

            int lineX1 = seedPoint.seedX;     //初始化X坐标
            int lineX2 = seedPoint.seedX + 1;

            // 向左填充
            try{
                // The walk goes left until it meets a solid pixel or index -1 throws, which is
                // caught. The increment then steps back onto the first open pixel. For example,
                // row columns 0 to 4 open, with a solid pixel at 5 and a seed at 2, give lineX1 0
                // and lineX2 4.
                while (true) {
                    if (solid[lineX1][seedPoint.seedY]) break;
                    lineX1--;
                }
            }catch (Exception e){
            }
            lineX1++;

            //向右填充
            try {
                while (true) {
                    if (solid[lineX2][seedPoint.seedY]) break;
                    lineX2++;
                }
            }catch (Exception e){
            }
            lineX2--;

            for (int loopX = lineX1; loopX <= lineX2; loopX++) {
                visited[loopX][seedPoint.seedY] = true;
                labels[loopX][seedPoint.seedY] = labelId;
            }

            //检查下一行是否存在种子点
            if (seedPoint.seedY < (height - 1)) {
                // In the row below, a seed is pushed at the right end of each open, unvisited run
                // lying fully inside [lineX1, lineX2), found by a solid pixel to its right.
                for (int loopX = lineX1; loopX < lineX2; loopX++) {
                    // 右侧紧邻边缘且自身未填充的像素作为种子点
                    if (solid[loopX + 1][seedPoint.seedY + 1] && !(solid[loopX][seedPoint.seedY + 1] | visited[loopX][seedPoint.seedY + 1])) {
                        seedStack.push(new SeedPoint(loopX, seedPoint.seedY + 1));
                    }
                }

                // A run in the next row that reaches or passes lineX2 has no solid pixel to its
                // right inside the span, so it is seeded at lineX2, and the fill from that seed
                // spreads over the whole run.
                if (!solid[lineX2][seedPoint.seedY + 1] && !visited[lineX2][seedPoint.seedY + 1]) {
                    seedStack.push(new SeedPoint(lineX2, seedPoint.seedY + 1));
                }
            }

            //检查上一行是否存在种子点
            if (seedPoint.seedY > 0) {
                // Same seeding as for the row below, applied to the row above.
                for (int loopX = lineX1; loopX < lineX2; loopX++) {
                    // 右侧紧邻边缘且自身未填充的像素作为种子点
                    if (solid[loopX + 1][seedPoint.seedY - 1] && !(solid[loopX][seedPoint.seedY - 1] | visited[loopX][seedPoint.seedY - 1])) {
                        seedStack.push(new SeedPoint(loopX, seedPoint.seedY - 1));
                    }
                }

                if (!solid[lineX2][seedPoint.seedY - 1] && !visited[lineX2][seedPoint.seedY - 1]) {
                    seedStack.push(new SeedPoint(lineX2, seedPoint.seedY - 1));
                }
            }
        }
    }

    public class SeedPoint {
        public int seedX;
        public int seedY;

        public SeedPoint(int x, int y) {
            seedX = x;
            seedY = y;
        }
    }
}
