/*
 * Extends Sight with language, currency, wikipedia, description, timezone id, cd3 and weather.
 * Parcelling writes all of Sight's fields first and then six strings; SightDetail(Parcel) calls
 * super(in) and reads them back in the same order. weather is never written to the parcel, so a
 * SightDetail rebuilt from a parcel has a null weather.
 */
package com.rennolin.apollo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SightDetail extends Sight {

	final static String TAG = "SightDetail";

	private String   language;
	private String   currency;
	private String   wikipedia;
	private String   description;
	private String   timezone_id;
	private String   cd3;
	private Weather  weather;
	
	/**
	 * This constructor implicitly runs Sight(), so the display size Square is created here too.
	 */
	public SightDetail() {
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		// The Sight fields must come first, because SightDetail(Parcel) reads them through
		// super(in) before it reads these strings.
		super.writeToParcel(out, flags);
		
		out.writeString(this.language);
		out.writeString(this.currency);
		out.writeString(this.wikipedia);
		out.writeString(this.description);
		out.writeString(this.timezone_id);
		out.writeString(this.cd3);
	}
	
	
	/**
	 * This declaration hides Sight.CREATOR, so unparcelling through SightDetail.CREATOR rebuilds a
	 * SightDetail together with its extra strings.
	 */
	public static final Parcelable.Creator<SightDetail> CREATOR = new Parcelable.Creator<SightDetail>() {
		public SightDetail createFromParcel(Parcel p) {

			return new SightDetail(p);
		}

		public SightDetail[] newArray(int size) {

			return new SightDetail[size];
		}
	};

	/**
	 * super(in) must run first so that the parcel's read position moves past Sight's fields before
	 * the six strings are read.
	 */
	SightDetail(Parcel in) {
		
		super(in);
		
		this.language = in.readString();
		this.currency = in.readString();
		this.wikipedia = in.readString();
		this.description = in.readString();
		this.timezone_id = in.readString();
		this.cd3 = in.readString();
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getWikipedia() {
		return wikipedia;
	}

	public void setWikipedia(String wikipedia) {
		this.wikipedia = wikipedia;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTimezone_id() {
		return timezone_id;
	}

	public void setTimezone_id(String timezone_id) {
		this.timezone_id = timezone_id;
	}

	public String getCD3() {
		return cd3;
	}

	public void setCD3(String cD3) {
		this.cd3 = cD3;
	}

	public Weather getWeather() {
		return weather;
	}

	public void setWeather(Weather weather) {
		this.weather = weather;
	}

}
