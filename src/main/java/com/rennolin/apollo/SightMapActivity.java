/*
 * Shows one sight and the sights near it on a Google map, with a sliding bottom panel that lists
 * the nearby ones. onCreate reads a SightDetail and a list of sights from the intent, centres the
 * camera on the detail's coordinates and adds one marker per list entry, titled with its list
 * index; entry 0 is the sight itself. The marker titles link markers, info windows and
 * mNearSightList. The panel list shows entries 1 onward, so a row position is one less than its
 * list index. Tapping a nearby sight in the list or in its info window opens SightDetailActivity
 * for a result, and a returned finish flag is passed back to this activity's caller before it
 * closes.
 */
package com.rennolin.apollo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennolin.apollo.adapter.NearSightListAdapter;
import com.rennolin.apollo.general.util.GeneralUtil;
import com.rennolin.apollo.model.Sight;
import com.rennolin.apollo.model.SightDetail;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

public class SightMapActivity extends BaseActivity {

	    
    //-----------------------------------------------------------------------------------------------
    // Constant
    //-----------------------------------------------------------------------------------------------				 
	static final String TAG = "SightMapActivity";
	
	
    //-----------------------------------------------------------------------------------------------
    // Variables
    //-----------------------------------------------------------------------------------------------				 
	private ArrayList<Sight>	mNearSightList;
	private SightDetail			mSightDetail;
	private GoogleMap 			mMap;
	/**
	 * Markers in the same order as mNearSightList, so the index parsed from a marker's title also
	 * indexes this list; filled by initMap.
	 */
	private List<Marker>		mMarkerList = new ArrayList<Marker>();

	    
    //-----------------------------------------------------------------------------------------------
    // System Callbacks
    //-----------------------------------------------------------------------------------------------				 
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before the content view is set. With the overlay
		// feature the action bar floats over the map, so the panel listener can hide and show it
		// without the layout being resized.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sight_map);
        
        // get data from intent
        Bundle bundle = getIntent().getExtras();
        // Both extras are used without checks: a missing extra makes the init calls below fail,
        // and initMap needs at least one sight in the list.
        mSightDetail = bundle.getParcelable(getString(R.string.intent_bundle_key_sight_detail));
        mNearSightList = bundle.getParcelableArrayList(getString(R.string.intent_bundle_key_near_sight_arraylist));
        

