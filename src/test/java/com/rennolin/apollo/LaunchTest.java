/*
 * Robolectric tests of launching the app. SightsApi.launch runs the splash screen against the
 * local sights server until it finishes, then hands over the list intent, and each test builds the
 * next screen from that intent. Other tests set up a fault before the splash starts, either by
 * clearing the active network or by serving non-JSON bodies. Analytics are checked through the log
 * lines tagged EasyTracker.
 */
package com.rennolin.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rennolin.apollo.model.Sight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashLoadsTheSightsAndOpensTheList() throws Exception {
        SightListActivity list = Robolectric.buildActivity(SightListActivity.class, SightsApi.launch()).setup().get();

        ListView listView = (ListView) list.findViewById(R.id.list);
        // The server's data holds eight sights; the last row, position 7, is checked field by
        // field.
        assertEquals(8, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(7, null, listView);
        assertEquals("Tower Bridge", ((TextView) row.findViewById(R.id.sight_name)).getText().toString());
        assertEquals("United Kingdom", ((TextView) row.findViewById(R.id.country_name)).getText().toString());
        // Tower Bridge's picture is 90x120: capped at three quarters of the screen width.
        int screenWidth = list.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth * 3 / 4, row.findViewById(R.id.picture_layout).getLayoutParams().height);
        assertEquals(View.VISIBLE, list.findViewById(R.id.actionbar_logo).getVisibility());
    }

    @Test
    public void tappingASightOpensItsDetail() throws Exception {
        Intent detail = SightsApi.openSight(2);

        Sight sight = detail.getExtras().getParcelable(
                RuntimeEnvironment.getApplication().getString(R.string.intent_bundle_key_sight));
        assertEquals(3, sight.getSightId());
        assertEquals("Atomium", sight.getSightName());
    }

    @Test
    public void withoutAConnectionTheInternetDialogShows() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the case GeneralUtil.haveInternet reports as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals("Cannot connect to internet", SightsApi.awaitDialogMessage());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The splash stays open under its dialog instead of finishing.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void aBadResponseIsRetriedTwiceThenTheErrorDialogShows() throws Exception {
        // Swaps the server for one that answers with non-JSON and counts the requests it gets.
        AtomicInteger requests = SightsApi.serveBadResponses();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals("Failed to load data", SightsApi.awaitDialogMessage());
        // Three requests: the first try plus two retries.
        assertEquals(3, requests.get());
        assertFalse(splash.isFinishing());
        // No list screen is started after the failures.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void screensReportTheirStartAndStopToAnalytics() throws Exception {
        // Runs the list through onPause and onStop; launch already ran the splash, so the splash's
        // start report comes earlier in the same log.
        Robolectric.buildActivity(SightListActivity.class, SightsApi.launch()).setup().pause().stop();

        List<String> reports = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker"))
            reports.add(item.msg);
        // The list of reports is the failure message, so a miss shows what was actually logged.
        assertTrue(reports.toString(), reports.contains("activityStart SplashActivity"));
        // The last two reports must be the list's start and then its stop, in that order.
        assertEquals(Arrays.asList("activityStart SightListActivity", "activityStop SightListActivity"),
                reports.subList(reports.size() - 2, reports.size()));
    }
}
