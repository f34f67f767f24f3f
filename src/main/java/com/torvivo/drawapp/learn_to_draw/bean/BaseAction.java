/*
 * Serializable record of one stroke: its colour, a radius that defaults to 3, the brush class name
 * and the ordered points that BaseBrush.addPoint appends to.
 */
package com.torvivo.drawapp.learn_to_draw.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 画点
 * 
 */
public class BaseAction implements Serializable {
	public static final long serialVersionUID = -6329554051414773249L;
	public int color;
	public int radius = 3;
	/**
	 * Set by the BaseBrush constructor to the concrete brush's class name.
	 */
	public String brushName;// 画笔的类名
	public List<Point> points = new ArrayList<Point>();

	public String getBrushName() {
		return brushName;
	}

	public int getColor() {
		return color;
	}

	public List<Point> getPoints() {
		return points;
	}

	public int getRadius() {
		return radius;
	}

	public void setBrushName(String brushName) {
		this.brushName = brushName;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

}
