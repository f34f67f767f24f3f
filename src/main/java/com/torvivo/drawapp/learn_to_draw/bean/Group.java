/*
 * Plain data holder for one group entry, with a colour, logo, sku, several name variants and a
 * list of Svg items; it has getters and setters and no other logic.
 */
package com.torvivo.drawapp.learn_to_draw.bean;

import java.util.List;

public class Group {

	public int color;
	public String logo;
	public String name;
	public String name_CN;
	public String name_HK;
	public String name_upper;
	public String sku;
	/**
	 * Stays null until setSvgs is called, and toString checks for that instead of calling size on
	 * it.
	 */
	public List<Svg> svgs;

	public int getColor() {
		return color;
	}

	public String getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}

	public String getName_CN() {
		return name_CN;
	}

	public String getName_HK() {
		return name_HK;
	}

	public String getName_upper() {
		return name_upper;
	}

	public String getSku() {
		return sku;
	}

	public List<Svg> getSvgs() {
		return svgs;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setName_CN(String name_CN) {
		this.name_CN = name_CN;
	}

	public void setName_HK(String name_HK) {
		this.name_HK = name_HK;
	}

	public void setName_upper(String name_upper) {
		this.name_upper = name_upper;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public void setSvgs(List<Svg> svgs) {
		this.svgs = svgs;
	}

	@Override
	public String toString() {
		// Logs only the number of svgs, not their contents, and leaves out name_upper and sku.
		return "name:" + name + " name_CN:" + name_CN + " name_HK:" + name_HK
				+ " logo:" + logo + " color:" + color + " size:"
				+ (svgs == null ? "null" : svgs.size());
	}
}
