/*
 * Plane point with an optional timestamp: distanceTo gives the Euclidean distance, and
 * velocityFrom turns that distance and the time gap into the speed that BaseBrush uses.
 */
package com.torvivo.drawapp.learn_to_draw.bean;

import java.io.Serializable;

/**
 * 点，具备平面坐标属性以及时间属性，并提供计算距离和速度的工具方法
 * 
 */
public class Point implements Serializable {
	public static final long serialVersionUID = 6885606256017314565L;
	public float coordX, coordY;
	public long time;

	public Point() {
	}

	public Point(float x, float y) {
		// The time defaults to 0.
		this(x, y, 0);
	}

	public Point(float x, float y, long time) {
		coordX = x;
		coordY = y;
		this.time = time;
	}

	public float distanceTo(Point other) {
		// A null point gives 0.
		if (other == null) {
			return 0;
		}

		float otherX = other.coordX;
		float otherY = other.coordY;
		float diffX = otherX - coordX;
		float diffY = otherY - coordY;

		return (float) Math.sqrt(diffX * diffX + diffY * diffY);
	}

	public float getX() {
		return coordX;
	}

	public float getY() {
		return coordY;
	}

	public void setX(float x) {
		coordX = x;
	}

	public void setY(float y) {
		coordY = y;
	}

	@Override
	public String toString() {
		return "x:" + coordX + " y:" + coordY;
	}

	public float velocityFrom(Point previous) {
		// Returns 0 for a null point or an equal time, which avoids dividing by zero. Otherwise
		// the result is the distance over half the time gap: points 10 apart with times 4 apart
		// give 10 / 2 = 5.
		if (previous == null || time == previous.time) {
			return 0;
		}

		return distanceTo(previous) / ((time - previous.time) * 0.5f);
	}
}
