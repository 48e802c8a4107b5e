/*
 * Lists the drawing tools. Each has a numeric id, the class name of its brush, three drawable ids
 * for its bottom, color and top images, and a umengId string. Lookups by id and by constant name
 * return null when nothing matches.
 */
package com.teldarix.learn_to_draw.widget;

import com.teldarix.learn_to_draw.brush.ChuSeXian;
import com.teldarix.learn_to_draw.brush.Crayon;
import com.teldarix.learn_to_draw.brush.Eraser;
import com.teldarix.learn_to_draw.brush.Fluorescence;
import com.teldarix.learn_to_draw.brush.Marker;
import com.teldarix.learn_to_draw.brush.Pencil;

import learn.to.draw.glow.princess.R;

public enum PenEnum {
	Pencil_Line(1, ChuSeXian.class.getName(), R.drawable.pencil_bottom, R.drawable.pencil_color, R.drawable.pencil_top, "pencil_draw"),//线
	Pencil(2, Pencil.class.getName(), R.drawable.pencil_bottom, R.drawable.pencil_color, R.drawable.pencil_top, "pencil_color"),//铅笔
	Fluorescence(3, Fluorescence.class.getName(), R.drawable.fluorescence_bottom, R.drawable.fluorescence_color, R.drawable.fluorescence_top, "fluorescence"),//荧光笔
	Marker(4, Marker.class.getName(), R.drawable.marker_bottom, R.drawable.marker_color, R.drawable.marker_top, "marker"),//马克笔
	Crayon(5, Crayon.class.getName(), R.drawable.crayon_bottom, R.drawable.crayon_color, R.drawable.crayon_top, "crayon"),//彩笔
	/**
	 * Bucket has no brush class, so getClsName returns null for it.
	 */
	Bucket(6, null, R.drawable.bucket_bottom, R.drawable.bucket_color, R.drawable.bucket_top, "bucket"),//填充颜色
	/**
	 * Eraser passes 0 for its color and top drawable ids.
	 */
	Eraser(7, Eraser.class.getName(), R.drawable.eraser, 0, 0, "eraser");//橡皮

	private int id;
	private String clsName;
	private int bottomResId;
	private int colorResId;
	private int topResId;
	private String umengId;

	private PenEnum(int id, String clsName, int bottomResId, int colorResId, int topResId, String umengId) {
		this.id = id;
		this.clsName = clsName;
		this.bottomResId = bottomResId;
		this.colorResId = colorResId;
		this.topResId = topResId;
		this.umengId = umengId;
	}

	public int getBottomResId() {
		return bottomResId;
	}

	public String getClsName() {
		return clsName;
	}

	public int getColorResId() {
		return colorResId;
	}

	public int getId() {
		return id;
	}

	public int getTopResId() {
		return topResId;
	}

	/**
	 * Linear scan over values(). The ids 1 to 7 are distinct, so at most one constant matches, and
	 * an unknown id returns null.
	 */
	public static PenEnum getPenEnum(int idCode) {
		for (int i = 0; i < PenEnum.values().length; i++) {
			if (idCode == PenEnum.values()[i].getId()) {
				return PenEnum.values()[i];
			}
		}
		return null;
	}

	public String getUmengId() {
		return umengId;
	}

	/**
	 * Matches a constant name such as Pencil_Line, not the umengId. An unknown name returns null,
	 * but a null name makes valueOf throw a NullPointerException, which is not caught.
	 */
	public static PenEnum getPenEnum(String name) {
		try {
			return valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
