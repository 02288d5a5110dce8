/*
 * Shows the details of one sight passed in the launching intent. It starts two HTTP requests at
 * once: one fetches the sight's detail record and the other a distance-sorted list of nearby
 * sights. Each JSON reply is parsed with Gson into a shared field. The detail fills in the text,
 * picture, weather, flag, map and local time, and the nearby list fills a list view. Whichever
 * parse finishes second reveals the content layout, using the two loaded flags. Failures are
 * retried from onFinish from one shared retry budget, and a finish flag returned as a result lets
 * a chain of stacked detail and map screens close together.
 */
package com.rennolin.apollo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rennolin.apollo.adapter.NearSightListAdapter;
import com.rennolin.apollo.general.util.GeneralUtil;
import com.rennolin.apollo.model.Sight;
import com.rennolin.apollo.model.SightDetail;
import com.rennolin.apollo.util.Util;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The detail record and the nearby list are each applied only once. Later replies are ignored
 * while the matching field is non-null.
 */
public class SightDetailActivity extends BaseActivity {
    static final String TAG = "SightDetailActivity";

    /**
     * This is one budget shared by both loads, not a count per load. If the detail request fails
     * twice, the budget is at 0, and a single failure of the nearby request then shows its dialog
     * at once.
     */
    private static final int RETRY_TIMES = 2;

    private Sight mSight;
    private SightDetail mSightDetail;
    private ArrayList<Sight> mNearSightList;

    private TextView mTimeTextView;

    private GoogleMap mMap;

    private AlertDialog mSightDetailErrorAlertDialog;
    private AlertDialog mNearSightsErrorAlertDialog;

    /**
     * Either handler's onFinish decrements this, and nothing resets it while the activity lives.
     */
    private int mRemainRetryTimes = RETRY_TIMES;

