/*
 * Holds a drawable together with an int color; both are set once in the constructor and afterwards
 * only read back through the getters.
 */
package com.cyrilix.quoteslibrary.ui;

import android.graphics.drawable.Drawable;

public class Background {
	private Drawable background;
	private int color;	
	
	public Background(Drawable background, int color){
		this.background = background;
		this.color = color;
	}

	/**
	 * @return the background
	 */
	public Drawable getBackground() {
		return background;
	}

	/**
	 * @return the color
	 */
	public int getColor() {
		return color;
	}

}
