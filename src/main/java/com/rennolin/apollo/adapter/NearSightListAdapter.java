/*
 * Feeds a list view with one row per Sight, showing its picture, sight name, country name and
 * distance. getView inflates near_sight_list_item only when no recycled row is passed in, and
 * keeps the row's child views in a ViewHolder stored as the row's tag. It then fills the texts
 * from the Sight at that position and hands the picture URL to the shared ImageLoader. The list is
 * kept by reference, not copied, so the row count is read from the caller's list each time.
 */
package com.rennolin.apollo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennolin.apollo.R;
import com.rennolin.apollo.model.Sight;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NearSightListAdapter extends BaseAdapter {
	final static String TAG = "NearSightListAdapter";
	private Context mContext;
	private List<Sight> mSightList;

	public NearSightListAdapter(Context mContext, List<Sight> mSightList) {
		super();
		this.mContext = mContext;
		this.mSightList = mSightList;
	}

	@Override
	public int getCount() {
		return mSightList.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, boxed, rather than the Sight at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {

			LayoutInflater mChildInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mChildInflater.inflate(
					R.layout.near_sight_list_item, parent, false);

			viewHolder = new ViewHolder();
			
			viewHolder.pictureImageView = (ImageView) convertView
					.findViewById(R.id.picture);
			viewHolder.sightName = (TextView) convertView
					.findViewById(R.id.sight_name);
			viewHolder.countryName = (TextView) convertView
					.findViewById(R.id.country_name);
			viewHolder.distance = (TextView) convertView.findViewById(R.id.distance);

			// Storing the holder as the tag lets the else branch below get the child views back
			// from a recycled row without searching again.
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every field is set again on each call, because a recycled row still shows whatever the
		// previous position put there.
		Sight aSight = mSightList.get(position);

		// 초기텍스트화면표시

		viewHolder.sightName.setText(aSight.getSightName());

		viewHolder.countryName.setText(aSight.getCountryName());

		// The distance string from the Sight is joined, with one space between them, to the
		// distance_unit string resource.
		viewHolder.distance.setText(aSight.getDistance() + " " + mContext.getString(R.string.distance_unit));

		// Also called for recycled rows, so the ImageView is pointed at this row's URL rather than
		// at the earlier row's.
		ImageLoader.getInstance().displayImage(aSight.getPictureUrl(),
				viewHolder.pictureImageView);

		return convertView;
	}

	/**
	 * Avoid the repeated call findViewById()
	 */
	private static class ViewHolder {
		ImageView pictureImageView;
		TextView sightName;
		TextView countryName;
		TextView distance;
	}

}