    /**
     * Each flag is set only after its parse has filled the views. The parse that finishes second
     * sees the other flag and makes the content layout visible.
     */
    private boolean mIsSightDetailLoaded = false;
    private boolean mIsNearSightLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sight_detail);
        // The dialogs must exist before any request starts, since a failing onFinish may show
        // them.
        initAlertDialog();
        initLayout();

        Bundle bundle = getIntent().getExtras();
        // mSight supplies the id and coordinates for both requests and the picture display size
        // later copied onto the detail, so it must be read before the loads.
        mSight = bundle.getParcelable(getString(R.string.intent_bundle_key_sight));

        actionBarShowBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This returns the finish flag to the caller, so any detail or map screens waiting
                // on this one for a result close as well.
                finishWithClearActivityHistory();
            }
        });
        actionBarShowTitle(mSight.getSightName());

        // Both requests run at the same time, and their callbacks can arrive in either order.
        loadSightDetail();
        loadNearSights();
    }

    private void initLayout() {
        mTimeTextView = (TextView)findViewById(R.id.time);
    }

    /**
     * This is called only from the detail parse, after mSightDetail is set. An exception thrown in
     * here, such as from a null weather object, lands in that parse's catch, which marks the
     * request failed and clears mSightDetail.
     */
    private void initSightData() {
        ((TextView)findViewById(R.id.sight_name)).setText(mSightDetail.getSightName());
        ((TextView)findViewById(R.id.description)).setText(mSightDetail.getDescription());
        ((TextView)findViewById(R.id.country)).setText(mSightDetail.getCountryName());
        ((TextView)findViewById(R.id.language)).setText(mSightDetail.getLanguage());
        ((TextView)findViewById(R.id.currency)).setText(mSightDetail.getCurrency());

        initPictureView();
        initWeatherView();
        initCountryFlagIcon();
        initMap();
        updateCurrentTimeTextView();
    }

    private void initPictureView() {
        // The size comes from the Sight that was passed in, not from the response. The frame is
        // fixed to that size before the image arrives, so the layout does not jump.
        int pictureWidth = mSightDetail.getPictureDisplaySize().getWidth();
        int pictureHeight = mSightDetail.getPictureDisplaySize().getHeight();

        RelativeLayout pictureLayout = (RelativeLayout)findViewById(R.id.picture_layout);
        RelativeLayout.LayoutParams pictureLayoutParams = new RelativeLayout.LayoutParams(pictureWidth, pictureHeight);
        pictureLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pictureLayout.setLayoutParams(pictureLayoutParams);
        ImageView pictureImageView = (ImageView)findViewById(R.id.picture);

		ImageLoader.getInstance().displayImage(mSightDetail.getPictureUrl(), pictureImageView);
    }

    private void initWeatherView() {
        // Condition ids 1 to 4 select sunny, cloudy, rain and snow. Any other id, including 0,
        // shows the question-mark icon.
        switch(mSightDetail.getWeather().getCondition_id()) {
            case 1:
                ((ImageView)findViewById(R.id.weather_image)).setImageResource(R.drawable.ic_weather_sunny);
                break;
            case 2:
                ((ImageView)findViewById(R.id.weather_image)).setImageResource(R.drawable.ic_weather_cloudy);
                break;
            case 3:
                ((ImageView)findViewById(R.id.weather_image)).setImageResource(R.drawable.ic_weather_rain);
                break;
            case 4:
                ((ImageView)findViewById(R.id.weather_image)).setImageResource(R.drawable.ic_weather_snow);
                break;
            default:
                ((ImageView)findViewById(R.id.weather_image)).setImageResource(R.drawable.ic_weather_question);
                break;
        }

        TextView temperatureTextView = (TextView)findViewById(R.id.temperature);
        // The average temperature is shown as its plain numeric text, with no unit added.
        temperatureTextView.setText(String.valueOf(mSightDetail.getWeather().getTemp().getAve()));
    }

    private void initCountryFlagIcon() {
        // The flag drawable is found by name, by lowercasing the CD3 value; for example "JPN"
        // becomes "jpn". Locale.US avoids locale-specific lowercasing. getIdentifier returns 0
        // when no such drawable exists, and the flag view is then left unchanged.
        int resId = getResources().getIdentifier(mSightDetail.getCD3().toLowerCase(Locale.US), "drawable", getPackageName());
        if (resId != 0)
            ((ImageView)findViewById(R.id.country_flag_icon)).setImageResource(resId);
    }

    private void initMap() {
        MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
        // getMap returns null when the map is not ready, and all map setup is then skipped.
        mMap = mapFragment.getMap();
        if (mMap != null) {
            mMap.getUiSettings().setZoomControlsEnabled(false);
            // With zoom and scroll disabled, the map acts as a fixed preview, and any tap on it
            // opens the full map screen.
            mMap.getUiSettings().setScrollGesturesEnabled(false);
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    startSightMapActivity();
                }
            });

            LatLng location = new LatLng(mSightDetail.getLat(), mSightDetail.getLon());

            // Zoom level 5 centres on the sight at roughly country scale.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 5));
            mMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin))
                    .anchor(0.5f,1f)
                    .position(location));
        }
    }

    private void loadSightDetail() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The only parameter is the sight id. Util combines it with the detail endpoint to build
        // the final URL.
        params.add(new BasicNameValuePair(getString(R.string.api_sight_id_param_key), String.valueOf(mSight.getSightId())));
        String sightDetailApiUrl = Util.makeUrlWithApiKeyAndLanguage(mContext, getString(R.string.url_sight_detail), params);

        AsyncHttpClient client = new AsyncHttpClient();
        // Ten-second timeout. A timeout arrives through onFailure and uses up a retry like any
        // other failure.
        client.setTimeout(10000);
        client.get(sightDetailApiUrl, mSightDetailResponseHandler);
    }


    /**
     * The same handler instance serves every retry, so isFailed is reset in onStart to describe
     * only the current request.
     */
    private AsyncHttpResponseHandler mSightDetailResponseHandler = new AsyncHttpResponseHandler() {

        // Set by a failed request or a failed parse, and cleared as each request starts.
        boolean isFailed = false;
        @Override
        public void onStart() {
            isFailed = false;
            Log.d(TAG, "Start query sight detail data");
            // called before request is started
        }

        @Override
        public void onFinish() {
            // onFinish runs after onSuccess or onFailure, so isFailed already covers both HTTP
            // errors and parse errors. With a budget of 2, the first and second failures each
            // refetch, and the third shows the dialog.
            if (isFailed) {
                if (mRemainRetryTimes > 0) {
                    mRemainRetryTimes--;

                    if (mSightDetail == null
                            || mSightDetail.getSightId() == 0)
                        loadSightDetail();
                }
                else {
                    // Once the budget is used up, the content layout stays hidden behind this
                    // dialog.
                    mSightDetailErrorAlertDialog.show();
                }
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            isFailed = true;
            Log.e(TAG, "Get sight detail error : " + error.getMessage());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
            Log.d(TAG, "Get sight detail succeed");
            // AsyncHttpClient delivers callbacks on the thread that created the handler, which
            // here is the main thread, so the parse can update views directly.
            parseResponse(content);
        }

        private void parseResponse(String responseString)
        {
            try {
                // Only the first response that parses is applied; later responses from retries are
                // ignored.
                if (mSightDetail == null) {
                    Gson gson = new Gson();
                    mSightDetail = gson.fromJson(responseString, SightDetail.class);
                    // The display size is taken from the Sight that was passed in, because
                    // initPictureView needs it.
                    mSightDetail.setPictureDisplaySize(mSight.getPictureDisplaySize());

                    // The views are filled before the loaded flag is set. If filling throws, the
                    // flag stays false, and the catch below clears the record so that a retry can
                    // apply again.
                    initSightData();
                    mIsSightDetailLoaded = true;
                    if (mIsNearSightLoaded)
                        findViewById(R.id.context_layout).setVisibility(View.VISIBLE);
                }
            }
            catch (Exception err) {
                isFailed = true;
                // Clearing the record lets the retry's reply pass the null check above, and it
                // also makes onFinish request again.
                mSightDetail = null;
                Log.e(TAG, "Parse sight detail response error");
            }
        }
    };


    /**
     * Each dialog is built once and reused. Its OK button only dismisses it, and touching outside
     * does not close it.
     */
    private void initAlertDialog() {
        AlertDialog.Builder sightDetailAlertbuilder = new AlertDialog.Builder(mContext);
        sightDetailAlertbuilder.setTitle("Error");
        sightDetailAlertbuilder.setMessage("Failed to load sight detail data");
        sightDetailAlertbuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSightDetailErrorAlertDialog.dismiss();
            }
        });
        mSightDetailErrorAlertDialog = sightDetailAlertbuilder.create();
        mSightDetailErrorAlertDialog.setCanceledOnTouchOutside(false);

        AlertDialog.Builder nearSightsAlertBuilder = new AlertDialog.Builder(mContext);
        nearSightsAlertBuilder.setTitle("Error");
        nearSightsAlertBuilder.setMessage("Failed to load near sights data");
        nearSightsAlertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mNearSightsErrorAlertDialog.dismiss();
            }
        });
        mNearSightsErrorAlertDialog = nearSightsAlertBuilder.create();
        mNearSightsErrorAlertDialog.setCanceledOnTouchOutside(false);
    }

    private void updateCurrentTimeTextView() {
        // TimeZone.getTimeZone falls back to GMT for an unknown id, so a bad zone id shows UTC
        // time instead of failing.
        Calendar sightLocalTime = new GregorianCalendar(TimeZone.getTimeZone(mSightDetail.getTimezone_id()));
        Calendar startTime = Calendar.getInstance();
        // The current instant is copied into a calendar in the sight's zone, so the fields read
        // next are local to the sight. For example, 12:00 UTC with zone Asia/Tokyo reads as 21:00.
        sightLocalTime.setTimeInMillis(startTime.getTimeInMillis());

        // The time is set once, when the detail is applied, and is not refreshed afterwards.
        mTimeTextView.setText(String.format("%02d:%02d", sightLocalTime.get(Calendar.HOUR_OF_DAY), sightLocalTime.get(Calendar.MINUTE)));
    }

    /**
     * The public signature taking a View fits a click handler bound from a layout.
     */
    public void onPhotosIconClick(View view) {
        startSightPhotoListActivity();
    }

    private void startSightPhotoListActivity() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(getString(R.string.intent_bundle_key_sight_detail), mSightDetail);

        Intent newIntent = new Intent(this, SightPhotoListActivity.class);
        newIntent.putExtras(bundle);
        startActivity(newIntent);
    }

    private void startSightMapActivity() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(getString(R.string.intent_bundle_key_sight_detail), mSightDetail);
        // The map screen receives the whole nearby list, including its first entry, which the list
        // view skips.
        bundle.putParcelableArrayList(getString(R.string.intent_bundle_key_near_sight_arraylist), mNearSightList);

        Intent newIntent = new Intent(this, SightMapActivity.class);
        newIntent.putExtras(bundle);
        // This is started for a result, so a finish flag sent back by the map screen closes this
        // screen too, through onActivityResult.
        startActivityForResult(newIntent, 0);
    }

    private void loadNearSights() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        NameValuePair lat = new BasicNameValuePair(getString(R.string.api_sight_lat_param_key), String.valueOf(mSight.getLat()));
        NameValuePair lon = new BasicNameValuePair(getString(R.string.api_sight_lon_param_key), String.valueOf(mSight.getLon()));
        // Results are sorted by distance and capped at a count taken from resources. The list view
        // then relies on the first result being this sight itself.
        NameValuePair sort = new BasicNameValuePair(getString(R.string.api_sight_sort_param_key), getString(R.string.api_sight_sort_by_distance));
        NameValuePair num = new BasicNameValuePair(getString(R.string.api_sight_num_param_key), getString(R.string.api_sight_max_query_num));
        params.add(lat);
        params.add(lon);
        params.add(sort);
        params.add(num);

        String sightListApiUrl = Util.makeUrlWithApiKeyAndLanguage(this, getString(R.string.url_sight_list), params);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        client.get(sightListApiUrl, mNearSightsResponseHandler);
    }

    /**
     * This handler has the same retry shape as the detail handler and draws on the same shared
     * retry budget.
     */
    private AsyncHttpResponseHandler mNearSightsResponseHandler = new AsyncHttpResponseHandler() {
        boolean isFailed = false;

        @Override
        public void onStart() {
            isFailed = false;
            Log.d(TAG, "Start query near sights data");
            // called before request is started
        }

        @Override
        public void onFinish() {
            if (isFailed) {
                if (mRemainRetryTimes > 0) {
                    mRemainRetryTimes--;

                    // It refetches only while no nearby list has been applied.
                    if (mNearSightList == null)
                        loadNearSights();
                }
                else {
                    mNearSightsErrorAlertDialog.show();
                }
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            isFailed = true;
            Log.e(TAG, "Get near sights error : " + error.getMessage());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
            Log.d(TAG, "Get near sights succeed");
            parseResponse(content);
        }

        private void parseResponse(String responseString)
        {
            try {
                // Only the first reply that parses is applied.
                if (mNearSightList == null) {
                    mNearSightList = new ArrayList<Sight>();
                    Gson gson = new Gson();
                    // Gson returns null for an empty body, and Arrays.asList then throws. The
                    // catch treats that as a parse failure, which gets retried.
                    Sight[] sightArray = gson.fromJson(responseString, Sight[].class);

                    mNearSightList.addAll(Arrays.asList(sightArray));
                    for (Sight aSight : mNearSightList)
                        Sight.initImageDisplaySize(aSight, mScreenSize);

                    initNearSightListView();
                    mIsNearSightLoaded = true;
                    if (mIsSightDetailLoaded)
                        findViewById(R.id.context_layout).setVisibility(View.VISIBLE);
                }
            }
            catch (Exception err) {
                // Dropping the partial list lets a retry's response in.
                isFailed = true;
                mNearSightList = null;
                Log.e(TAG, "Parse near sights response error");
            }
        }
    };

    private class NearSightListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Bundle bundle = new Bundle();
            // The adapter shows the list from index 1, so list position p maps to entry p + 1. For
            // example, tapping the top row (position 0) opens mNearSightList.get(1).
            bundle.putParcelable(getString(R.string.intent_bundle_key_sight), mNearSightList.get(position + 1));	// +1 => omit first sight => same as origin sight
            Intent newIntent = new Intent(SightDetailActivity.this, SightDetailActivity.class);
            newIntent.putExtras(bundle);
            // This opens another detail screen for a result, so its finish flag cascades back
            // through this one.
            startActivityForResult(newIntent, 0);
        }
    }

    private void initNearSightListView() {
        ListView listView =(ListView)findViewById(R.id.near_sight_list);
        listView.setOnItemClickListener(new NearSightListItemClickListener());
        // With an empty reply, subList(1, 0) throws. The parse's catch then marks the load failed
        // and retries it, so an empty reply is treated as a failure.
        listView.setAdapter(new NearSightListAdapter(mContext, mNearSightList.subList(1, mNearSightList.size()))); // 1 = first sight = origin sight
        // The list sits inside a ScrollView, so its height is set from its children to show every
        // row. The scroll view then jumps back to the top, since the taller list can shift the
        // scroll position.
        GeneralUtil.setListViewHeightBasedOnChildren(listView);
        ((ScrollView)findViewById(R.id.scrollview)).fullScroll(View.FOCUS_UP);
    }

    public void onDescriptionClick(View view) {
        String url = mSightDetail.getWikipedia();

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with no extras, such as a plain back press from the child, are ignored.
        if (data == null || data.getExtras() == null)
            return;

        // When a child screen asked to finish, this screen finishes and passes the flag up in
        // turn. The chain stops at SightListActivity, which starts detail screens without asking
        // for a result.
        if (data.getExtras().getBoolean(getString(R.string.intent_bundle_key_finish_activity), false))
            finishWithClearActivityHistory();
    }

    private void finishWithClearActivityHistory() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean(getString(R.string.intent_bundle_key_finish_activity), true);
        intent.putExtras(bundle);
        // RESULT_OK carries the finish flag to whichever screen started this one for a result.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop are paired with the activity's own onStart and onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
