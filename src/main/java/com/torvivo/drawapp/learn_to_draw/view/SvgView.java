package com.torvivo.drawapp.learn_to_draw.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.torvivo.princessdraw.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util.SvgRenderer;

/**
 * Renders an SVG image using its Canvas.
 * The drawing is split in steps, one shape per step, and each step is animated
 * with a highlighter bitmap that is moved and rotated over the path being drawn.
 */
public class SvgView extends View {
	/**
	 * Shape data for the drawing; each shape is one step and is drawn segment by segment.
	 */
	public SvgRenderer svgDocument;
	public Paint paint;
	public int curStep;
	public Set<OnStepListener> stepListeners;
	public PathAnimator pathAnimator;
	public ValueAnimator animator;
	/**
	 * While true, onDraw shows the whole rendered bitmap instead of the stroked steps.
	 */
	public boolean beforeStart = true;
	public boolean finished = false;
	public boolean error = false;
	/**
	 * Only message 0 is used: a delayed reset of percent to 0 sent by restart and cleared by
	 * advance.
	 */
	public Handler handler = new MessageHandler();
	public boolean loaded; // true when svg is fully loaded
	public PathAnimator.EndListener finishListener = new FinishListener();
	/**
	 * Ranges from 0 to 1. At exactly 1, onDraw draws nothing stroked; at 0 the highlighter is
	 * hidden.
	 */
	public float percent; // percent of completion for the step (path) being drawn
	/**
	 * Segments before this index are drawn whole; this one is drawn only up to the tip.
	 */
	public int pathIndex; // index of the segment being drawn
	public Path drawnPath; // partial path of the segment being drawn
	public float[] tipPos = new float[2]; // position of highlighter
	public Bitmap highlighterBitmap; // highlighter image drawn at the tip of the path
	public Rect highlighterSrc;
	public RectF highlighterDst;
	public int highlighterHalfWidth; // half the width of the highlighter bitmap
	public boolean rewinding = false;

	public SvgView(Context context) {
		this(context, null);
	}

