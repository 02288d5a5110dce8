/*
 * Feeds a list view with one row per Sight, showing its picture, sight name and country name.
 * getView reuses a recycled row when one is passed in, and otherwise inflates sight_list_item and
 * caches its child views in a ViewHolder tag. Each bind sets the texts, then resizes the picture
 * container to the Sight's precomputed display size, then asks the shared ImageLoader for the
 * picture. The display size must already be set on each Sight, for example by
 * Sight.initImageDisplaySize, before the row is shown.
 */
package com.rennolin.apollo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennolin.apollo.R;
import com.rennolin.apollo.model.Sight;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SightListAdapter extends BaseAdapter {
	final static String TAG = "SightListAdapter";
	private Context mContext;
	private List<Sight> mSightList;

	public SightListAdapter(Context mContext, List<Sight> mSightList) {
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
					R.layout.sight_list_item, parent, false);

			viewHolder = new ViewHolder();
			
			viewHolder.pictureImageView = (ImageView) convertView
					.findViewById(R.id.picture);
			viewHolder.sightName = (TextView) convertView
					.findViewById(R.id.sight_name);
			viewHolder.countryName = (TextView) convertView
					.findViewById(R.id.country_name);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		Sight aSight = mSightList.get(position);

		// 초기텍스트화면표시

		viewHolder.sightName.setText(aSight.getSightName());

		viewHolder.countryName.setText(aSight.getCountryName());
		
		// The size is applied on every bind, because a recycled row may still have the previous
		// Sight's dimensions.
		initItemLayout(convertView, aSight);

		ImageLoader.getInstance().displayImage(aSight.getPictureUrl(),
				viewHolder.pictureImageView);

		return convertView;
	}
	
	/**
	 * Gives picture_layout exactly the Sight's display width and height in pixels, centred
	 * horizontally. For a display size of 540 by 810, the container becomes 540 by 810, with equal
	 * space on both sides inside a wider row.
	 */
	private void initItemLayout(View vItem, Sight aSight) {
		
		int imgWidth =  aSight.getPictureDisplaySize().getWidth();
		int imgHeight =  aSight.getPictureDisplaySize().getHeight();
		
		RelativeLayout mPictureLayout = (RelativeLayout) vItem.findViewById(R.id.picture_layout);
		
		// A new params object replaces the container's existing layout params, so only the
		// CENTER_HORIZONTAL rule added below applies to it.
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(imgWidth,imgHeight);
		    
		mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		mPictureLayout.setLayoutParams(mLayoutParams);
		
	}
	

	/**
	 * Avoid the repeated call findViewById()
	 */
	private static class ViewHolder {
		ImageView pictureImageView;
		TextView sightName;
		TextView countryName;
	}

}
