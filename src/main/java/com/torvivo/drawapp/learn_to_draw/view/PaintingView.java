package com.torvivo.drawapp.learn_to_draw.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.collection.LruCache;

import com.torvivo.drawapp.learn_to_draw.bean.Point;
import com.torvivo.drawapp.learn_to_draw.brush.BaseBrush;
import com.torvivo.drawapp.learn_to_draw.brush.ChuSeXian;
import com.torvivo.drawapp.learn_to_draw.brush.Eraser;
import com.torvivo.princessdraw.R;

import java.io.File;
import java.util.List;

import app.util.BitmapInfo;
import app.util.BrushFactory;
import app.util.PixelMaskTracer;
import app.util.SvgRenderer;

/**
 * Custom view that provides drawing functionality.
 * Touching the screen and moving a finger draws with the current brush,
 * which is chosen with {@link #setBrushName(String)}.
 */
public class PaintingView extends FrameLayout implements SvgView.OnStepListener {

	/**
	 * When false, the next {@link #startColor()} call only sets this flag again and returns
	 */
	public boolean restoreNeeded = true;
	/**
	 * Blocks touch input until the SVG or the painting has been loaded
	 */
	public boolean touchBlocked = true;

	/**
	 * Whether the eraser is active
	 */
	public boolean eraserMode;


	/**
	 * Name of the saved painting whose files are loaded in color mode
	 */
	public String paintingName;

	public PaintingTopView topView;
	public PaintingTrackView trackView;
	public PaintingMainView colorView;
	public SvgView svgView;

	public String svgResName;
	public String brushName;
	public BaseBrush brush;
	public PixelMaskTracer bucketFiller;
	/**
	 * Stores each brush step drawn on the screen
	 * Value: bitmap to draw
	 * key: step index
	 */
	public LruCache<Integer, BitmapInfo> stepCache;
	/**
	 * Base image under the cached steps; evicted steps are drawn into it
	 */
	public Bitmap historyBitmap;
	public Canvas historyCanvas;
	public ProgressDialog progressDialog;
	public Handler workHandler;
	/**
	 * Background drawing thread
	 */
	public HandlerThread workThread;
	public PaintingListener listener;
	public int currentStep;
	public int color;
	public int maxStep;
	public int minStep;
	/**
	 * Whether the redo steps after the current step have already been discarded
	 */
	public boolean stepsTrimmed;
	/**
	 * Makes the eraser use the SVG paths as its background
	 */
	public boolean skipBackground;
	/**
	 * Set by {@link #finishPainting()}; touch input is ignored while set
	 */
	public boolean paintingFinished;
	/**
	 * True while the UI thread has not yet merged the finished stroke
	 */
	public volatile boolean strokeBusy;
	/**
	 * The result of a finger touch
	 * True: is lifted
	 * False: not
	 */
	public volatile boolean touchEnded;
	public boolean touchCancelled;
	/**
	 * Whether the fill bucket is active
	 */
	public boolean bucketMode;
	/**
	 * Whether an existing painting is being colored
	 */
	public boolean colorMode;
	public boolean strokeCommitted;
	public volatile Point pendingPoint = null;
	public int viewWidth;
	public int viewHeight;
	public boolean svgLoaded = false;

	public PaintingView(Context context) {
		this(context, null);
	}