	public SvgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Just initializes all needed objects for drawing and running the animations
	 */
	public SvgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	/**
	 * Initialize all objects related to paint, colors, etc.
	 */
	@SuppressWarnings("deprecation")
	public final void initPaints() {
		svgDocument = new SvgRenderer();
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.svg_color));
		paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dimen_3dp));
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		stepListeners = new HashSet<OnStepListener>();
		highlighterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hightlighter_draw);
		highlighterHalfWidth = highlighterBitmap.getWidth() / 2;
		highlighterSrc = new Rect(0, 0, highlighterBitmap.getWidth(), highlighterBitmap.getHeight());
		highlighterDst = new RectF();
	}

	/**
	 * Set the width and height of the SVG document
	 */
	public void setWidthHeight(int width, int height) {
		svgDocument.setWidth(width);
		svgDocument.setHeight(height);
	}

	/**
	 * Loads the vectorial data and builds the vectorial objects; a null name marks an error
	 * @param assetName name of the svg
	 */
	public void loadSvg(String assetName) {
		// A null name sets error, so onDraw draws nothing and advance reports completion at once.
		if (assetName != null) {
			error = false;
			svgDocument.load(getContext(), assetName);
			svgDocument.buildShapes();
			svgDocument.setMargin(getResources().getDimensionPixelSize(R.dimen.dimen_3dp));
		} else {
			error = true;
		}
		curStep = 0;
		pathIndex = 0;
		beforeStart = true;
		finished = false;
		
		// Set after the state reset so that onDraw never paints a half-initialised step.
		loaded = true;
		post(new InvalidateTask());
	}
	
	/**
	 * Class to do a simple invalidation. We use it when the SVG is loaded to do a final invalidation
	 */
	public class InvalidateTask implements Runnable {
		@Override
		public void run() {
			invalidate();
		}
	}

	/**
	 * Restart the animation
	 */
	public void restart() {
		rewinding = true;
		stopAnimation();
		setPercent(0);
				
		// Sets percent to 0 again after 200 ms, after any pending animator frames. advance removes
		// this message so a quick advance is not undone.
		handler.sendEmptyMessageDelayed(0, 200);
	}

	/**
	 * Returns the path animator, creating it on first use
	 */
	public PathAnimator getPathAnimator() {
		if (pathAnimator == null) {
			pathAnimator = new PathAnimator(this);
		}
		return pathAnimator;
	}

	/**
	 * Stops the path animation
	 */
	public final void stopAnimation() {
		getPathAnimator().stop();
	}

	/**
	 * Returns the current step position: 0-n steps used to complete the SVG
	 */
	public int getCurStepPos() {
		return curStep;
	}

	/**
	 * Returns the shapes of the SVG, one per step
	 */
	public List<SvgRenderer.SegmentGroup> getPaths() {
		return svgDocument.getShapes();
	}

	/**
	 * Get the filled SVG
	 * @return Bitmap object containing the filled SVG
	 */
	public Bitmap getSvgBitmap() {
		return svgDocument.renderBitmap(paint.getColor());
	}

	/**
	 * Builds the path since the start of the current segment till the current percent
	 */
	public final void buildPartialPath() {
		// Must be called with curStep set to a valid shape index.
		SvgRenderer.SegmentGroup shape = svgDocument.getShape(curStep);
		float len = shape.getTotalLength() * percent;
		// Starts at -1 because the loop increments it before the first lookup.
		pathIndex = -1;
		drawnPath = new Path();
		drawnPath.rewind();
		float cur = 0;
		while (true) {
			float delta = len - cur;
			cur = shape.getSegmentLength(++pathIndex);
			len = delta;
			if (delta <= cur) {
				break;
			}
			// Never moves past the last segment, even when len exceeds the total.
			if (pathIndex >= shape.getSegmentCount() - 1) {
				break;
			}
		}
		shape.getSegment(pathIndex).measure.getSegment(0, len, drawnPath, true);
		shape.getSegment(pathIndex).measure.getPosTan(len, tipPos, null); // tip position
		// add a zero-length segment at the end of the path
		drawnPath.rLineTo(0, 0);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (canvas == null || !loaded) {
			return;
		}
		if (error) {
			return;
		}
		if (beforeStart) { // draw full bitmap filled
			// The filled bitmap is rendered again on every draw before the first step.
			canvas.drawBitmap(svgDocument.renderBitmap(paint.getColor()), 0, 0, null);
		} else if (percent != 1) {
			for (int i=0; i<pathIndex; i++) {
				try {
					Path path = svgDocument.getShape(curStep).getSegment(i).path;
					canvas.drawPath(path, paint);
				} catch (Exception e) {
				}
			}
			if (drawnPath != null) {
				canvas.drawPath(drawnPath, paint);
			}
			// The highlighter is hidden at percent 0 and while rewinding.
			if (percent != 0 && !rewinding) {
				canvas.save();
				
				// rotate the highlighter depending on the vertical position of the tip on screen
			    final float translateY = ((View)getParent()).getTranslationY();
			    final float scale = ((View)getParent()).getScaleY();
			    // Tip y on screen relative to the view centre, undoing the parent's translation
			    // and scale. getHeight()/2 is integer division.
			    final float yDiff = getHeight()/2 - ((getHeight()/2 - translateY/scale - tipPos[1]) * scale);
				// Tilts from -90 degrees at the top to -135 at the bottom. Example: height 1000,
				// scale 1, no translation, tip y 500 gives yDiff 500 and -112.5 degrees.
				float rotateVal = -90 - (yDiff / getHeight() * 45);
				canvas.rotate(rotateVal,  tipPos[0], tipPos[1]);
				
				// Shrinks the highlighter as the parent zooms in: scale 1 gives 1, scale 6 gives
				// 0.3.
				final float factor = 1f + 0.14f - scale * 0.14f;
				highlighterDst.set(tipPos[0] - highlighterHalfWidth * factor, tipPos[1], tipPos[0] + highlighterHalfWidth * factor, tipPos[1] + highlighterBitmap.getHeight() * factor);
				canvas.drawBitmap(highlighterBitmap, highlighterSrc, highlighterDst, null);
				canvas.restore();
			}
		}
	}
	
	public void setBeforeStart(boolean beforeStart) {
		this.beforeStart = beforeStart;
	}

	/**
	 * PathAnimator animates the "percent" property through this setter, so its name and float
	 * parameter must stay as they are.
	 */
	public void setPercent(float percent) {
		this.percent = percent;
		buildPartialPath();
		invalidate();
	}

	public interface OnStepListener {
		public void onStep(List<SvgRenderer.SegmentGroup> paths, int curStep);
		public void onComplete(boolean manually);
	}

	public void addStepListener(OnStepListener listener) {
		stepListeners.add(listener);
	}

	/**
	 * Advance to the next step
	 * @return false if the drawing was already finished
	 */
	public boolean advance() {
		// Drops a pending reset from restart so it cannot clear the new step's path.
		handler.removeMessages(0);
		rewinding = false;
		if (error) {
			for (OnStepListener listener : stepListeners) {
				listener.onComplete(false);
			}
			return true;
		}
		if (beforeStart == false) {
			// Completing the previous path leaves percent at 1, so nothing stroked is drawn until
			// the next animation starts.
			setPercent(1); // finish beginning path
		}
		if (beforeStart) {
			curStep = 0;
			beforeStart = false;
		} else if (curStep < svgDocument.getShapeCount() - 1) {
			// The animator field is set by zoomToPath, which the first advance always runs, so it
			// is not null here. If a step is skipped mid-animation, listeners still get onStep for
			// it once: a stopped path animation sends it from its end listener.
			if (getPathAnimator().isRunning() || animator.isRunning()) {
				if (getPathAnimator().isRunning()) {
					getPathAnimator().stop();
				}
				if (animator.isRunning()) {
					animator.cancel();
					for (OnStepListener listener : stepListeners) {
						listener.onStep(svgDocument.getShapes(), curStep);
					}
				}
			}
			curStep++;
		} else {
			// Repeated calls after completion return false and do nothing.
			if (finished) {
				return false;
			}
			// True when the user skipped the last animation rather than letting it end.
			boolean manually = getPathAnimator().isRunning() || animator.isRunning();
			if (getPathAnimator().isRunning()) {
				// The stopped path animation sends onStep for this step from its end listener.
				getPathAnimator().stop();
				percent = 1;
				invalidate();
			} else if (animator.isRunning()) {
				// The zoom is cancelled without its end listener, which would start the path.
				animator.removeAllListeners();
				animator.cancel();
				for (OnStepListener listener : stepListeners) {
					listener.onStep(svgDocument.getShapes(), curStep);
				}
			}
			finished = true;
			for (OnStepListener listener : stepListeners) {
				listener.onComplete(manually);
			}
			
			animateToCenter();
			
			return true;
		}
		zoomToPath();
		return true;
	}
	
	/**
	 * Animates the parent back to no translation and scale 1 when we complete the drawing
	 */
	public final void animateToCenter() {
		// Requires the parent to be a PaintingView.
		final PaintingView parent = (PaintingView)getParent();
		final float startTranslationX = parent.getTranslationX();
		final float startTranslationY = parent.getTranslationY();
		
		final float startScale = parent.getScaleX();
		
		// Moves translation back to 0 and scale back to 1 over 500 ms.
		animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new PanUpdater(this, parent, startTranslationX, startTranslationY, startScale));
        animator.setDuration(500);
        animator.start();
	}
	/**
	 * Zooms the current path.
	 * The bounds of the path are determined first, then the {@link ZoomUpdater} animates
	 * the parent from the start values by the computed deltas.
	 */
	public final void zoomToPath() {
		// Computes the shape's bounds, then zooms and pans the parent so the shape fills about 80%
		// of it.
		SvgRenderer.SegmentGroup shape = svgDocument.getShape(curStep);
		float[] pos = new float[2];
		// determine bounds
		float left, right, top, bot;
		shape.getSegment(0).measure.getPosTan(0, pos, null);
		right = left = pos[0];
		top = bot = pos[1];
		for (int i=0; i<shape.getSegmentCount(); i++) {
			// Samples the segment once per unit of length.
			for (float j=0; j<shape.getSegment(i).length; j++) {
				shape.getSegment(i).measure.getPosTan(j, pos, null);
				if (left > pos[0]) {
					left = pos[0];
				} else if (right < pos[0]) {
					right = pos[0];
				}
				if (top > pos[1]) {
					top = pos[1];
				} else if (bot < pos[1]) {
					bot = pos[1];
				}
			}
		}
		
		// set scale and translate/move
		final PaintingView parent = (PaintingView)getParent();
	
		final float startTranslationX = parent.getTranslationX();
		final float startTranslationY = parent.getTranslationY();
		final float startScale = parent.getScaleX();
		float x = parent.getWidth() / (right - left) * 0.8f;
		float y = parent.getHeight() / (bot - top) * 0.8f;
		// The smaller axis ratio wins so the whole shape fits. A zero-width or zero-height shape
		// gives an infinite ratio on that axis, so the other axis decides.
		float ratio = (x >= y) ? y : x;
		float dstScale = 1;
		// The scale is kept between 1 and 6.
		if (1 <= ratio) {
			dstScale = (ratio < 6) ? ratio : 6;
		}
		// Centres the middle of the bounds. Example: parent width 1000, left 100, right 300, scale
		// 4 gives (1000 - 400) / 2 * 4 = 1200.
		final float translateX = (parent.getWidth() - left - right) / 2 * dstScale;
		final float translateY = (parent.getHeight() - top - bot) / 2 * dstScale;
		final float deltaTranslationX = translateX - startTranslationX;
		final float deltaTranslationY = translateY - startTranslationY;

		animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ZoomUpdater(this, parent, startTranslationX, deltaTranslationX, startTranslationY, deltaTranslationY, startScale, dstScale - startScale));
        // When the zoom ends, the current path animation starts.
        animator.addListener(new StepEndListener());
        animator.setDuration(500);
        animator.start();
	}

	/**
	 * Listener for a step animation completion
	 * On end it animates the current path, or resets it when rewinding
	 */
	public class StepEndListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		/**
		 * Android also calls this after cancel(), so cancelling the zoom in advance still runs it.
		 */
		@Override
		public void onAnimationEnd(Animator animation) {
			if (rewinding) {
				setPercent(0);
				if (finishListener != null) {
					// Sends onStep through the finish listener without animating the path.
					finishListener.onEnd();
				}
			} else {
				animateCurrentPath();
			}
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}
		
	}
	/**
	 * Interpolates the parent linearly from the start values to no translation and scale 1.
	 */
	public class PanUpdater implements ValueAnimator.AnimatorUpdateListener {
		public final PaintingView parent;
		public final float startTranslationX;
		public final float startTranslationY;
		public final float startScale;

		public PanUpdater(SvgView svgView, PaintingView parent, float startTranslationX, float startTranslationY, float startScale) {
			this.parent = parent;
			this.startTranslationX = startTranslationX;
			this.startTranslationY = startTranslationY;
			this.startScale = startScale;
		}
		
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			final float percent = (Float)animation.getAnimatedValue();
			parent.setTranslationX(startTranslationX - startTranslationX * percent);
			parent.setTranslationY(startTranslationY - startTranslationY * percent);
			parent.setScaleX(startScale + (1f - startScale) * percent);
			parent.setScaleY(startScale + (1f - startScale) * percent);
		}
		
	}
	/**
	 * Updater for the animation when zooming the path
	 */
	public class ZoomUpdater implements ValueAnimator.AnimatorUpdateListener {
		public final PaintingView parent;
		public final float startTranslationX;
		public final float deltaTranslationX;
		public final float startTranslationY;
		public final float deltaTranslationY;
		public final float startScale;
		public final float deltaScale;

		public ZoomUpdater(SvgView svgView, PaintingView parent, float startTranslationX, float deltaTranslationX, float startTranslationY, float deltaTranslationY, float startScale, float deltaScale) {
			this.parent = parent;
			this.startTranslationX = startTranslationX;
			this.deltaTranslationX = deltaTranslationX;
			this.startTranslationY = startTranslationY;
			this.deltaTranslationY = deltaTranslationY;
			this.startScale = startScale;
			this.deltaScale = deltaScale;
		}
		
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			final float percent = (Float)animation.getAnimatedValue();
			parent.setTranslationX(startTranslationX + deltaTranslationX * percent);
			parent.setTranslationY(startTranslationY + deltaTranslationY * percent);
			parent.setScaleX(startScale + deltaScale * percent);
			parent.setScaleY(startScale + deltaScale * percent);
		}
	}
	
	/**
	 * Listener for the end of the path animation
	 * On end it resets the partial path and notifies the step listeners
	 */
	public class FinishListener implements PathAnimator.EndListener {
		@Override
		public void onEnd() {
			// Returns percent to 0, which hides the highlighter before the next step.
			setPercent(0);
			for (OnStepListener listener : stepListeners) {
				listener.onStep(svgDocument.getShapes(), curStep);
			}
		}
	}
	
	/**
	 * Animates the Path of the current step
	 */
	public final void animateCurrentPath() {
		PathAnimator animator = getPathAnimator();
		animator.setEndListener(finishListener);
		animator.setStartDelay(100);
		SvgRenderer.SegmentGroup shape = svgDocument.getShapes().get(curStep);
		// Duration is floor(sqrt(length * scale)) * 60 ms. Example: length 400 at scale 4 gives
		// sqrt(1600) = 40, so 2400 ms.
		int duration = (int)Math.sqrt(shape.getTotalLength() * ((View)getParent()).getScaleY()) * 60;
		animator.setDuration(duration);
		animator.start();
	}

	public class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 0) {
				setPercent(0);
			}
		}
	}

	/**
	 * Path animator.
	 * Animates the percent of the view from 0 to 1; when stopped the percent is reset to 0
	 */
	static public class PathAnimator {
		public final ObjectAnimator animator;
		public Interpolator interpolator;
		public int startDelay = 0;
		public EndListener endListener;
		public StartListener startListener;
		public int duration = 350;
		public boolean cancelled;
		public AnimatorEventListener eventListener;
		public SvgView view;

		public PathAnimator(SvgView view) {
			this.view = view;
			// ObjectAnimator calls view.setPercent on each frame.
			animator = ObjectAnimator.ofFloat(view, "percent", 0f, 1f);
		}

		public PathAnimator setStartDelay(int millis) {
			startDelay = millis;
			return this;
		}

		public PathAnimator setDuration(int millis) {
			duration = millis;
			return this;		
		}

		public void start() {
			cancelled = false;
			animator.setDuration(duration);
			// A null interpolator makes the ObjectAnimator fall back to linear interpolation.
			animator.setInterpolator(interpolator);
			animator.setStartDelay(startDelay);
			animator.removeAllUpdateListeners();
			animator.addUpdateListener(new PercentUpdater());
			animator.start();
		}

		public static interface EndListener {
			public void onEnd();
		}
		public static interface StartListener {
			public void onStart();
		}

		public class AnimatorEventListener implements Animator.AnimatorListener {
			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (endListener != null) {
					endListener.onEnd();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
				if (startListener != null) {
					startListener.onStart();
				}
			}
		}

		public PathAnimator setEndListener(EndListener listener) {
			this.endListener = listener;

			// The event listener is added to the animator only once, however often the end
			// listener changes.
			if (eventListener == null) {
				eventListener = new AnimatorEventListener();
				animator.addListener(eventListener);
			}
			return this;
		}

		/** Returns true while the animation is running
		 */
		public boolean isRunning() {
			return animator.isRunning();
		}

		public void stop() {
			if (animator.isRunning()) {
				animator.cancel();
			}
			// Set even when not running, so a later update frame still resets percent.
			cancelled = true;
		}

		public class PercentUpdater implements ValueAnimator.AnimatorUpdateListener {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// A frame that comes after stop() cancels the animation and clears the partial
				// path.
				if (cancelled) {
					animation.cancel();
					view.setPercent(0);
				}
			}
		}
	}
}
