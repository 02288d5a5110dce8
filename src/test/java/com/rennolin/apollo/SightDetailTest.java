/*
 * Robolectric tests of the sight detail screen, each reached through SightsApi.openDetail, which
 * launches the app, taps a list row and waits until the content layout turns visible. They check
 * the shown fields, the weather and flag icons, the sight's local time, the nearby list and the
 * intents each action sends. They also check that a finish flag returned by a child screen
 * finishes the detail with the same flag, and which dialogs remain after failing requests. The
 * default time zone is restored after each test because one test changes it.
 */
package com.rennolin.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennolin.apollo.model.Sight;
import com.rennolin.apollo.model.SightDetail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SightDetailTest {
    private final TimeZone mTimeZone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(mTimeZone);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Compares drawables by the resource id Robolectric records when a drawable is created from a
     * resource.
     */
    private static int drawableOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Local wall-clock time in the zone, as two-digit hour and minute.
     */
    private static String clock(String zone) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone(zone));
        return String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    @Test
    public void detailShowsTheSightWithItsWeatherFlagTimeAndNearbySights() throws Exception {
        // With Tokyo as the device zone, the screen can show the correct London time only if it
        // uses the sight's own zone id.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // Read before and after loading, so a minute boundary passing in between still matches.
        String before = clock("Europe/London");
        SightDetailActivity detail = SightsApi.openDetail(7);

        assertEquals("Tower Bridge", text(detail, R.id.sight_name));
        assertEquals("Tower Bridge", text(detail, R.id.actionbar_title));
        assertEquals("A bascule and suspension bridge finished in 1894.", text(detail, R.id.description));
        assertEquals("United Kingdom", text(detail, R.id.country));
        assertEquals("English", text(detail, R.id.language));
        assertEquals("Pound sterling", text(detail, R.id.currency));
        assertEquals("16.0", text(detail, R.id.temperature));
        assertEquals(R.drawable.ic_weather_sunny, drawableOf(detail, R.id.weather_image));
        assertEquals(R.drawable.gbr, drawableOf(detail, R.id.country_flag_icon));
        String time = text(detail, R.id.time);
        assertTrue(time, time.equals(before) || time.equals(clock("Europe/London")));

        ListView nearby = (ListView) detail.findViewById(R.id.near_sight_list);
        // Five nearby sights; the loop shows that the sight itself is never among them.
        assertEquals(5, nearby.getAdapter().getCount());
        View first = nearby.getAdapter().getView(0, null, nearby);
        assertEquals("Atomium", ((TextView) first.findViewById(R.id.sight_name)).getText().toString());
        assertEquals("315.1 km", ((TextView) first.findViewById(R.id.distance)).getText().toString());
        for (int i = 0; i < 5; i++) {
            View row = nearby.getAdapter().getView(i, null, nearby);
            assertNotEquals("Tower Bridge", ((TextView) row.findViewById(R.id.sight_name)).getText().toString());
        }
    }

    @Test
    public void unknownWeatherShowsTheQuestionMark() throws Exception {
        SightDetailActivity detail = SightsApi.openDetail(4);

        assertEquals("Rijksmuseum", text(detail, R.id.sight_name));
        assertEquals(R.drawable.ic_weather_question, drawableOf(detail, R.id.weather_image));
        assertEquals(R.drawable.nld, drawableOf(detail, R.id.country_flag_icon));
    }

    @Test
    public void eachActionOpensItsScreen() throws Exception {
        // Position 0 is the Eiffel Tower, sight id 1.
        SightDetailActivity detail = SightsApi.openDetail(0);

        ListView nearby = (ListView) detail.findViewById(R.id.near_sight_list);
        nearby.performItemClick(nearby.getChildAt(0), 0, 0);
        // Nearby rows open their detail for a result, so a finish flag can come back.
        IntentForResult near = shadowOf(detail).getNextStartedActivityForResult();
        Sight nearest = near.intent.getExtras().getParcelable(detail.getString(R.string.intent_bundle_key_sight));
        assertEquals("Grand-Place", nearest.getSightName());

        // Tapping the description opens the sight's Wikipedia page in a browser.
        detail.findViewById(R.id.description).performClick();
        Intent wikipedia = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wikipedia.getAction());
        assertEquals("https://en.wikipedia.org/wiki/Eiffel_Tower", wikipedia.getDataString());

        detail.findViewById(R.id.photos_icon).performClick();
        Intent photos = shadowOf(detail).getNextStartedActivity();
        assertEquals(SightPhotoListActivity.class.getName(), photos.getComponent().getClassName());
        SightDetail shown = photos.getExtras().getParcelable(detail.getString(R.string.intent_bundle_key_sight_detail));
        // The photos screen gets the loaded detail, whose id is 1 here.
        assertEquals(1, shown.getSightId());

        // The small map is tapped through its fragment's view.
        detail.getFragmentManager().findFragmentById(R.id.map).getView().performClick();
        Intent map = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(SightMapActivity.class.getName(), map.getComponent().getClassName());
        ArrayList<Sight> near6 = map.getExtras().getParcelableArrayList(
                detail.getString(R.string.intent_bundle_key_near_sight_arraylist));
        // Six sights go to the map: the current one first, then the five nearby.
        assertEquals(6, near6.size());
        assertEquals("Eiffel Tower", near6.get(0).getSightName());

        detail.findViewById(R.id.actionbar_back_button).performClick();
        // The back button finishes with the same result and flag that a child would send.
        assertFinishedWithTheFinishFlag(detail);
    }

    @Test
    public void aChildsFinishFlagFinishesTheDetailToo() throws Exception {
        SightDetailActivity detail = SightsApi.openDetail(0);
        // Opens the map so that a result from it can be delivered.
        detail.getFragmentManager().findFragmentById(R.id.map).getView().performClick();

        Bundle flag = new Bundle();
        flag.putBoolean(detail.getString(R.string.intent_bundle_key_finish_activity), true);
        // Acts as the map returning RESULT_OK with the finish flag set.
        shadowOf(detail).receiveResult(new Intent(detail, SightMapActivity.class), Activity.RESULT_OK,
                new Intent().putExtras(flag));

        assertFinishedWithTheFinishFlag(detail);
    }

    /**
     * Shared with SightMapTest: the activity must be finishing and must hand its parent RESULT_OK
     * with the finish flag true, so each screen up the chain closes in turn.
     */
    static void assertFinishedWithTheFinishFlag(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getExtras()
                .getBoolean(activity.getString(R.string.intent_bundle_key_finish_activity)));
    }

    @Test
    public void aFailingDetailRequestIsRetriedThenItsDialogShows() throws Exception {
        // Id 99 is unknown to the server, so the detail request fails; after the retries the
        // dialog shows and the content layout stays invisible.
        SightDetailActivity detail = Robolectric.buildActivity(SightDetailActivity.class,
                SightsApi.forUnknownSight(SightsApi.openSight(0), R.string.intent_bundle_key_sight)).setup().get();

        assertEquals("Failed to load sight detail data", SightsApi.awaitDialogMessage());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.context_layout).getVisibility());
    }

    @Test
    public void badResponsesAreRetriedThenBothDialogsShow() throws Exception {
        // Taken while the good server runs, since reaching the detail needs the list to load.
        Intent sight = SightsApi.openSight(0);
        SightsApi.serveBadResponses();
        Robolectric.buildActivity(SightDetailActivity.class, sight).setup();

        // The detail and its nearby sights load through separate requests, and both fail, so two
        // dialogs show. Their order is not fixed, so the nearby message is looked up rather than
        // indexed.
        SightsApi.await(() -> ShadowDialog.getShownDialogs().size() == 2);
        ArrayList<String> messages = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
        assertTrue(messages.toString(), messages.contains("Failed to load near sights data"));
    }
}