        // init UI
        actionBarShowBackButton();
        actionBarShowTitle(getString(R.string.actionbar_title_sight_map));
        initMap();
        initSlidingUpPanelLayout();
        initNearSightListView();
    }

    
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	 
		// A child closed with Back returns no data, so the flag is read only when extras exist;
		// requestCode and resultCode are not checked.
		if (data!=null && data.getExtras()!=null)
    	{
			boolean finishActivity = data.getExtras().getBoolean(getString(R.string.intent_bundle_key_finish_activity), false);    
		    if (finishActivity)
		    {
		    	// Passes the finish flag on to this activity's own caller, so a chain of
		    	// activities started for result closes one after another.
		    	finishWithClearActivityHistory();
		    }
    	}
    }

	    
    //-----------------------------------------------------------------------------------------------
    // Helper Class
    //-----------------------------------------------------------------------------------------------
	private class NearSightListItemClickListener implements AdapterView.OnItemClickListener{
	   	@Override
	   	public void onItemClick(AdapterView<?> parent,View view,int position,long id){					   		
			// pass data to the detail activity
			Bundle bundle = new Bundle();
			// The adapter is built from subList(1, size), so row position p shows mNearSightList
			// entry p+1; for example, the first row (position 0) opens entry 1.
			bundle.putParcelable(getString(R.string.intent_bundle_key_sight), mNearSightList.get(position+1));
			
			// start activity
			Intent intent = new Intent(SightMapActivity.this, SightDetailActivity.class);
			intent.putExtras(bundle);
			// Request code 0 is also used by the info-window path, and onActivityResult handles
			// both the same way.
			startActivityForResult(intent, 0);	
		}
	}
	
	
	private class OnSightInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener{

		@Override
		public void onInfoWindowClick(Marker marker) {
			
			// The title holds the marker's index in mNearSightList as a string, as written in
			// initMap.
			int position = Integer.valueOf(marker.getTitle());
			
			// Index 0 is the sight this map was opened for, so tapping its info window opens
			// nothing.
			if (position!=0)
			{
				// pass data to the detail activity
				Bundle bundle = new Bundle();
				bundle.putParcelable(getString(R.string.intent_bundle_key_sight), mNearSightList.get(position));
	
				// start activity
				Intent intent = new Intent(SightMapActivity.this, SightDetailActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		}		
	}
	
	
	/**
	 * Builds the info-window content for a marker and caches the last loaded picture with the
	 * index it belongs to, so later redraws of the same marker can use the stored bitmap.
	 */
	private class SightInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{
	
		Bitmap imageBitmap = null;
		/**
		 * -1 means no marker has been drawn yet.
		 */
		int index = -1;
		
		@Override
		public View getInfoWindow(Marker marker) {
			
			// use the default info window frame
			return null;
		}
		
		
		@Override
		public View getInfoContents(Marker marker) {
			
			// Switching to a different marker drops the cached bitmap, because it belongs to the
			// previous index.
			if (index!=-1 && index!=Integer.valueOf(marker.getTitle()))
				imageBitmap = null;
			
			// init
			index = Integer.valueOf(marker.getTitle());
			// A new view is inflated on every call; the map draws the returned view once as an
			// image, so changing it afterwards would not show on screen.
			View infoWindowLayout = getLayoutInflater().inflate(R.layout.map_info_window_layout, null);
			
			// get UI
			ImageView 	imageView 	= (ImageView) infoWindowLayout.findViewById(R.id.image);
			TextView 	titleText 	= (TextView) infoWindowLayout.findViewById(R.id.sight_name);
			TextView 	descText 	= (TextView) infoWindowLayout.findViewById(R.id.description);
						
			// set UI
			if (imageBitmap==null)
			{
				// The load is asynchronous and its callback only stores the bitmap; the delayed
				// showInfoWindow below redraws the window, and a later call then takes the else
				// branch.
				ImageLoader.getInstance().loadImage(mNearSightList.get(index).getPictureUrl(), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						imageBitmap = loadedImage;
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
			}
			else
			{
				imageView.setImageBitmap(imageBitmap);
			}
			
			titleText.setText(mNearSightList.get(index).getSightName());
			descText.setText(mNearSightList.get(index).getTitle());
			
			// image not ready yet: redraw the info window shortly
			if (imageView.getDrawable()==null)
			{
				// While the bitmap has not arrived, the image view stays empty, so a redraw is
				// scheduled every 100 ms until a later call finds imageBitmap set. Calling
				// showInfoWindow runs getInfoContents again for the marker at index.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable(){
					
					@Override
					public void run() {
						mMarkerList.get(index).showInfoWindow();
					}
					
				}, 100);
			}
			
			
			return infoWindowLayout;
		}
	}
	

	
	
    //-----------------------------------------------------------------------------------------------
    // Private Methods
    //-----------------------------------------------------------------------------------------------	
	private void initMap(){
		// The map comes from the fragment in the sight_map layout, so this must run after
		// setContentView.
		mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		// The bottom padding is 50 dp converted to pixels for this screen; it shifts the map's
		// controls and its centre point up by that amount.
		mMap.setPadding(0, 0, 0, (int) GeneralUtil.convertDpToPixel(50, mContext));
		
		// init map, location
		LatLng aSightLatLng = new LatLng(mSightDetail.getLat(), mSightDetail.getLon());
	    // Zoom level 5, centred on the sight this map was opened for.
	    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(aSightLatLng, 5));
		
	    mMap.setInfoWindowAdapter(new SightInfoWindowAdapter());
	    mMap.setOnInfoWindowClickListener(new OnSightInfoWindowClickListener());
	    
	    // Each marker's title is its index as a string, which the info-window adapter and click
	    // listener parse back. The anchor (0.5, 1) places the bottom centre of the pin on the
	    // coordinates.
	    for (int i=0;i<mNearSightList.size();i++)
	    {
	    	// set marker
	    	MarkerOptions aMarkerOptions = new MarkerOptions()
			.title(String.valueOf(i))
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin))
			.anchor(0.5f,1)
			.position(new LatLng(
					mNearSightList.get(i).getLat(), 
					mNearSightList.get(i).getLon()));
	    	mMarkerList.add(mMap.addMarker(aMarkerOptions));
	    }
	    
	    // Opens the info window of entry 0, the sight itself; with an empty list this get fails.
	    mMarkerList.get(0).showInfoWindow();
	}

	
	/**
	 * Configures the bottom panel. An anchor stop is set at 0.4, and the slide listener switches
	 * the action bar depending on the panel offset.
	 */
	private void initSlidingUpPanelLayout(){
		SlidingUpPanelLayout slidingUpPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		slidingUpPanel.setShadowDrawable(getResources().getDrawable(R.drawable.above_shadow));
		slidingUpPanel.setAnchorPoint(0.4f);
		slidingUpPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				Log.i(TAG, "onPanelSlide, offset " + slideOffset);
				// Offsets below 0.2 hide the action bar and any other offset shows it; the
				// isShowing checks avoid calling hide or show again on every slide event.
				if (slideOffset<0.2)
				{
					if (getActionBar().isShowing())
						getActionBar().hide();
				}
				else
				{
					if (!getActionBar().isShowing())
						getActionBar().show();
				}
			}

			@Override
			public void onPanelExpanded(View panel) {
				Log.i(TAG, "onPanelExpanded");
			}

			@Override
			public void onPanelCollapsed(View panel) {
				Log.i(TAG, "onPanelCollapsed");
			}

			@Override
			public void onPanelAnchored(View panel) {
				Log.i(TAG, "onPanelAnchored");
			}
		});
	}
	
	
	/**
	 * Fills the panel's list with entries 1 onward and keeps scrolling gestures inside the list
	 * from moving the panel.
	 */
	private void initNearSightListView(){

		ListView listView = (ListView) findViewById(R.id.near_sight_list);

		// set list footer view
		View listFooterView = new View(this);
		// The footer height is 40% of the screen height, the same fraction as the panel anchor;
		// for example, a 1920 px tall screen gets 768 px of blank space after the last row.
		listFooterView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 
				(int) (GeneralUtil.getScreenSize(this).getHeight()*0.4)));		
		// The footer is not selectable, so it cannot be clicked and no click reaches the listener
		// with a position past the list.
		listView.addFooterView(listFooterView, null, false);	
		
		// disable sliding up panel when touching list view
		listView.setOnTouchListener(new View.OnTouchListener() {
		    @Override 
		    public boolean onTouch(View v, MotionEvent event) { 
		        // On down, the parent (the panel) is asked not to intercept the gesture, so drags
		        // scroll the list instead of moving the panel; on up, interception is allowed
		        // again.
		        int action = event.getAction();
		        switch (action) {
		           case MotionEvent.ACTION_DOWN:
		             // Disallow parent to intercept touch events.
		             v.getParent().requestDisallowInterceptTouchEvent(true);
		             break;

		           case MotionEvent.ACTION_UP:
		             // Allow parent to intercept touch events.
		             v.getParent().requestDisallowInterceptTouchEvent(false);
		             break;
		        }

		        // Handle ListView touch events.
		        v.onTouchEvent(event);
		        // The event is passed to the list by hand and then reported as consumed, so the
		        // list still scrolls and takes clicks.
		        return true; 
		    }
		});
				
		// set listener
		listView.setOnItemClickListener(new NearSightListItemClickListener());
		
		// removed first sight, because the sight itself should be the first in list 
		listView.setAdapter(new NearSightListAdapter(mContext, mNearSightList.subList(1, mNearSightList.size())));
		
	}
	
	
	/**
	 * Returns RESULT_OK with the finish flag set, in the form that onActivityResult above reads,
	 * then closes this activity.
	 */
	private void finishWithClearActivityHistory(){
		// set flag to notify that the activity need to be finished
    	Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean(getString(R.string.intent_bundle_key_finish_activity), true);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
		
	
    //-----------------------------------------------------------------------------------------------
    // Overrides
    //-----------------------------------------------------------------------------------------------
	@Override
	public void onStart() {
	  super.onStart();
	  // Google Analytics activity tracking; the start call here is paired with the stop call in
	  // onStop.
	  EasyTracker.getInstance(this).activityStart(this);
	}
	  
	 
	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	
	
}
