/*
 * Static helpers over Android display metrics, connectivity and ListView layout; none keeps state,
 * so each call reads the current system values.
 */
package com.rennolin.apollo.general.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rennolin.apollo.general.model.ScreenSize;

public class GeneralUtil {
	static final String TAG = "GeneralUtil";

	/**
	 * The display size in pixels.
	 */
	public static ScreenSize getScreenSize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new ScreenSize(metrics.widthPixels, metrics.heightPixels);
	}

	public static boolean haveInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the manager gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * Gives a list inside a scroll view the height of all its rows, so that it need not scroll
	 * itself.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Both specs 0 mean UNSPECIFIED, so each row reports its natural height; every row is
			// inflated fresh because convertView is null.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: three 50 px rows with 2 px dividers give 150 + 2 * 2 =
		// 154, and an empty list gets 0 rather than a negative divider count.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	public static float convertDpToPixel(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// DENSITY_DEFAULT is 160, so 10 dp at 320 dpi gives 10 * 320 / 160 = 20 px.
		return dp * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	}
}
