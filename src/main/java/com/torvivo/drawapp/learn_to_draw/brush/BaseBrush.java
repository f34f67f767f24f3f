/*
 * Turns touch points into marks on a Canvas and records them in a BaseAction. addPoint appends
 * each point and shifts two running midpoints. draw then renders a quadratic Bezier segment
 * between those midpoints, with the previous point as control, by stamping dots through
 * drawLinePoint; each stamp widens the left, top, right and bottom box. Subclasses change the look
 * through hooks such as getRadius, getPointDistance, drawLinePoint, isDrawCirclePoint and
 * initPaint.
 */
package com.torvivo.drawapp.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.torvivo.drawapp.learn_to_draw.bean.BaseAction;
import com.torvivo.drawapp.learn_to_draw.bean.Point;

/**
 * 
 * 笔刷的基类 实现根据Action对图片的绘制
 */
public abstract class BaseBrush<T extends BaseAction> {
	public static final String TAG = "Brush";
	/**
	 * 有根据速度来调整大小的，不常用
	 */
	public float VELOCITY_FILTER_WEIGHT = 0.5f;
	public Paint mPaint;
	public Point curPoint, lastDrawPoint;
	public Context mContext;
	public T baseAction;
	public Point midStart, midEnd;
	public float lastVelocity, lastScale, curScale;

	public float left, right, top, bottom;// 绘制对象的边界

	public Point lastPoint;

	public BaseBrush(Context context) {
		this.mContext = context;
		// Bounds start at the integer extremes so the first updateBoundary replaces all four.
		// initBaseAction runs before the fallback so a subclass can supply its own action;
		// otherwise a plain BaseAction is cast to T unchecked. initPaint runs before any subclass
		// constructor body.
		left = top = Integer.MAX_VALUE;
		right = bottom = Integer.MIN_VALUE;
		initBaseAction();
		if (null == baseAction) {
			baseAction = (T) new BaseAction();
		}
		baseAction.setBrushName(this.getClass().getName());
		lastPoint = new Point();
		initPaint();
	}

