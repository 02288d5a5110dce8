/*
 * Fetches the photo list for one sight and shows it as a list; tapping a row opens the full-screen
 * photo pager at that photo. onCreate reads the SightDetail, builds the error dialog and sends a
 * GET request whose URL is built with the sight id. The shared response handler parses the JSON
 * array into mSightList, sizes each item for the screen and fills the list. On a network or parse
 * failure it repeats the request while mRemainRetryTimes lasts, and then shows the error dialog.
 */
package com.rennolin.apollo;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rennolin.apollo.adapter.SightPhotoListAdapter;
import com.rennolin.apollo.model.Sight;
import com.rennolin.apollo.model.SightDetail;
import com.rennolin.apollo.util.Util;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SightPhotoListActivity extends BaseActivity {

	    
    //-----------------------------------------------------------------------------------------------
    // Constant
    //-----------------------------------------------------------------------------------------------				 
	static final String TAG = "SightPhotoListActivity";
	/**
	 * Number of extra attempts after the first request, so there are at most three requests per
	 * activity; the counter is never restored.
	 */
	private static final int	RETRY_TIMES =2;
	
	
    //-----------------------------------------------------------------------------------------------
    // Alert Dialog
    //-----------------------------------------------------------------------------------------------
	private AlertDialog		mErrorAlertDialog;
	
	    
    //-----------------------------------------------------------------------------------------------
    // Variables
    //-----------------------------------------------------------------------------------------------				 
	private ArrayList<Sight>	mSightList;
	private SightDetail			mSightDetail;
	
	
	private int 				mRemainRetryTimes = RETRY_TIMES;	
	
	    
    //-----------------------------------------------------------------------------------------------
    // System Callbacks
    //-----------------------------------------------------------------------------------------------				 
	@Override
    protected void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);
        
        // get data from intent
        Bundle bundle = getIntent().getExtras();        
        mSightDetail = bundle.getParcelable(getString(R.string.intent_bundle_key_sight_detail));
                
        // init UI
        actionBarShowBackButton();
        actionBarShowTitle(getString(R.string.actionbar_title_sight_photos));
        // The layout is set after the action bar calls; the list view it contains is looked up
        // only later, in initListView after a successful parse.
        setContentView(R.layout.sight_photo_list);
        
        // The dialog must exist before the first request can finish, because onFinish shows it
        // once retries run out.
        initAlertDialog();
        
        // load data
        loadSightPhotoList();
        
    }


    
    //-----------------------------------------------------------------------------------------------
    // AsyncHttpResponseHandler
    //-----------------------------------------------------------------------------------------------
    private AsyncHttpResponseHandler mSightPhotoListResponseHandler = new AsyncHttpResponseHandler(){
   	 
    	// Set by onFailure or by a parse error, and read in onFinish, which runs after onSuccess
    	// or onFailure. The same handler serves every retry, so each request starts it cleared.
    	boolean isFailed = false;
        @Override
        public void onStart() {
        	isFailed = false;
            // called before request is started
       	 	Log.d(TAG, "Start query sight photo list data");
        }
        
        @Override
        public void onFinish() {
       	 	
       	 	// Trace with RETRY_TIMES 2: the first failure drops the counter from 2 to 1 and sends
       	 	// a new request, the second drops it from 1 to 0 and sends another, and the third
       	 	// finds 0 and shows the dialog.
       	 	if (isFailed)
       	 	{
       	 		if (mRemainRetryTimes>0)
               	{
       	 			mRemainRetryTimes--;

       	 			// A new request is sent only while no list is held.
       	 			if (mSightList==null)
               			loadSightPhotoList();
               	}
               	else
               	{
               		if (mErrorAlertDialog!=null)
               			mErrorAlertDialog.show();
               	}
       	 			
       	 	}
        }
        

        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
   	         Log.d(TAG, "Get sight photo list succeed");            
   	         // Success here only means an HTTP response arrived; a body that is not a Sight array
   	         // is caught in parseResponse and turned into a failure.
   	         parseResponse(content);
        }

        
        @Override
        public void onFailure(Throwable e, String response) {
        	isFailed = true;
            Log.e(TAG, "Get sight photo list error : " + e.getMessage());
        }
        
        
        private void parseResponse(String content){
          	 try{
	        		Gson gson = new Gson();
	        		
	        		// The list is created on first use and then appended to, so a second
	        		// successful parse would add to it.
	        		if (mSightList==null)
	        			mSightList = new ArrayList<Sight>();
	        		
	        		// Gson returns null for an empty body, and Arrays.asList then throws, which
	        		// the catch below treats as a failure.
	        		Sight[] sightArray = gson.fromJson(content, Sight[].class); 	        	
	        		mSightList.addAll(Arrays.asList(sightArray));

	        		// init image size
	        		for (Sight sight : mSightList)
	        			Sight.initImageDisplaySize(sight, mScreenSize);
	        		
	        		// initListView reads mSightList, so it runs only after the list has been
	        		// filled and sized.
	        		initListView();
          	 }
          	 catch (Exception e)
          	 {
          		// Any exception while parsing, including malformed JSON, counts as a failed
          		// attempt for onFinish. Dropping the partial list lets a retry's response in.
          		isFailed = true;
          		mSightList = null;
          		Log.e(TAG, "Parse sight photo list response error");
          	 }        	         	 
        }
    };

    
	    
    //-----------------------------------------------------------------------------------------------
    // Helper Class
    //-----------------------------------------------------------------------------------------------
	private class PhotoListItemClickListener implements AdapterView.OnItemClickListener{
	   	@Override
	   	public void onItemClick(AdapterView<?> parent,View view,int position,long id){					   		
	   		
	   		Bundle bundle = new Bundle();
	   		// The list has no header, so the row position equals the list index and the pager
	   		// opens on the photo that was tapped.
	   		bundle.putInt(getString(R.string.intent_bundle_key_sight_photo_index), position);
	   		// The whole list is passed so the pager can page through every photo.
	   		bundle.putParcelableArrayList(getString(R.string.intent_bundle_key_sight_arraylist), mSightList);
			
			Intent intent = new Intent(SightPhotoListActivity.this, SightPhotoActivity.class);
			intent.putExtras(bundle);
			
			startActivity(intent);
		}
	}
	
	
    //-----------------------------------------------------------------------------------------------
    // Private Methods
    //-----------------------------------------------------------------------------------------------	
	private void initListView(){

		// init photo list
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new PhotoListItemClickListener());
		SightPhotoListAdapter photoListAdapter = new SightPhotoListAdapter(mContext, mSightList);
		listView.setAdapter(photoListAdapter);	
	}
	
	private void initAlertDialog(){
		AlertDialog.Builder errorBuilder = new AlertDialog.Builder(mContext);
		errorBuilder.setTitle("Error");
		errorBuilder.setMessage("Failed to load sight photo data");
		errorBuilder.setPositiveButton("OK", null);
		mErrorAlertDialog = errorBuilder.create();
		// The OK button has no listener and only closes the dialog; a touch outside does not close
		// it.
		mErrorAlertDialog.setCanceledOnTouchOutside(false);
	}
	
	private void loadSightPhotoList(){
		

		List<NameValuePair> extraParamList = new ArrayList<NameValuePair>();	
		// The sight id is added as an extra parameter and given to Util with the base URL to build
		// the request URL.
		extraParamList.add(new BasicNameValuePair(getString(R.string.api_sight_id_param_key), String.valueOf(mSightDetail.getSightId())));
			
		String sightPhotoListApiUrl = Util.makeUrlWithApiKeyAndLanguage(this, getString(R.string.url_sight_photo_list), extraParamList);
		
		AsyncHttpClient client = new AsyncHttpClient();
		// Ten-second timeout; a timeout reaches onFailure and so counts as a failed attempt.
		client.setTimeout(10000);
		// A new client is made for each call, but the handler is always the same, so retries share
		// its isFailed flag and this activity's retry counter.
		client.get(sightPhotoListApiUrl, mSightPhotoListResponseHandler);
		
	}
	
	
    //-----------------------------------------------------------------------------------------------
    // Overrides
    //-----------------------------------------------------------------------------------------------
	@Override
	public void onStart() {
	  super.onStart();
	  EasyTracker.getInstance(this).activityStart(this);
	}
	  
	 
	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	
	
}
