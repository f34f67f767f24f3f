/*
 * Loads an SVG asset, fits it centred into a view size, and captures its drawn paths as
 * SegmentGroup lists. buildShapes renders through PathRecorderCanvas, which draws nothing but
 * records each path already transformed into view coordinates, split into contours. renderBitmap
 * then strokes those recorded paths in one colour. load, setWidth and setHeight must come before
 * buildShapes, and buildShapes before renderBitmap. renderAsset is separate and renders an asset
 * straight into a bitmap with recoloured, optionally widened strokes.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Region;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.torvivo.princessdraw.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SvgRenderer {
    public SVG svg;
    public List<SegmentGroup> shapes;
    public Context context;
    public int viewWidth, viewHeight;
    public float margin;
    /**
     * Share of the view that the drawing fills; 0.9 leaves about 5% on each side.
     */
    public float fitRatio = 0.9f;


    public SvgRenderer() {
        shapes = new ArrayList<>();
    }

    public void setWidth(int width) {
        viewWidth = width;
    }

    public void load(Context context, String path) {
        this.context = context;
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            // The text from DesCodec.decryptTextStream is parsed as SVG. UNSCALED stops the
            // library from fitting the viewBox itself, so the fit comes only from drawFitted's
            // transform. Any failure is swallowed and leaves svg unchanged.
            svg = SVG.getFromString(DesCodec.decryptTextStream(is));
            svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.UNSCALED);
        } catch (Exception e) {
        } finally {
            try {
                if (is != null) is.close();
            }catch (IOException e){}
        }
    }

    public void buildShapes() {
        // Clearing first stops repeated builds from appending duplicate groups.
        shapes.clear();
        drawFitted(new PathRecorderCanvas());
    }

    public int getShapeCount() {
        return shapes.size();
    }

    public void setHeight(int height) {
        viewHeight = height;
    }

    /**
     * The local margin here is only a stroke width from dimen_3dp and shadows the fitting margin
     * field. Width and height must be positive, or createBitmap throws.
     */
    public Bitmap renderBitmap(int color) {
        Bitmap b = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        float margin = context.getResources().getDimensionPixelSize(R.dimen.dimen_3dp);
        paint.setStrokeWidth(margin);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        Canvas c = new Canvas(b);

        Path path;
        for (int i = 0; i < shapes.size(); i++) {
            SegmentGroup group = shapes.get(i);
            for (int j = 0; j < group.getSegmentCount(); j++) {
                path = group.getSegment(j).path;
                c.drawPath(path, paint);
            }
        }
        return b;
    }

    /**
     * Scale is the smaller of the two fitted ratios, and margin is added to the viewBox size in
     * viewBox units. For example, a 1000 by 800 view, a 100 by 100 viewBox and margin 0 give
     * scaleX 9, scaleY 7.2, scale 7.2, dx 140 and dy 40. Translating before scaling keeps dx and
     * dy in view pixels.
     */
    public final void drawFitted(Canvas canvas) {
        RectF viewBox = svg.getDocumentViewBox();
        // 计算适合 View 的比例
        float scaleX = viewWidth * fitRatio / (viewBox.width() + margin);
        float scaleY = viewHeight * fitRatio / (viewBox.height() + margin);
        float scale = Math.min(scaleX, scaleY);
        // 居中
        float dx = (viewWidth - viewBox.width() * scale) / 2f;
        float dy = (viewHeight - viewBox.height() * scale) / 2f;

        canvas.translate(dx, dy);
        canvas.scale(scale, scale);
        svg.renderToCanvas(canvas); // 渲染矢量内容
    }

    public List<SegmentGroup> getShapes() {
        return shapes;
    }

    public SegmentGroup getShape(int index) {
        return shapes.get(index);
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    /**
     * Returns null if the asset cannot be read or parsed. Fitting adds 5 viewBox units and uses no
     * fitRatio.
     */
    public static Bitmap renderAsset(Context context, String assetName, int width, int height, boolean widen, int color) {
        InputStream is = null;
        try {
            is = context.getAssets().open(assetName);
            SVG svg = SVG.getFromString(DesCodec.decryptTextStream(is));
            is.close();
            svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.UNSCALED);

            int defColor = context.getColor(R.color.svg_color);
            int fColor;

            // Colour 0 means the default svg_color; any other value is forced opaque, so 0x336699
            // becomes 0xFF336699.
            if (color == 0) {
                fColor = defColor;
            } else {
                fColor = color | 0xff000000;
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Every path the SVG library draws through drawPath gets round caps and joins and
            // fColor, and its width doubled when widen is set. The paint is changed in place
            // before drawing.
            Canvas canvas = new Canvas(bitmap) {
                @Override
                public void drawPath(Path path, Paint paint) {
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setColor(fColor);
                    if (widen) {
                        paint.setStrokeWidth(paint.getStrokeWidth() * 2);
                    }
                    super.drawPath(path, paint);
                }
            };

            RectF viewBox = svg.getDocumentViewBox();
            float scaleX = width / (viewBox.width() + 5);
            float scaleY = height / (viewBox.height() + 5);
            float scale = Math.min(scaleX, scaleY);
            float dx = (width - viewBox.width() * scale) / 2f;
            float dy = (height - viewBox.height() * scale) / 2f;
            canvas.translate(dx, dy);
            canvas.scale(scale, scale);
            svg.renderToCanvas(canvas);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SVGParseException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            }catch (IOException e){}
        }
        return null;
    }

    /**
     * Does the same recolouring as renderAsset's inline canvas, but with the colour and widening
     * held in fields.
     */
    public static class TintedCanvas extends Canvas {
        public final int color;
        public final boolean widenStroke;

        public TintedCanvas(Bitmap bitmap, int color, boolean widenStroke) {
            super(bitmap);
            this.color = color;
            this.widenStroke = widenStroke;
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(color);
            if (widenStroke) paint.setStrokeWidth(paint.getStrokeWidth() * 2);
            super.drawPath(path, paint);
        }
    }

    /**
     * Has no bitmap; getWidth and getHeight report the view size instead.
     */
    public class PathRecorderCanvas extends Canvas {
        public final Matrix matrix = new Matrix();

        @Override
        public void drawPath(Path path, Paint paint) {
            // The current matrix includes drawFitted's translate and scale plus any transform the
            // library applied. The path is transformed in place, so recorded segments are in view
            // pixels.
            getMatrix(matrix);
            path.transform(matrix);
            SegmentGroup segmentGroup = new SegmentGroup();
            Path p;
            PathMeasure measure = new PathMeasure(path, false);
            // The do-while handles the first contour before nextContour is called, so each contour
            // becomes one PathSegment. getSegment with startWithMoveTo true copies the contour
            // into a fresh Path, and rLineTo(0, 0) adds a zero-length step that leaves the
            // geometry unchanged.
            do {
                p = new Path();
                p.transform(matrix);
                measure.getSegment(0, measure.getLength(), p, true);
                p.rLineTo(0, 0);
                segmentGroup.addSegment(new PathSegment(p));
            } while (measure.nextContour());
            // One group is added per drawPath call made by the library.
            shapes.add(segmentGroup);
        }

        @Override
        public int getHeight() {
            return viewHeight;
        }

        @Override
        public int getWidth() {
            return viewWidth;
        }
    }

    public static class SegmentGroup {
        public List<PathSegment> segments;
        public float totalLength;

        public SegmentGroup() {
            segments = new ArrayList<>();
            totalLength = 0;
        }

        public void addSegment(PathSegment segment) {
            segments.add(segment);
            // totalLength is the running sum of the added segments' lengths.
            totalLength += segment.length;
        }

        public float getTotalLength() {
            return totalLength;
        }

        public float getSegmentLength(int index) {
            return segments.get(index).length;
        }

        public int getSegmentCount() {
            return segments.size();
        }

        public PathSegment getSegment(int index) {
            return segments.get(index);
        }
    }

    public static class PathSegment {
        public final Path path;
        public final float length;
        public final PathMeasure measure;
        public static final Region pathRegion = new Region();
        public static final Region infiniteRegion = new Region(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);

        /**
         * Length is measured once with forceClosed false, so an open contour's length does not
         * include a closing edge.
         */
        public PathSegment(Path path) {
            this.path = path;
            measure = new PathMeasure(path, false);
            length = measure.getLength();
            // pathRegion is one static Region shared by all segments, and each construction
            // overwrites it with this path's area.
            pathRegion.setPath(path, infiniteRegion);
            pathRegion.getBounds();
        }
    }
}
