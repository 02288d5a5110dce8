package com.rennolin.apollo.model;

/**
 * The weather part of a sight detail, filled by Gson: condition_id 1 sunny, 2 cloudy, 3 rain,
 * 4 snow, and the average temperature.
 */
public class Weather {
	final static String TAG = "Weather";

	private int condition_id;
	private Temp temp;

	public int getCondition_id() {
		return condition_id;
	}

	public Temp getTemp() {
		return temp;
	}

	public static class Temp {
		private double ave;

		public double getAve() {
			return ave;
		}
	}
}
