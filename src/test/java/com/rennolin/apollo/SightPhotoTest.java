/*
 * Robolectric tests of a sight's photos: the photo list opened from the first sight's detail, the
 * pager that shows one photo at a time, and the dialog shown after failing loads. The list fills
 * asynchronously, so the helpers wait for its adapter. The viewer is built from the intent that a
 * tap on a row sends.
 */
package com.rennolin.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rennolin.apollo.model.Sight;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SightPhotoTest {

    /** Taps the photos icon on the first sight's detail and returns the intent it sends. */
    private static Intent photosOfTheFirstSight() throws Exception {
        SightDetailActivity detail = SightsApi.openDetail(0);
        // The icon's intent carries the loaded sight detail.
        detail.findViewById(R.id.photos_icon).performClick();
        return shadowOf(detail).getNextStartedActivity();
    }

    /** Opens the first sight's photo list and waits for its rows. */
    private static SightPhotoListActivity openPhotoList() throws Exception {
        SightPhotoListActivity photos = Robolectric.buildActivity(SightPhotoListActivity.class,
                photosOfTheFirstSight()).setup().get();
        // The adapter stays null until the photos arrive.
        SightsApi.await(() -> ((ListView) photos.findViewById(R.id.list)).getAdapter() != null);
        return photos;
    }

    /** Taps the third row of the photo list; returns the intent that opens the viewer. */
    private static Intent tapThirdPhoto(SightPhotoListActivity photos) {
        ListView listView = (ListView) photos.findViewById(R.id.list);
        // Third row: position 2, id 2.
        listView.performItemClick(listView.getChildAt(2), 2, 2);
        return shadowOf(photos).getNextStartedActivity();
    }

    @Test
    public void photoListShowsTheSightsPhotosAndOpensThem() throws Exception {
        SightPhotoListActivity photos = openPhotoList();
        ListView listView = (ListView) photos.findViewById(R.id.list);

        // Three photos for this sight; row 1 is checked field by field.
        assertEquals(3, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals("From the Trocadero", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("paul", ((TextView) row.findViewById(R.id.owner)).getText().toString());

        // The row's source block opens the photo's URL in a browser.
        row.findViewById(R.id.flickr_layout).performClick();
        Intent source = shadowOf(photos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, source.getAction());
        assertEquals("http://localhost:8585/images/eiffel_2.png", source.getDataString());

        Intent viewer = tapThirdPhoto(photos);
        assertEquals(SightPhotoActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the tapped index and the whole list, so it can page through every photo.
        assertEquals(2, viewer.getExtras().getInt(photos.getString(R.string.intent_bundle_key_sight_photo_index)));
        ArrayList<Sight> list = viewer.getExtras().getParcelableArrayList(
                photos.getString(R.string.intent_bundle_key_sight_arraylist));
        assertEquals("Looking up", list.get(2).getTitle());
    }

    @Test
    public void viewerOpensAtTheIndexAndItsCounterFollowsThePage() throws Exception {
        SightPhotoActivity viewer = Robolectric.buildActivity(SightPhotoActivity.class, tapThirdPhoto(openPhotoList())).setup().get();
        TextView counter = (TextView) viewer.findViewById(R.id.positionText);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);

        assertEquals("3 / 3", counter.getText().toString());
        // Index 2 is shown first, and the counter is one-based: index + 1 over the count.
        assertEquals(2, pager.getCurrentItem());

        pager.setCurrentItem(0);
        // The counter follows a page change at once.
        assertEquals("1 / 3", counter.getText().toString());

        ((ViewGroup) counter.getParent()).getChildAt(2).performClick();
        // The third child beside the counter is a control that finishes the viewer.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aFailingPhotoRequestIsRetriedThenTheErrorDialogShows() throws Exception {
        // Id 99 under the detail key makes the photo request fail; after the retries the dialog
        // shows and the list gets no adapter.
        SightPhotoListActivity photos = Robolectric.buildActivity(SightPhotoListActivity.class,
                SightsApi.forUnknownSight(photosOfTheFirstSight(), R.string.intent_bundle_key_sight_detail)).setup().get();

        assertEquals("Failed to load sight photo data", SightsApi.awaitDialogMessage());
        assertEquals(null, ((ListView) photos.findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void aBadPhotoResponseIsRetriedThenTheErrorDialogShows() throws Exception {
        // Taken while the good server runs, since the detail must load first.
        Intent photos = photosOfTheFirstSight();
        SightsApi.serveBadResponses();
        // Only the photo request now meets the non-JSON server.
        Robolectric.buildActivity(SightPhotoListActivity.class, photos).setup();

        assertEquals("Failed to load sight photo data", SightsApi.awaitDialogMessage());
    }
}