	private float pythag(float x, float y) {
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 添加一个点，并更新用于绘制曲线的中点
	 * 
	 * @return 总是返回true
	 */
	public boolean addPoint(Point point) {
		// Both midpoints collapse onto the first point. lastScale becomes getCurScale(0) = 1, and
		// lastVelocity becomes 0 because velocityFrom(null) returns 0.
		if (baseAction.getPoints().size() == 0) {// 第一个点，做些初始化
			midEnd = point;
			midStart = midEnd;
			lastPoint.setX(point.getX());
			lastPoint.setY(point.getY());
			lastScale = getCurScale(0);
			lastVelocity = point.velocityFrom(null);
		} else {
			// A point whose x + y is 0 marks pen-up (see isEnd). The curve does not bend toward
			// it; midEnd snaps to the last real point, so the final segment ends there.
			if (point.getX() + point.getY() != 0) {
				midStart = midEnd;
				midEnd = midPoint(getPosPointFromEnd(0), point);
				final float velocity = point.velocityFrom(baseAction
						.getPoints().get(baseAction.getPoints().size() - 1));
				// Example: a velocity of 2 and a lastVelocity of 0 give 1.0, so curScale = (5 - 1)
				// / 5 = 0.8.
				final float filteredVelocity = VELOCITY_FILTER_WEIGHT * velocity
						+ (1 - VELOCITY_FILTER_WEIGHT) * lastVelocity;
				curScale = getCurScale(filteredVelocity);
			} else {
				midStart = midEnd;
				midEnd = getPosPointFromEnd(0);
			}
		}
		baseAction.getPoints().add(point);
		return true;
	}

	/**
	 * @return 两点之间的距离
	 */
	public float distance(float x1, float y1, float x2, float y2) {
		float x = x1 - x2;
		float y = y1 - y2;
		return pythag(x, y);
	}

	public void draw(Canvas canvas) {
		if (null == canvas || size() < 2) {
			return;
		}

		// Whether the dot appears depends on isDrawCirclePoint. With exactly 2 points and no
		// pen-up marker, nothing is drawn until a third point arrives.
		if (size() < 4 && isEnd()) {// 数据较少，在第一个点上就提笔，只绘制圆点
			if (isDrawCirclePoint()) {
				drawCirclePoint(canvas);
			}
		} else if (size() == 2) {// 只有两个点时不绘制
		} else {
			// 转折点需要做平滑处理
			drawLine(canvas);
		}
	}

	/**
	 * Sets the bounds to this dot alone rather than widening them.
	 */
	public void drawCirclePoint(Canvas canvas) {
		canvas.drawCircle(getPosPoint(0).getX(), getPosPoint(0).getY(),
				getRadius(), mPaint);
		left = getPosPoint(0).getX() - getRadius();
		right = getPosPoint(0).getX() + getRadius();
		top = getPosPoint(0).getY() - getRadius();
		bottom = getPosPoint(0).getY() + getRadius();
	}

	/**
	 * 画线，依据的是过3点的贝塞尔曲线
	 * 
	 * @param canvas
	 */
	public void drawLine(Canvas canvas) {
		// The control point is the second-to-last point, the one both midpoints were taken around.
		// The step is 0.1 over the distance between midStart and midEnd: midpoints 10 apart give
		// 0.01, about 100 samples. When the midpoints coincide, the step is infinite and only i =
		// 0 is sampled.
		float step = 0.1f / distance(midStart.getX(), midStart.getY(),
				midEnd.getX(), midEnd.getY());
		float deltaScale = curScale - lastScale;
		for (float i = 0; i < 1; i += step) {
			float ax = getPt(midStart.getX(), getPosPointFromEnd(1).getX(), i);
			float ay = getPt(midStart.getY(), getPosPointFromEnd(1).getY(), i);
			float bx = getPt(getPosPointFromEnd(1).getX(), midEnd.getX(), i);
			float by = getPt(getPosPointFromEnd(1).getY(), midEnd.getY(), i);
			float x = getPt(ax, bx, i);
			float y = getPt(ay, by, i);

			if (distance(x, y, lastPoint.getX(), lastPoint.getY()) < getPointDistance()) {// 每个点之间不要太靠近，避免绘制过度造成浪费
				continue;
			}

			// With velocity scaling, the size moves linearly from lastScale to curScale along the
			// segment; otherwise it stays at 1.
			drawLinePoint(canvas, x, y,
					hasScaleByVelocity() ? (lastScale + i * deltaScale) : 1);
			lastPoint.setX(x);
			lastPoint.setY(y);
		}
		lastScale = curScale;
	}

	public boolean hasScaleByVelocity() {
		return false;
	}

	public void drawLinePoint(Canvas canvas, float x, float y, float scale) {
		updateBoundary(x, y, getRadius() * scale);
		canvas.drawCircle(x, y, getRadius()*scale, mPaint);
	}

	public void drawLinePoint(Canvas canvas, float x, float y) {
		updateBoundary(x, y, getRadius());

		canvas.drawCircle(x, y, getRadius(), mPaint);
	}

	public boolean isDrawCirclePoint() {
		return true;
	}

	public T getAction() {
		return baseAction;
	}

	public float getBottom() {
		return bottom;
	}

	/**
	 * @return 全局的画笔颜色
	 */
	public int getColor() {
		return baseAction.getColor();
	}

	public float getLeft() {
		return left;
	}

	public float getPointDistance() {
		return 1;
	}

	/**
	 * @param pos
	 * @return 与size呼应，0是第一个添加的点
	 */
	public Point getPosPoint(int pos) {
		return baseAction.getPoints().get(pos);
	}

	/**
	 * 两点的贝塞尔曲线的公式
	 */
	public float getPt(float p0, float p1, float scale) {
		return p0 + (p1 - p0) * scale;
	}

	/**
	 * Position 0 is the newest point; a pos that is not below size() throws
	 * IndexOutOfBoundsException.
	 */
	public Point getPosPointFromEnd(int pos) {
		return baseAction.getPoints().get(
				baseAction.getPoints().size() - 1 - pos);
	}

	public float getRadius() {
		return baseAction.getRadius();
	}

	public float getRight() {
		return right;
	}

	public float getTop() {
		return top;
	}

	public void initByBaseAction(BaseAction baseAction) {

	}

	public void initBaseAction() {

	}

	public void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStyle(Paint.Style.FILL);
	}

	public boolean isEnd() {
		return getPosPointFromEnd(0).getX() + getPosPointFromEnd(0).getY() == 0;
	}

	public Point midPoint(Point a, Point b) {
		return new Point((a.getX() + b.getX()) / 2.0f,
				(a.getY() + b.getY()) / 2.0f);
	}

	public void setColor(int color) {
		baseAction.setColor(color);
		if (null != mPaint) {
			mPaint.setColor(color);
		}
	}

	public void setCurPoint(Point curPoint) {
		this.curPoint = curPoint;
	}

	public void setRadius(int radius) {
		baseAction.setRadius(radius);
	}

	public void setSrcArray(boolean[][] src) {

	}

	public int size() {
		return baseAction.getPoints().size();
	}

	/*
	 * 更新绘制对象的边界，同时更新curPoint的坐标
	 */
	public void updateBoundary(float x, float y, float outset) {
		if (null != curPoint) {
			curPoint.setX(x);
			curPoint.setY(y);
		}

		// Each side only widens: left becomes min(left, x - outset) and right becomes max(right, x
		// + outset), and top and bottom follow the same rule.
		left = (left >= x - outset) ? x - outset : left;
		right = (right <= x + outset) ? x + outset : right;
		top = (top >= y - outset) ? y - outset : top;
		bottom = (bottom <= y + outset) ? y + outset : bottom;
	}

	private float getCurScale(float velocity) {
		// For a non-negative velocity this gives a size factor between 0.4 and 1. Velocity 0 gives
		// 1 and velocity 1 gives 0.8; any velocity of 3 or more is clamped to 2 / 5 = 0.4.
		float scale = 5 - velocity;
		if (scale < 2) {
			scale = 2;
		}
		return scale / 5;
	}
}
