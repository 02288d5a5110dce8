/*
 * Feeds a list view with one row per photo Sight, showing the picture, title and owner, plus a
 * tappable area that opens the photo's source link. getView reuses a recycled row or inflates
 * sight_photo_list_item, caching its views in a ViewHolder tag. Each bind fills the texts and
 * attaches a fresh click listener for that position. It then sizes the picture container from the
 * Sight's precomputed display size and hands the URL to the shared ImageLoader. A tap goes through
 * onFlickrClick, which reads the Sight from the list at click time.
 */
package com.rennolin.apollo.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class SightPhotoListAdapter extends BaseAdapter {

	final static String TAG = "PhotoListAdapter";

	private Context mContext;
	private List<Sight> mSightList;

	public SightPhotoListAdapter(Context mContext, List<Sight> mSightList) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		if (convertView == null) {
			
			LayoutInflater mChildInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = mChildInflater.inflate(R.layout.sight_photo_list_item,
					parent, false);

			viewHolder = new ViewHolder();
			
			viewHolder.pictureImageView = (ImageView) convertView
					.findViewById(R.id.picture);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.owner = (TextView) convertView.findViewById(R.id.owner);
			viewHolder.flickrLayout = convertView
					.findViewById(R.id.flickr_layout);
			
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		Sight mSight = mSightList.get(position);

		viewHolder.title.setText(mSight.getTitle());
		viewHolder.owner.setText(mSight.getOwner());
		// A new listener is set on every bind so that it captures the current position; a recycled
		// row would otherwise keep opening the link of the item it showed before.
		viewHolder.flickrLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onFlickrClick(position);
			}
		});
		
		// The display size must already be set on the Sight; it is applied every time, since
		// recycled rows keep the previous size.
		initItemLayout(convertView, mSight);

		ImageLoader.getInstance().displayImage(mSight.getPictureUrl(),
				viewHolder.pictureImageView);

		return convertView;

	}

	/**
	 * Sets picture_layout to the Sight's display width and height, centred horizontally, replacing
	 * any layout params the container had.
	 */
	private void initItemLayout(View vItem, Sight aSight) {
		
		int imgWidth =  aSight.getPictureDisplaySize().getWidth();
		int imgHeight =  aSight.getPictureDisplaySize().getHeight();
		
		RelativeLayout mPictureLayout = (RelativeLayout) vItem.findViewById(R.id.picture_layout);
	    
	    RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(imgWidth,imgHeight);
	    
		mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    
		mPictureLayout.setLayoutParams(mLayoutParams);
		
	}

	/**
	 * flickr link 처리
	 * 
	 * @param position
	 */
	private void onFlickrClick(int position) {
		// The Sight is read from the list when the tap happens, so the link comes from whatever
		// the list holds at that position then. startActivity throws ActivityNotFoundException if
		// no app handles ACTION_VIEW for the parsed URI.
		String sourceUrl = mSightList.get(position).getSourceUrl();
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(sourceUrl));
		mContext.startActivity(intent);

	}

	/**
	 * Avoid the repeated call findViewById()
	 */
	private static class ViewHolder {
		ImageView pictureImageView;
		TextView title;
        TextView owner;
		View flickrLayout;
	}

}
