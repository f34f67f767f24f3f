/*
 * Holds a pkg, an img and an integer weight as public fields with getters and setters.
 */
package com.torvivo.drawapp.learn_to_draw.bean;

import android.text.TextUtils;

public class IconAd {

	public String pkg;
	public String img;
	public int weight;

	public String getImg() {
		return img;
	}

	public String getPkg() {
		return pkg;
	}

	public int getWeight() {
		return weight;
	}

	/**
	 * True when pkg or img is null or empty, as TextUtils.isEmpty decides; weight is not checked.
	 */
	public boolean parseError() {
		return TextUtils.isEmpty(pkg) || TextUtils.isEmpty(img);
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String toString() {
		return "pkg:" + pkg + " img:" + img + " weight:" + weight;
	}

}
