/*
 * Holds a pixel width and height and carries them through a Parcel as two ints, written and read
 * in the same order.
 */
package com.rennolin.apollo.general.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A width and a height in pixels, e.g. a screen or a picture's display size.
 */
public class Square implements Parcelable {
	final static String TAG = "Square";

	protected int width;
	protected int height;

	public Square() {
	}

	public Square(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.width);
		out.writeInt(this.height);
	}

	public static final Creator<Square> CREATOR = new Creator<Square>() {
		public Square createFromParcel(Parcel p) {
			// Java evaluates arguments left to right, so the first readInt becomes the width,
			// matching the order writeToParcel writes them; swapping either side would transpose
			// the size.
			return new Square(p.readInt(), p.readInt());
		}

		public Square[] newArray(int size) {
			return new Square[size];
		}
	};
}