	public PaintingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PaintingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createChildViews();
		initState();
	}

	/**
	 * According to the event type, requesting parents not to intercept events
	 *
	 * @param ev Click on the event
	 * @return Whether the event has been processed
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			// A second finger ends the stroke. touchEnded lets the work thread leave its loop, and
			// touchCancelled keeps the stroke out of the step history. Returning false leaves the
			// gesture to the parent.
			case MotionEvent.ACTION_POINTER_DOWN:
				touchEnded = true;
				touchCancelled = true;
				getParent().requestDisallowInterceptTouchEvent(false);
				return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Get the artistic coloring picture
	 * @return  Bitmap
	 */
	public Bitmap getColorBitmap() {
		return colorView.getBitmap();
	}

	/**
	 * Returns the track layer bitmap
	 * @return  Bitmap
	 */
	public Bitmap getTrackBitmap() {
		return trackView.getBitmap();
	}

	/**
	 Make the scale of canvas 1:1
	 *
	 * @param widthMeasureSpec  widthMeasureSpec
	 * @param heightMeasureSpec heightMeasureSpec
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Example: 1080 x 1920 is measured as 1080 x 1080.
		int minDimension = Math.min(viewWidth, viewHeight);
		viewWidth = minDimension;
		viewHeight = minDimension;
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchBlocked || paintingFinished) return false;
		int eventX = (int) event.getX();
		int eventY = (int) event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Reset before posting StrokeTask, which loops until touchEnded is set again.
				touchEnded = false;
				touchCancelled = false;

				// Strokes are drawn whenever the SVG has not finished. Bucket mode only applies
				// once onComplete has set svgLoaded.
				if (!svgLoaded || !bucketMode) {
					pendingPoint = null;
					workHandler.post(new StrokeTask(new Point(eventX, eventY, System
							.currentTimeMillis())));
					getParent().requestDisallowInterceptTouchEvent(true);
				} else {
					// Consuming DOWN without a stroke keeps the gesture, so ACTION_UP reaches the
					// fill below.
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// After a second finger has ended the stroke, further moves are ignored.
				if (!touchEnded) {
					synchronized (this) {
						pendingPoint = new Point(eventX, eventY, System.currentTimeMillis());
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!touchEnded) {
					if (!svgLoaded) {
						listener.onTouchUp();
					} else if (bucketMode) {
						BitmapInfo step = bucketFiller.cutRegion(eventX, eventY, color);
						// With no region at the touch point, no step is added.
						if (step == null) return false;
						colorView.drawPositionedBitmap(step);
						listener.onStepChanged();
						// The fill becomes the newest step. Steps after the old currentStep can no
						// longer be redone, so they are dropped as a stroke drops them.
						if (!stepsTrimmed) {
							discardRedoSteps();
							stepsTrimmed = true;
						}
						maxStep = ++currentStep;
						stepCache.put(currentStep, step);
					}
				}
				touchEnded = true;
				break;
			case MotionEvent.ACTION_CANCEL:
				touchEnded = true;
				touchCancelled = true;
				break;
		}
		return true;
	}

	/**
	 * Sets the brush class name
	 *
	 * @param name brush Class name
	 */
	public void setBrushName(String name) {
		bucketMode = false;
		brushName = name;
	}

	/**
	 * Turns the fill bucket on or off and leaves eraser mode
	 *
	 * @param enable
	 * True: fill bucket active
	 * False: fill bucket released
	 */
	public void setBucketMode(boolean enable) {
		bucketMode = enable;
		eraserMode = false;
		colorView.setEraserMode(eraserMode);
	}

	/**
	 * Set the brushes with colored
	 *
	 * @param color Color value
	 */
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Set up the colored model
	 *
	 * @param enable In whether
	 * True: in the artistic coloring model
	 * False: in track color model
	 */
	public void setColorMode(boolean enable) {
		if (enable) {
			restoreNeeded = false;
		}
		colorMode = enable;
	}

	/**
	 * Switches to eraser mode and releases the fill bucket
	 *
	 * @param enable not used; eraser mode is always turned on
	 */
	public void setEraserMode(boolean enable) {
		bucketMode = false;
		eraserMode = true;
		colorView.setEraserMode(eraserMode);
	}

	/**
	 * Specify the painting currently being worked on
	 *
	 * @param name Painting file name
	 */
	public void setPainting(String name) {
		paintingName = name;
	}

	/**
	 * Set the action listener
	 *
	 * @param listener The canvas listener
	 */
	public void setPaintingListener(PaintingListener listener) {
		this.listener = listener;
	}

	/**
	 * Set the SVG resource name
	 *
	 * @param svgId  SVG resource name, may be null for an empty canvas
	 */
	public void setSvgResId(String svgId) {
		svgResName = svgId;
	}

	/**
	 * Creates the canvases and starts loading on the work thread
	 */
	public final void initPainting() {
		progressDialog = new ProgressDialog(getContext(), R.style.dialog);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnKeyListener(new BackKeyListener(this));
		progressDialog.show();

		// init canvas
		topView.initCanvas(viewWidth, viewHeight);
		colorView.initCanvas(viewWidth, viewHeight);

        trackView.setSize(viewWidth,viewHeight);
		if (colorMode) {
			svgView.setVisibility(GONE);
		} else {
			svgView.addStepListener(this);
			svgView.addStepListener(topView);
			svgView.addStepListener(colorView);
		}
		svgView.setWidthHeight(viewWidth, viewHeight);

		bucketFiller = new PixelMaskTracer();
		// An existing cache is kept across calls.
		if (stepCache == null) {
			stepCache = new StepCache();
		}

		// One work thread runs all tasks in order, so PaintingLoadTask finishes before any stroke
		// is drawn.
		workThread = new HandlerThread("");
		workThread.start();
		workHandler = new Handler(workThread.getLooper());
		if (colorMode) {
			trackView.setVisibility(VISIBLE);
		}

		// init svg and bitmap file
		workHandler.post(new PaintingLoadTask());
	}

	/**
	 * Returns 1 when there is nothing to redo, 2 when the last step is now shown, 3 when more
	 * remain.
	 */
	public synchronized int redo() {
		if (currentStep == maxStep) {
			return 1;
		}
		// Cleared so the next stroke discards the steps after currentStep before drawing.
		stepsTrimmed = false;
		currentStep++;
		redrawSteps();
		return currentStep == maxStep ? 2 : 3;
	}

	/**
	 * Restarts the SVG
	 */
	public void resetSvg() {
		svgView.restart();
	}

	/**
	 * Switches to coloring: the track becomes the history base, the track and
	 * color bitmaps are swapped and the fill mask is reloaded on the work thread
	 */
	public void startColor() {
		skipBackground = false;
		paintingFinished = false;
		// Set to manual coloring model, as moveTrackToColor does
		svgLoaded = true;
		// Counters are reset even on the skipped call, so coloring always starts from an empty
		// step history.
		maxStep = minStep = currentStep = 0;
		stepsTrimmed = false;
		if (!restoreNeeded) {
			restoreNeeded = true;
			return;
		}

		if (stepCache.size() > 0) {
			stepCache = new StepCache();
		}

		if (historyCanvas == null) {
			historyBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			historyCanvas = new Canvas(historyBitmap);
		} else {
			historyCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}

		// The history base gets the track content, which after the swap below is what colorView
		// shows. Undoing to minStep restores it.
		if (trackView.getBitmap() != null) {
			historyCanvas.drawBitmap(trackView.getBitmap(),0,0,null);
		}

		colorView.beginStroke();

		Log.i("PaintingView", "startColor: mTrackView.setBitmap 1" + (trackView.getBitmap() == null));
		// Without a track bitmap, the track receives a copy of the color bitmap and the color
		// canvas is cleared. Otherwise the two bitmaps are swapped.
		if (trackView.getBitmap() == null) {
			trackView.setBitmap(Bitmap.createBitmap(colorView.getBitmap()));
			colorView.clearCanvas();
		} else {
			Bitmap tmp = colorView.getBitmap();
			colorView.setBitmap(trackView.getBitmap());
			trackView.setBitmap(tmp);
		}
		Log.i("PaintingView", "startColor: mTrackView.setBitmap" + (trackView.getBitmap() == null));
		colorView.invalidate();
		trackView.invalidate();
		trackView.setVisibility(VISIBLE);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		// The fill mask is rebuilt from the new track bitmap on the work thread. The dialog stays
		// up until that is done.
		workHandler.post(new TrackLoadTask());
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * Same codes as redo, counted against minStep.
	 */
	public synchronized int undo() {
		if (currentStep == minStep) {
			return 1;
		}
		stepsTrimmed = false;
		currentStep--;
		redrawSteps();
		return currentStep == minStep ? 2 : 3;
	}

	/**
	 * Redraws the color view from the history bitmap and the cached steps up to the current step
	 */
	public final void redrawSteps() {
		colorView.clearCanvas();
		Canvas canvas = colorView.getCanvas();
		if (historyBitmap != null) {
			canvas.drawBitmap(historyBitmap, 0, 0, null);
		}
		// Steps up to minStep are already part of historyBitmap, so drawing starts after it.
		for (int i = minStep + 1; i <= currentStep && i > 0; i++) {
			try {
				BitmapInfo step = stepCache.get(i);
				if (step.isVisible()) {
					Paint paint = new Paint();
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
					canvas.drawBitmap(step.getBitmap(), step.getLeft(), step.getTop(), paint);
				} else {
					canvas.drawBitmap(step.getBitmap(), step.getLeft(), step.getTop(), null);
				}
			} catch(NullPointerException e) {
				e.printStackTrace();
				maxStep = --i;
				currentStep = i;
			}
		}
	}

	/**
	 * Used to delete the redo steps behind the current position
	 */
	public final synchronized void discardRedoSteps() {
		for (int i = currentStep + 1; i <= maxStep; i++) {
			stepCache.remove(i);
		}
		maxStep = currentStep;
	}

	public final void initState() {
		brushName = ChuSeXian.class.getName();
		maxStep = minStep = currentStep = 0;
		// Nothing to discard before the first stroke.
		stepsTrimmed = true;

		// Initialize once the layout is done
		getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener());
	}

	public final void createChildViews() {
		colorView = new PaintingMainView(getContext());
		topView = new PaintingTopView(getContext());
		trackView = new PaintingTrackView(getContext());
		svgView = new SvgView(getContext());

		FrameLayout.LayoutParams layoutParams =
				new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		colorView.setLayoutParams(layoutParams);
		topView.setLayoutParams(layoutParams);
		svgView.setLayoutParams(layoutParams);
		trackView.setLayoutParams(layoutParams);

		addView(colorView);
		addView(topView);
		addView(svgView);
		addView(trackView);
		trackView.setVisibility(INVISIBLE);
	}

	public void finishPainting() {
		paintingFinished = true;
		svgView.advance();
	}

	public void release() {
		try {
			colorView.releaseBitmap();
			trackView.releaseBitmap();
			topView.releaseBitmap();
			if (stepCache != null) {
				stepCache.evictAll();
				stepCache = null;
			}
			historyBitmap = null;

			if (bucketFiller != null) {
				bucketFiller.release();
				bucketFiller = null;
			}
			workThread.quitSafely();
		} catch(NullPointerException e) {
		}
	}

	/**
	 * Create the thumbnail of this work
	 * @param trackOnTop  Whether the track layer is drawn above the color layer
	 * @return  Bitmap
	 */
	public Bitmap createSnapshot(boolean trackOnTop) {
		Bitmap result;
		result = Bitmap.createBitmap(viewWidth, viewHeight,
				Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(result);
		c.drawColor(getResources().getColor(R.color.canvas_color));

		if(trackOnTop) {
			c.drawBitmap(colorView.getBitmap(), 0, 0, null);
			c.drawBitmap(trackView.getBitmap(), 0, 0, null);
		} else {
			if (trackView.getBitmap() != null) {
				c.drawBitmap(trackView.getBitmap(), 0, 0, null);
			}
			c.drawBitmap(colorView.getBitmap(), 0, 0, null);
		}

		return result;
	}

	/**
	 * Cuts the brush's bounding area from the top layer and stores it as a new step
	 * @param rect Rectangle to clip the area to, may be null
	 */
	public final synchronized void addStepFromRect(Rect rect) {

		// Bounds are clamped to the view and the top bitmap, then intersected with rect. Example:
		// a brush spanning -5 to 1200 on a 1080-wide view is cut to 0 to 1080.
		int width = Math.min(getWidth(), topView.getBitmap().getWidth());
		int height = Math.min(getHeight(), topView.getBitmap().getHeight());
		int left = brush.getLeft() > 0 ? (int) brush.getLeft() : 0;
		int top = brush.getTop() > 0 ? (int) brush.getTop() : 0;
		int right = brush.getRight() < width ? (int) brush.getRight() : width;
		int bottom = brush.getBottom() < height ? (int) brush.getBottom() : height;

		if (rect != null) {
			left = left > rect.left ? left : rect.left;
			top = top > rect.top ? top : rect.top;
			right = right < rect.right ? right : rect.right;
			bottom = bottom < rect.bottom ? bottom : rect.bottom;
		}
		int w = right - left;
		int h = bottom - top;
		// An empty area stores no step, since createBitmap does not accept a zero width or height.
		if (w > 0 && h > 0) {
			Bitmap bitmap = Bitmap.createBitmap(topView.getBitmap(), left, top, w, h);
			BitmapInfo step = new BitmapInfo();
			// Eraser steps are marked visible so redrawSteps draws them with DST_OUT, removing
			// pixels instead of painting.
			if (eraserMode) {
				step.setVisible(true);
			}
			step.setBitmap(bitmap);
			// Width and height carry the left and top offsets, not the size. redrawSteps and
			// entryRemoved use them as the draw position.
			step.setLeft(left);
			step.setTop(top);
			maxStep = ++currentStep;
			stepCache.put(currentStep, step);
		}
	}

	@Override
	public void onStep(List<SvgRenderer.SegmentGroup> paths, int stepIndex) {
		paintingFinished = false;
		touchBlocked = false;
		svgLoaded = false;
		listener.onReady();
	}

	@Override
	public void onComplete(boolean manually) {
		// From here svgLoaded enables the fill bucket in onTouchEvent.
		touchBlocked = false;
		svgLoaded = true;
		paintingFinished = false;
		listener.onSvgFinished();
	}

	/**
	 * Moves the track into the color view
	 * Steps
	 * Reset the history
	 * Store the track as history base
	 * Swap the track and color bitmaps
	 */
	public void moveTrackToColor() {
		if (stepCache.size() > 0) {
			stepCache = new StepCache();
		}
		// Reset history
		maxStep = minStep = currentStep = 0;
		stepsTrimmed = false;
		// Set to manual coloring model
		svgLoaded = true;

		if (historyCanvas == null) {
			historyBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			historyCanvas = new Canvas(historyBitmap);
		} else {
			historyCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}

		// As in startColor, the track content becomes the history base and is then swapped into
		// colorView.
		historyCanvas.drawBitmap(trackView.getBitmap(), 0, 0, null);
		colorView.endStroke();
		Bitmap tmp = colorView.getBitmap();
		colorView.setBitmap(trackView.getBitmap());
		trackView.setBitmap(tmp);
		colorView.invalidate();
		trackView.setVisibility(INVISIBLE);
	}

	public interface PaintingListener {
		void onReady();

		void onSvgFinished();

		void onStepChanged();

		void onTouchUp();
	}

	/**
	 * Cache intermediate steps
	 */
	public class StepCache extends LruCache<Integer, BitmapInfo> {
		/**
		 * The budget in KB is 60% of the heap still available. Example: 256 MB max with 56 MB in
		 * use leaves 204800 KB, giving a limit of 122880 KB.
		 */
		public StepCache() {
			super((int) ((Runtime.getRuntime().maxMemory() -
					(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())) / 1024L) * 6 / 10);
		}

		/**
		 * Size in KB to match the budget. Integer division counts a bitmap under 1 KB as 0; for
		 * example, 10 x 10 ARGB_8888 is 400 bytes.
		 */
		@Override
		public int sizeOf(Integer key, BitmapInfo value) {
			return value.getBitmap().getRowBytes() * value.getBitmap().getHeight() / 1024;
		}

		/**
		 * Only evictions bake a step into historyBitmap and raise minStep to the evicted key. The
		 * remove() calls in discardRedoSteps drop a step without drawing it. Undo therefore stops
		 * at the oldest step still cached.
		 */
		@Override
		public void entryRemoved(boolean evicted, Integer key, BitmapInfo oldValue, BitmapInfo newValue) {
			if (evicted) {
				minStep = key;
				if (historyCanvas == null) {
					historyBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
							Bitmap.Config.ARGB_8888);
					historyCanvas = new Canvas(historyBitmap);
				}
				historyCanvas.drawBitmap(oldValue.getBitmap(),oldValue.getLeft(), oldValue.getTop(), null);
				// The bitmap is recycled once drawn, so an evicted BitmapInfo must not be drawn
				// again.
				oldValue.getBitmap().recycle();
			}
		}
	}

	/**
	 * View layout complete , initialization drawing
	 */
	public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		@Override
		public void onGlobalLayout() {
			initPainting();
			// Removed after the first layout, so initPainting runs once with measured sizes.
			getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}

	/**
	 * Initialization paintings
	 */
	public class PaintingLoadTask implements Runnable {

		@Override
		public void run() {
			if (colorMode) {
				if (paintingName != null) {
					colorView.setPainting(paintingName);
					trackView.setPainting(paintingName);
					if (historyCanvas == null) {
						historyBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
								Bitmap.Config.ARGB_8888);
						historyCanvas = new Canvas(historyBitmap);
					} else {
						historyCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					}
					// The saved color layer is read from <files dir>/<paintingName>/color into the
					// history base.
					String colorPath = getContext().getFilesDir().getAbsolutePath()
							+ File.separator + paintingName + File.separator + "color";
					// A missing or unreadable file leaves the history base empty.
					Bitmap saved = BitmapFactory.decodeFile(colorPath);
					if (saved != null) {
						historyCanvas.drawBitmap(saved, 0, 0, null);
					}
				} else {
					if (svgResName != null) {
						svgView.loadSvg(svgResName);
						trackView.setPainting(svgView.getSvgBitmap());
					} else {
						trackView.setPainting(Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888));
					}
					colorView.setPainting(null);
				}
				if (bucketFiller == null) {
					bucketFiller = new PixelMaskTracer();
				}
				if (trackView.getBitmap() != null) {
					bucketFiller.loadBitmap(trackView.getBitmap());
				}
			} else {
				if (svgResName != null) {
					svgView.loadSvg(svgResName);
				}
				// In this mode the loading dialog stays up for at least 500 ms.
				SystemClock.sleep(500);
			}
			post(new LoadFinishTask());
		}

		public class LoadFinishTask implements Runnable {

			@Override
			public void run() {
				progressDialog.dismiss();
				// In color mode touch input is enabled at once; without an SVG the painting is finished
				if (colorMode) {
					touchBlocked = false;
					svgLoaded = true;
				} else if (svgResName == null) {
					finishPainting();
				}
			}
		}
	}

	public class TrackLoadTask implements Runnable {

		@Override
		public void run() {
			if(bucketFiller == null) {
				bucketFiller = new PixelMaskTracer();
			}
			bucketFiller.loadBitmap(trackView.getBitmap());
			progressDialog.dismiss();
		}
	}

	public class StrokeTask implements Runnable {
		public Point point;

		public StrokeTask(Point point) {
			this.point = point;
		}

		public class StrokeStartTask implements Runnable {

			@Override
			public void run() {
				topView.setUpdateWithoutStop(true);
			}
		}

		@Override
		public void run() {
			// Runs on the UI thread, so the top view keeps redrawing while the stroke is in
			// progress.
			post(new StrokeStartTask());

			if (!stepsTrimmed) {
				discardRedoSteps();
				stepsTrimmed = true;
			}

			brush = BrushFactory.create(getContext(), brushName);
			if (brush == null) return;
			// Set eraser background
			if (brush instanceof Eraser) {
				Eraser eraser = (Eraser) brush;
				// Once the SVG has finished, the eraser uses its default background. Before that,
				// or with skipBackground set, it uses the SVG paths up to the current step.
				if (svgLoaded && !skipBackground) {
					eraser.setBackground();
				} else {
					eraser.setBackground(svgView.getPaths(), svgView.getCurStepPos(), getWidth(), getHeight());
				}
				// The eraser radius follows the view's horizontal scale.
				eraser.setRadiusScale(getScaleX());
			}

			brush.setColor(color);
			brush.addPoint(point);

			// Drawing thread busy waiting
			while (!touchEnded) {
				Point next;
				// Taken and cleared together, so a point the UI thread posts meanwhile is kept.
				synchronized (PaintingView.this) {
					next = pendingPoint;
					pendingPoint = null;
				}
				if (next != null) {
					if (brush.addPoint(next)) {
						brush.draw(topView.getCanvas());
					}
				}
			}
			pendingPoint = null;

			// A final point at the origin ends the stroke
			brush.addPoint(new Point(0, 0, System.currentTimeMillis()));
			brush.draw(topView.getCanvas());

			topView.setUpdateWithoutStop(false);
			// Strokes with an empty bounding box, or cancelled by a second finger, add no step.
			if (brush.getRight() > brush.getLeft()
					&& brush.getBottom() > brush.getTop() && !touchCancelled) {
				addStepFromRect(null);
			}

			strokeCommitted = true;
			strokeBusy = true;
			post(new StrokeEndTask());

			// Wait until the UI thread has merged the stroke
			while (strokeBusy) {
				SystemClock.sleep(10);
			}
		}

		public class StrokeEndTask implements Runnable {

			@Override
			public void run() {
				if (brush.getRight() >= brush.getLeft() && !touchCancelled) {
					colorView.drawLayer(topView.getBitmap());
					listener.onStepChanged();
				}
				topView.clearCanvas();

				strokeBusy = false;
			}
		}
	}


	public class BackKeyListener implements DialogInterface.OnKeyListener {

		public BackKeyListener(PaintingView paintingView) {
		}

		@Override
		public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
			// Consuming the back key keeps the loading dialog from being dismissed.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
			return false;
		}
	}
}
