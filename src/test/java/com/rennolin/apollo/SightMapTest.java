/*
 * Robolectric tests of the full map screen, opened with the intent that the detail's small map
 * sends for the first sight. They reach the markers by reflection, the info window as the first
 * child of the map fragment's view, and the sliding panel through touch events. Started-for-result
 * intents show which sight a tap opens.
 */
package com.rennolin.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rennolin.apollo.model.Sight;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SightMapTest {

    /** Opens the map from the first sight's detail, as a tap on its small map does. */
    private static SightMapActivity openMap() throws Exception {
        SightDetailActivity detail = SightsApi.openDetail(0);
        detail.getFragmentManager().findFragmentById(R.id.map).getView().performClick();
        return Robolectric.buildActivity(SightMapActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
    }

    private static View infoWindow(Activity map) {
        // Takes the first child of the map fragment's view as the shown info window.
        return ((ViewGroup) map.getFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
    }

    private static String openedSightName(Activity map) {
        // Consumes the next started-for-result intent, so each call sees the latest tap's result.
        Sight sight = shadowOf(map).getNextStartedActivityForResult().intent.getExtras()
                .getParcelable(map.getString(R.string.intent_bundle_key_sight));
        return sight.getSightName();
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at the view's horizontal middle, with metaState 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
        // Idling a second of the looper clock lets the panel's posted work run before the next
        // event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void mapShowsTheSightsAndOpensTheirDetail() throws Exception {
        SightMapActivity map = openMap();

        List<Marker> markers = markers(map);
        // One marker per sight, each titled with its index in the sight list.
        assertEquals(6, markers.size());
        for (int i = 0; i < markers.size(); i++)
            assertEquals(String.valueOf(i), markers.get(i).getTitle());
        // The current sight's window is open at start.
        assertEquals("Eiffel Tower", ((TextView) infoWindow(map).findViewById(R.id.sight_name)).getText().toString());
        assertEquals("Iron lattice tower on the Champ de Mars",
                ((TextView) infoWindow(map).findViewById(R.id.description)).getText().toString());

        // The current sight's own window opens nothing; another sight's opens its detail.
        IntentForResult lastStarted = shadowOf(map).peekNextStartedActivityForResult();
        infoWindow(map).performClick();
        // peek leaves the queue alone, so the same head means nothing new was started.
        assertSame(lastStarted, shadowOf(map).peekNextStartedActivityForResult());
        markers.get(2).showInfoWindow();
        infoWindow(map).performClick();
        assertEquals("Atomium", openedSightName(map));

        // The panel's first row is the nearest neighbour.
        ListView list = (ListView) map.findViewById(R.id.near_sight_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Grand-Place", openedSightName(map));
    }

    @Test
    public void slidingThePanelHidesTheActionBarBelowOneFifth() throws Exception {
        SightMapActivity map = openMap();
        ViewGroup panelLayout = (ViewGroup) map.findViewById(R.id.sliding_layout);
        // The touch starts 10 px into the panel, which is the sliding layout's second child; the
        // range is the panel's top, the farthest the panel can rise.
        float handle = panelLayout.getChildAt(1).getTop() + 10;
        float range = panelLayout.getChildAt(1).getTop();

        touch(panelLayout, MotionEvent.ACTION_DOWN, handle);
        touch(panelLayout, MotionEvent.ACTION_MOVE, handle - 0.05f * range);
        touch(panelLayout, MotionEvent.ACTION_MOVE, handle - 0.1f * range);
        // Raised by 10% of the range, still below the one-fifth mark, the action bar is hidden.
        assertFalse(map.getActionBar().isShowing());
        touch(panelLayout, MotionEvent.ACTION_MOVE, handle - 0.5f * range);
        // At half the range the bar shows again, and releasing there keeps it shown.
        assertTrue(map.getActionBar().isShowing());
        touch(panelLayout, MotionEvent.ACTION_UP, handle - 0.5f * range);
        assertTrue(map.getActionBar().isShowing());
    }

    @Test
    public void aChildsFinishFlagFinishesTheMapAndIsPassedOn() throws Exception {
        SightMapActivity map = openMap();
        // Marker 1 is not the current sight, so its window opens a detail for a result.
        markers(map).get(1).showInfoWindow();
        infoWindow(map).performClick();
        Intent child = shadowOf(map).getNextStartedActivityForResult().intent;

        Bundle flag = new Bundle();
        flag.putBoolean(map.getString(R.string.intent_bundle_key_finish_activity), true);
        // Delivers RESULT_OK with the finish flag, as that detail would.
        shadowOf(map).receiveResult(child, Activity.RESULT_OK, new Intent().putExtras(flag));

        SightDetailTest.assertFinishedWithTheFinishFlag(map);
    }

    private static List<Marker> markers(Activity map) {
        // Reads the activity's private marker list by name; renaming that field breaks these
        // tests.
        return ReflectionHelpers.getField(map, "mMarkerList");
    }
}
