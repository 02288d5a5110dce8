package com.rennolin.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void startServer() throws Exception {
        SightsApi.start();
    }

    @Test
    public void splashLoadsTheSightsAndOpensTheList() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        SightsApi.await(() -> splash.get().isFinishing());

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(SightListActivity.class.getName(), next.getComponent().getClassName());
        SightListActivity list = Robolectric.buildActivity(SightListActivity.class, next).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.list);
        assertEquals(8, listView.getAdapter().getCount());
        android.view.View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Eiffel Tower", ((TextView) row.findViewById(R.id.sight_name)).getText().toString());
        assertTrue(row.findViewById(R.id.picture_layout).getLayoutParams().height > 0);
    }
}
