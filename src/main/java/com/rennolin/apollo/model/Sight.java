/*
 * Holds one listed place or photo: picture URL and pixel size, names, id, coordinates, photo owner
 * and source link, distance text, and the on-screen picture size that the list adapters lay out
 * with. initImageDisplaySize derives that size from the picture and the screen width. Parcelable
 * support writes the fields in a fixed order that the Parcel constructor reads back in the same
 * order, and that SightDetail extends by appending its own fields.
 */
package com.rennolin.apollo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.rennolin.apollo.general.model.ScreenSize;
import com.rennolin.apollo.general.model.Square;

public class Sight implements Parcelable {
	final static String TAG = "Sight";

	protected String pic_url;
	protected String title;
	protected String country_name;
	protected String sight_name;
	protected int sight_id;
	protected Double lat;
	protected Double lon;
	protected int pic_width;
	protected int pic_height;
	// flickr image
	protected String owner;
	protected String source_url;
	protected String distance;

	/**
	 * Filled by initImageDisplaySize and read by the adapters to size picture containers. The
	 * no-arg constructor creates it, so getPictureDisplaySize does not return null on a newly
	 * built Sight.
	 */
	protected Square mPictureDisplaySize;

	public Sight() {

		mPictureDisplaySize = new Square();

	}

	/**
	 * Scales the picture to the full screen width, keeping its aspect ratio, unless that would be
	 * taller than three quarters of the screen width. Example with screen width 1080: a picture of
	 * 800 by 600 gives height 600*1080/800 = 810, which is not above 810, so the result is 1080 by
	 * 810. A picture of 600 by 900 gives 1620, which is above 810, so the height becomes 810 and
	 * the width 600*810/900 = 540. Integer division truncates, and a picture width of zero throws
	 * ArithmeticException.
	 */
	public static void initImageDisplaySize(Sight aSight, ScreenSize mScreenSize) {

		int height = (aSight.getPictureHeight() * mScreenSize.getWidth()) / aSight.getPictureWidth();
		int width;

		if (height > mScreenSize.getWidth() * 3 / 4) {

			height = mScreenSize.getWidth() * 3 / 4;
			width = (aSight.getPictureWidth() * height) / aSight.getPictureHeight();

		} else {

			width = mScreenSize.getWidth();

		}

		aSight.setPictureDisplaySize(new Square(width, height));
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		// The write order here must match the read order in Sight(Parcel) field for field;
		// SightDetail writes its extra fields after these.
		out.writeString(this.pic_url);
		out.writeString(this.title);
		out.writeString(this.country_name);
		out.writeString(this.sight_name);
		out.writeInt(this.sight_id);
		// lat and lon are boxed Doubles and are null on a photo item; writeValue keeps the null.
		out.writeValue(this.lat);
		out.writeValue(this.lon);
		out.writeInt(this.pic_width);
		out.writeInt(this.pic_height);
		out.writeString(this.owner);
		out.writeString(this.source_url);
		out.writeString(this.distance);
		// writeParcelable records the Square's class with it, and the constructor reads it back
		// using Square's class loader.
		out.writeParcelable(this.mPictureDisplaySize, flags);

	}

	public static final Creator<Sight> CREATOR = new Creator<Sight>() {
		public Sight createFromParcel(Parcel p) {

			return new Sight(p);
		}

		public Sight[] newArray(int size) {

			return new Sight[size];
		}
	};

	/**
	 * Reads in exactly the order that writeToParcel wrote. It is package-private so that
	 * SightDetail(Parcel) can call it first and then read its own fields.
	 */
	Sight(Parcel in) {

		this.pic_url = in.readString();
		this.title = in.readString();
		this.country_name = in.readString();
		this.sight_name = in.readString();
		this.sight_id = in.readInt();
		this.lat = (Double) in.readValue(Double.class.getClassLoader());
		this.lon = (Double) in.readValue(Double.class.getClassLoader());
		this.pic_width = in.readInt();
		this.pic_height = in.readInt();
		this.owner = in.readString();
		this.source_url = in.readString();
		this.distance = in.readString();
		this.mPictureDisplaySize = in.readParcelable(Square.class
				.getClassLoader());

	}

	public String getPictureUrl() {
		return pic_url;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pic_url = pictureUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCountryName() {
		return country_name;
	}

	public void setCountryName(String countryName) {
		this.country_name = countryName;
	}

	public String getSightName() {
		return sight_name;
	}

	public void setSightName(String sightName) {
		this.sight_name = sightName;
	}

	public int getSightId() {
		return sight_id;
	}

	public void setSightId(int sightId) {
		this.sight_id = sightId;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLon() {
		return lon;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	public int getPictureWidth() {
		return pic_width;
	}

	public void setPictureWidth(int pictureWidth) {
		this.pic_width = pictureWidth;
	}

	public int getPictureHeight() {
		return pic_height;
	}

	public void setPictureHeight(int pictureHeight) {
		this.pic_height = pictureHeight;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getSourceUrl() {
		return source_url;
	}

	public void setSourceUrl(String sourceUrl) {
		this.source_url = sourceUrl;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public Square getPictureDisplaySize() {

		return mPictureDisplaySize;

	}

	public void setPictureDisplaySize(Square mPictureDisplaySize) {
		this.mPictureDisplaySize = mPictureDisplaySize;
	}
}
