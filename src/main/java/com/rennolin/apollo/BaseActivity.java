/*
 * Base activity that screens extend: onCreate sets a fixed layout, keeps the activity and
 * application contexts and the screen size, initializes the shared ImageLoader once per process,
 * and swaps the action bar for a custom view. The actionBarShow helpers look up views inside that
 * custom view, so they rely on onCreate having run initActionBar; each makes one element visible.
 */
package com.rennolin.apollo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rennolin.apollo.general.model.ScreenSize;
import com.rennolin.apollo.general.util.GeneralUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseActivity extends Activity {

    static final String TAG = "BaseActivity";

    protected Context mContext;
    protected Context mAppContext;
    protected ScreenSize mScreenSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses keep this layout unless they call setContentView again after super.onCreate.
        setContentView(R.layout.sight_list);
        mContext = this;
        mAppContext = getApplicationContext();
        mScreenSize = GeneralUtil.getScreenSize(this);
        // The guard lets each activity run this without reinitializing the process-wide singleton.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mAppContext));
        initActionBar();
    }

    protected void initActionBar() {
        // getActionBar returns null when the theme has no action bar; then no custom view is set.
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setCustomView(R.layout.actionbar_custom_view);
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowCustomEnabled(true);
            bar.setDisplayUseLogoEnabled(false);
            bar.setDisplayShowHomeEnabled(false);
        }
    }

    protected void actionBarShowLogo() {
        findViewById(R.id.actionbar_logo).setVisibility(View.VISIBLE);
    }

    protected void actionBarShowBackButton(View.OnClickListener listener) {
        View backButton = findViewById(R.id.actionbar_back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(listener);
    }

    protected void actionBarShowBackButton() {
        // The default back action just closes this activity.
        actionBarShowBackButton(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    protected void actionBarShowTitle(String title) {
        TextView tv = (TextView)findViewById(R.id.actionbar_title);
        tv.setVisibility(View.VISIBLE);
        tv.setText(title);
    }
}
