/*
 * Keeps an ordered list of BaseAction strokes with a width, a height and a name that defaults to
 * the creation time in milliseconds as a string; clear empties the list and gives it a fresh
 * timestamp name.
 */
package com.torvivo.drawapp.learn_to_draw.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 作品，一幅画，有一系列的按顺序添加的点，画笔和半径等
 * 
 */
public class MyPainting implements Serializable {
	public static final long serialVersionUID = -3996366403835134558L;
	public String name = new Long(System.currentTimeMillis()).toString();
	public List<BaseAction> actions = new ArrayList<BaseAction>();
	public int width, height;

	public void addAction(BaseAction action) {
		// Null actions are dropped without error.
		if (action != null)
			actions.add(action);
	}

	public void clear() {
		actions.clear();
		name = new Long(System.currentTimeMillis()).toString();
	}

	public BaseAction getAction(int position) {
		// A position out of range, including a negative one, returns null instead of throwing.
		return (position >= 0 && position < actions.size()) ? actions
				.get(position) : null;
	}

	public int getHeight() {
		return height;
	}

	public String getName() {
		return name;
	}

	public int getWidth() {
		return width;
	}

	public void removeActionAfterPos(int pos) {
		try {
			// Keeps indices 0 to pos. With 5 actions and pos 2, indices 4 and 3 are removed,
			// leaving 3; pos -1 removes all of them.
			for (int i = actions.size() - 1; i > pos; i--) {
				actions.remove(i);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			for (int i = actions.size() - 1; i > pos; i--) {
				actions.remove(i);
			}
		}

	}

	public void setName(String name) {
		this.name = name;
	}

	public int size() {
		return actions.size();
	}
}
