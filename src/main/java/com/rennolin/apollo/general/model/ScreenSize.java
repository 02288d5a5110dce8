/*
 * Screen dimensions stored as a Square; isVertical is true only when height is strictly greater
 * than width, so a square screen is not vertical.
 */
package com.rennolin.apollo.general.model;

public class ScreenSize extends Square {
	final static String TAG = "ScreenSize";
	
	
	public ScreenSize() {
		super();
	}
	
	public ScreenSize(int width, int height) {
		super(width, height);
	}
	
	public boolean isVertical() {
		
		if(this.height > this.width)
			return true;
			
		return false;
	}

}
