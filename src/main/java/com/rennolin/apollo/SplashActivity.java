/*
 * Entry screen that downloads the full sight list and hands it to SightListActivity. Each onResume
 * closes any open dialog and, after 500 ms, checks connectivity: without a connection it shows a
 * dialog, and with one it resets the retry budget and sends a GET request. The shared response
 * handler shows the progress bar and parses the JSON array into mSightList. On success it starts
 * the list screen and finishes this one. Failed attempts are repeated while the budget lasts,
 * after which the error dialog appears.
 */
package com.rennolin.apollo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import com.rennolin.apollo.general.util.GeneralUtil;
import com.rennolin.apollo.model.Sight;
import com.rennolin.apollo.util.Util;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;

public class SplashActivity extends BaseActivity {

	
	//-----------------------------------------------------------------------------------------------
    // Constant
    //-----------------------------------------------------------------------------------------------
	static final String TAG = "SplashActivity";
	private static final int	RETRY_TIMES = 2;
	/**
	 * Milliseconds between onResume and the connectivity check.
	 */
	private static final int	DELAY_TIME_FOR_LOADING = 500;

	 	
    //-----------------------------------------------------------------------------------------------
    // Alert Dialog
    //-----------------------------------------------------------------------------------------------
	private AlertDialog		mInternetAlertDialog;
	private AlertDialog		mErrorAlertDialog;

	
    //-----------------------------------------------------------------------------------------------
    // UI
    //-----------------------------------------------------------------------------------------------
	private ProgressBar mProgressBar;

	 
	//-----------------------------------------------------------------------------------------------
    // Variables
    //-----------------------------------------------------------------------------------------------
	private ArrayList<Sight> mSightList;	
	/**
	 * Reset to RETRY_TIMES by every startLoading, so each resume allows up to two extra requests
	 * after the first.
	 */
	private int 			mRemainRetryTimes = RETRY_TIMES;
	
	
    //-----------------------------------------------------------------------------------------------
    // System Callbacks
    //-----------------------------------------------------------------------------------------------		 
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.splash);
        
        // init alert dialog
        initAlertDialog();

        // get UI
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
    }
	
	
	@Override
	protected void onResume(){
		// Both dialogs are created in onCreate, which runs before the first onResume, so they
		// exist when these isShowing checks run.
		super.onResume();
		
		// reset dialog
		if (mInternetAlertDialog.isShowing())
			mInternetAlertDialog.dismiss();
		
		if (mErrorAlertDialog.isShowing())
			mErrorAlertDialog.dismiss();
		
		// start loading
		Handler handler = new Handler();
        // The delayed load runs on every resume, so returning to this screen after the no-internet
        // dialog tries again.
        handler.postDelayed(new Runnable() {
    		
			@Override
			public void run() {
				startLoading();
			}
 
        }, DELAY_TIME_FOR_LOADING);
	}
	

	//-----------------------------------------------------------------------------------------------
    //AsyncHttpResponseHandler
    //-----------------------------------------------------------------------------------------------
    
	private AsyncHttpResponseHandler mSightListResponseHandler = new AsyncHttpResponseHandler(){
   	 
    	// Set by onFailure or by a parse error, and read in onFinish.
    	boolean isFailed = false;
    	
        @Override
        public void onStart() {
            // called before request is started
       	 	Log.d(TAG, "Start query sight list data");
       	 	// The bar stays visible across retries and is hidden in onFinish, either after a
       	 	// successful attempt or when retries run out.
       	 	mProgressBar.setVisibility(ProgressBar.VISIBLE);
        }
        

        @Override
        public void onFinish() {
       	 	
       	 	if (isFailed)
       	 	{
       	 		// With a budget of 2, failures take it to 1 and then 0, sending a new request each
       	 		// time; the third failure hides the bar and shows the error dialog.
       	 		if (mRemainRetryTimes>0)
       	 		{
       	 			mRemainRetryTimes--;
       	 			
       	 			// A list that is already held and not empty is not fetched again.
       	 			if (mSightList==null || mSightList.size()==0)
       	 				loadSightList();
       	 		}
       	 		else
       	 		{
       	 			mProgressBar.setVisibility(ProgressBar.GONE);
       	 			if (mErrorAlertDialog!=null)
       	 				mErrorAlertDialog.show();
       	 		}
       	 	}
       	 	else
       	 	{
       	 		mProgressBar.setVisibility(ProgressBar.GONE);
       	 	}
        }
        
        
        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
   	         
        	// Only the first usable response is parsed; once mSightList is set, later successes
        	// are ignored, so the list screen opens only once.
        	if (mSightList==null)
        	{
        		Log.d(TAG, "Get sight list succeed");            
   	         	parseResponse(content);
   	         	// parseResponse sets the list back to null on error, so this check decides between
   	         	// opening the list screen and leaving the retry to onFinish.
   	         	if (mSightList!=null)
   	         		startSightListActivity();	         	
        	}
        	         	             
        }

        
        @Override
        public void onFailure(Throwable e, String response) {
        	isFailed = true; 
            Log.e(TAG, "Get sight list error : " + e.getMessage());
        }
        
        
        private void parseResponse(String content){
          	 try{
	        		Gson gson = new Gson();	        		
	        		// The list is recreated on each parse, so nothing from an earlier attempt
	        		// remains.
	        		mSightList = new ArrayList<Sight>();	        		
	        		// Gson returns null for an empty body, and Arrays.asList then throws, which
	        		// the catch below handles.
	        		Sight[] sightArray = gson.fromJson(content, Sight[].class); 	        	
	        		mSightList.addAll(Arrays.asList(sightArray));
	        		
	           		// init image size
	        		for (Sight sight : mSightList)
	        			Sight.initImageDisplaySize(sight, mScreenSize);
          	 }
          	 catch (Exception e)
          	 {
          		// A parse failure feeds the retry logic in onFinish.
          		// Dropping the partial list keeps the list screen closed and lets a retry's response in.
          		isFailed = true;
          		mSightList = null;
          		Log.e(TAG, "Parse sight list response error");
          	 }        	         	 
        }
     
    };

    
    //-----------------------------------------------------------------------------------------------
    // Private Method
    //-----------------------------------------------------------------------------------------------
        
	private void startLoading(){
		
		// check internet
		if (GeneralUtil.haveInternet(mAppContext))
		{
			// load sight list data
			mRemainRetryTimes = RETRY_TIMES;
			loadSightList();
		}
		else
		{
			// The dialog is shown only when it is not already visible.
			if (!mInternetAlertDialog.isShowing())
				mInternetAlertDialog.show();
		}
        
	}
	
	
	private void loadSightList(){
		// No extra parameters are passed; the request URL is built by Util from the base URL
		// alone.
		String sightListApiUrl = Util.makeUrlWithApiKeyAndLanguage(this, getString(R.string.url_sight_list), null);
				
		AsyncHttpClient client = new AsyncHttpClient();
		// Ten-second timeout; a timeout reaches onFailure like any other network error.
		client.setTimeout(10000);
		// Every attempt reuses mSightListResponseHandler, so its isFailed flag carries over
		// between attempts.
		client.get(sightListApiUrl, mSightListResponseHandler);
	}
	
	
	private void startSightListActivity(){

		Bundle bundle = new Bundle();
		// The whole parsed list is sent to SightListActivity as a parcelable extra.
		bundle.putParcelableArrayList(getString(R.string.intent_bundle_key_sight_arraylist), mSightList);
		
		Intent intent = new Intent(this, SightListActivity.class);
		intent.putExtras(bundle);
		// startActivity returns at once, and this activity then finishes, so pressing Back on the
		// list screen does not return here.
		startActivity(intent);
		
		// set null to prevent error dialog show again
		mErrorAlertDialog = null;
		
		// close activity
		finish();
	}
	
	
	/**
	 * Builds both dialogs once; onResume, startLoading and the response handler all rely on them
	 * existing.
	 */
	private void initAlertDialog(){
		// internet
		AlertDialog.Builder internetBuilder = new AlertDialog.Builder(mContext);
		internetBuilder.setTitle("Error");
		internetBuilder.setMessage("Cannot connect to internet");
		internetBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	  
				// Only dismisses the dialog; a new attempt happens on the next onResume.
				mInternetAlertDialog.dismiss();
			}
		});
		
		mInternetAlertDialog = internetBuilder.create();
		// A touch outside the dialog does not close it.
		mInternetAlertDialog.setCanceledOnTouchOutside(false);
		
		// error
		AlertDialog.Builder errorBuilder = new AlertDialog.Builder(mContext);
		errorBuilder.setTitle("Error");
		errorBuilder.setMessage("Failed to load data");
		errorBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	  
				mErrorAlertDialog.dismiss();
			}
		});
		
		mErrorAlertDialog = errorBuilder.create();
		mErrorAlertDialog.setCanceledOnTouchOutside(false);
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
