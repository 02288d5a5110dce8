/*
 * Lists the sights passed in the launching intent and opens a detail screen for the tapped row.
 * The list from the intent is both the adapter's data and the source for looking up the tapped
 * sight.
 */
package com.rennolin.apollo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rennolin.apollo.adapter.SightListAdapter;
import com.rennolin.apollo.model.Sight;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class SightListActivity extends BaseActivity {
	static final String TAG = "SightListActivity";
    
	private List<Sight> mSightList;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarShowLogo();
        
        setContentView(R.layout.sight_list);
        
        Bundle bundle = getIntent().getExtras();
        // The extras must contain this list. If the bundle were missing, getExtras would return
        // null and the next call would fail.
        mSightList = bundle.getParcelableArrayList(getString(R.string.intent_bundle_key_sight_arraylist));
        
        initListView();
    }
	
	private void initListView() {
        ListView listView =(ListView)findViewById(R.id.list);
        listView.setOnItemClickListener(new SightListItemClickListener());
        listView.setAdapter(new SightListAdapter(mContext, mSightList));
	}
	
	private class SightListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			Bundle bundle = new Bundle();
		    // Adapter positions match list indexes one to one here. Unlike the nearby list on the
		    // detail screen, no entry is skipped.
		    bundle.putParcelable(getString(R.string.intent_bundle_key_sight), mSightList.get(position));
		    Intent newIntent = new Intent(SightListActivity.this, SightDetailActivity.class);
		    newIntent.putExtras(bundle);
		    // This is started without asking for a result, so a finish flag sent back from the
		    // detail chain ends there and this list stays open.
		    startActivity(newIntent);
		}
	}
	
	@Override
    public void onStart() {
        super.onStart();
        // Analytics tracking follows this activity's visible lifetime.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
