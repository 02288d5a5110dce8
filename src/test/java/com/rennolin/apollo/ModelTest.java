/*
 * Robolectric checks on the model layer that need no server. They cover how a sight's picture is
 * scaled for a screen, that sights and details come back whole from a Parcel, and how request URLs
 * gain the API key and language. The default locale is captured when each test instance is built
 * and put back after each test, because the URL test changes it.
 */
package com.rennolin.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Parcel;

import com.rennolin.apollo.general.model.ScreenSize;
import com.rennolin.apollo.model.Sight;
import com.rennolin.apollo.model.SightDetail;
import com.rennolin.apollo.util.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    /**
     * Sets only the picture size, which is all initImageDisplaySize is checked on here.
     */
    private static Sight sight(int width, int height) {
        Sight sight = new Sight();
        sight.setPictureWidth(width);
        sight.setPictureHeight(height);
        return sight;
    }

    @Test
    public void pictureFitsTheScreenWidthAndIsCappedAtThreeQuartersOfIt() {
        ScreenSize screen = new ScreenSize(1080, 1920);

        Sight landscape = sight(800, 600);
        // Landscape: scaling 800x600 to the 1080 width gives a height of 1080 * 600 / 800 = 810,
        // exactly the cap of 1080 * 3 / 4.
        Sight.initImageDisplaySize(landscape, screen);
        assertEquals(1080, landscape.getPictureDisplaySize().getWidth());
        assertEquals(810, landscape.getPictureDisplaySize().getHeight());

        Sight portrait = sight(600, 800);
        // Portrait: width 1080 would make the height 1440, so the height is capped at 810 and the
        // width shrinks to 810 * 600 / 800 = 607.5, expected as 607.
        Sight.initImageDisplaySize(portrait, screen);
        assertEquals(607, portrait.getPictureDisplaySize().getWidth());
        assertEquals(810, portrait.getPictureDisplaySize().getHeight());
    }

    @Test
    public void sightAndDetailSurviveAParcel() {
        SightDetail detail = new Gson().fromJson("{\"sight_id\":8,\"sight_name\":\"Tower Bridge\","
                + "\"lat\":51.5,\"lon\":-0.07,\"pic_width\":90,\"pic_height\":120,\"distance\":\"3.5\","
                + "\"owner\":\"amelia\",\"currency\":\"Pound\",\"wikipedia\":\"https://w/Tower\","
                + "\"timezone_id\":\"Europe/London\",\"cd3\":\"GBR\"}", SightDetail.class);
        // Sized before parceling so the display size is checked too: width 400 would give a height
        // of 533, capped at 300, so the width becomes 300 * 90 / 120 = 225.
        Sight.initImageDisplaySize(detail, new ScreenSize(400, 800));

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(detail, 0);
        // Rewinds to the start; otherwise the read would begin after the written data.
        parcel.setDataPosition(0);
        // readParcelable needs a class loader that can find the parceled class.
        SightDetail copy = parcel.readParcelable(SightDetail.class.getClassLoader());

        assertEquals(8, copy.getSightId());
        assertEquals("Tower Bridge", copy.getSightName());
        // Delta 0 requires an exact match.
        assertEquals(-0.07, copy.getLon(), 0);
        assertEquals(120, copy.getPictureHeight());
        assertEquals("3.5", copy.getDistance());
        assertEquals("amelia", copy.getOwner());
        assertEquals(225, copy.getPictureDisplaySize().getWidth());
        assertEquals(300, copy.getPictureDisplaySize().getHeight());
        assertEquals("Pound", copy.getCurrency());
        assertEquals("https://w/Tower", copy.getWikipedia());
        assertEquals("Europe/London", copy.getTimezone_id());
        assertEquals("GBR", copy.getCD3());

        // A photo item has no coordinates.
        Sight photo = new Gson().fromJson("{\"title\":\"Looking up\",\"owner\":\"anne\"}", Sight.class);
        parcel = Parcel.obtain();
        parcel.writeParcelable(photo, 0);
        parcel.setDataPosition(0);
        Sight photoCopy = parcel.readParcelable(Sight.class.getClassLoader());

        assertEquals("anne", photoCopy.getOwner());
        // Gson leaves the missing lat null, and that null must survive the parcel.
        assertNull(photoCopy.getLat());
    }

    @Test
    public void urlsCarryTheApiKeyAndTheLanguageWithItsCountry() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sight_id", "3"));

        Locale.setDefault(Locale.US);
        // With the US default locale, lang carries both language and country, and it comes after
        // the given params and the key.
        assertEquals("http://h/sight?sight_id=3&key=apollo-android&lang=en-US",
                Util.makeUrlWithApiKeyAndLanguage(context, "http://h/sight", params));

        Locale.setDefault(new Locale("fr"));
        // A locale with no country gives the bare language, and null params put the key first
        // after the query mark.
        assertEquals("http://h/sights?key=apollo-android&lang=fr",
                Util.makeUrlWithApiKeyAndLanguage(context, "http://h/sights", null));
    }
}
