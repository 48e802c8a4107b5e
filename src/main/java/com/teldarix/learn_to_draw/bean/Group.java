/*
 * Only getters are declared, so code here never changes a group or a painting once it has its
 * values. Both classes are Serializable, so a Group can travel together with its Svg list wherever
 * Java serialization is used. getSvgs hands out the list field itself, so changes a caller makes
 * to it show in the group.
 */
package com.teldarix.learn_to_draw.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One group of paintings from R.raw.resourse: its names in each language, logo, colour and
 * paintings.
 */
public class Group implements Serializable {
	private String name;
	private String name_upper;
	private String name_CN;
	private String name_HK;
	/** Asset path of the logo image. */
	private String logo;
	/** Background colour, #RRGGBB. */
	private String color;
	/**
	 * Null until a value is set; the getter returns this list itself, not a copy.
	 */
	private List<Svg> svgs;

	public String getName() {
		return name;
	}

	public String getName_upper() {
		return name_upper;
	}

	public String getName_CN() {
		return name_CN;
	}

	public String getName_HK() {
		return name_HK;
	}

	public String getLogo() {
		return logo;
	}

	public String getColor() {
		return color;
	}

	public List<Svg> getSvgs() {
		return svgs;
	}

	/**
	 * One painting: its name (the key of its saved works), the asset path of its SVG outline, and
	 * whether it is open without a purchase.
	 */
	public static class Svg implements Serializable {
		private String name;
		private String res;
		/**
		 * A Java boolean defaults to false, so a painting that is never marked free stays locked.
		 */
		private boolean free;

		public String getName() {
			return name;
		}

		public String getRes() {
			return res;
		}

		public boolean isFree() {
			return free;
		}
	}
}
