/*
 * Shows full-screen photos for a list of sights in a ViewPager. onCreate reads the list and a
 * start index from the intent, builds one image page per sight and opens the pager at that index.
 * A "n / total" label is set up front and updated on each page change. The close button handler
 * only finishes the activity.
 */
package com.rennolin.apollo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennolin.apollo.adapter.SightPhotoPagerAdapter;
import com.rennolin.apollo.model.Sight;
import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SightPhotoActivity extends BaseActivity {

	    
    //-----------------------------------------------------------------------------------------------
    // Constant
    //-----------------------------------------------------------------------------------------------				 
	static final String TAG = "SightPhotoActivity";
	
	
    //-----------------------------------------------------------------------------------------------
    // UI
    //-----------------------------------------------------------------------------------------------	
	private TextView 		mPositionTextView;
	
	    
    //-----------------------------------------------------------------------------------------------
    // Variables
    //-----------------------------------------------------------------------------------------------				 
	private ArrayList<Sight>	mSightList;
	
	    
    //-----------------------------------------------------------------------------------------------
    // System Callbacks
    //-----------------------------------------------------------------------------------------------				 
	@Override
    protected void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sight_photo);
        // Stretches this activity's window to fill the screen in both width and height.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // get data from intent
        Bundle bundle = getIntent().getExtras();        
        mSightList = bundle.getParcelableArrayList(getString(R.string.intent_bundle_key_sight_arraylist));
        // getInt yields 0 when the key is absent, so in that case the pager opens on the first
        // photo.
        int startIndex = bundle.getInt(getString(R.string.intent_bundle_key_sight_photo_index));
        
        // get UI
        mPositionTextView = (TextView) findViewById(R.id.positionText);
        
        // init UI
        mPositionTextView.setText((startIndex+1) + " / " + mSightList.size());        
        // The label set just above is 1-based: start index 2 in a list of 5 reads "3 / 5".
        initViewPager(startIndex);
    }

	
    //-----------------------------------------------------------------------------------------------
    // Click
    //-----------------------------------------------------------------------------------------------
	public void onCloseButtonClick(View view){
		finish();
	}
	
    //-----------------------------------------------------------------------------------------------
    // Private Methods
    //-----------------------------------------------------------------------------------------------		
	private void initViewPager(int startIndex){
		 // Every page view is created up front, one per sight, and each starts its image load at
		 // once, so memory use and requests grow with the size of the list.
		 List<View> mViewList = new ArrayList<View>();

		// add image view
		 for (Sight aSight : mSightList)
		 {	
			 ImageView sightPhotoImageView = (ImageView) LayoutInflater.from(this).inflate(R.layout.sight_photo_image_view, null);						 
			 // displayImage loads the picture asynchronously and sets it on the view when it is
			 // ready.
			 ImageLoader.getInstance().displayImage(aSight.getPictureUrl(), sightPhotoImageView);
			 mViewList.add(sightPhotoImageView);
		 }
		 
		 // init ViewPager
		 ViewPager vp = (ViewPager) findViewById(R.id.view_pager);
		 SightPhotoPagerAdapter vpAdapter = new SightPhotoPagerAdapter(mViewList);
		 vp.setAdapter(vpAdapter);
		 vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// Uses the same 1-based format as onCreate; for example, index 0 of 4 photos reads
				// "1 / 4".
				mPositionTextView.setText((index+1) + " / " + mSightList.size());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {					
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {					
			}
		});		 
		 
		 // ViewPager ignores setCurrentItem while it has no adapter, so this call must come after
		 // setAdapter.
		 vp.setCurrentItem(startIndex);
	}	
	
	
    //-----------------------------------------------------------------------------------------------
    // Overrides
    //-----------------------------------------------------------------------------------------------
	@Override
	public void onStart() {
	  super.onStart();
	  // Google Analytics activity tracking, paired with the stop call in onStop.
	  EasyTracker.getInstance(this).activityStart(this);
	}
	  
	 
	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	
	
}
