/*
 * Tests LocationUtil through SimpleSDK's location calls. Robolectric supplies a last known GPS
 * fix, and the nested shadow replaces Geocoder so every reverse lookup returns the address the
 * test sets. Both that address and LocationUtil's latitude are static, so setUp clears them before
 * each test. The tests cover a full fix with an address, stopping before delivery, having no fix,
 * and the distance calculation.
 */
package com.zenlalia.simplesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zenlalia.simplesdk.SimpleSDK;
import com.zenlalia.simplesdk.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationUtilTest.TestGeocoder.class)
public class LocationUtilTest {

    /** The host's geocoder: every Geocoder answers with the test's address. */
    @Implements(Geocoder.class)
    public static class TestGeocoder {
        /**
         * Static so that the shadow instance Robolectric makes for each Geocoder sees the value
         * the test set; null means no address is found.
         */
        static Address address;

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoding backend as present on the test device.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Coordinates and maxResults are ignored: every lookup gets the same single address or
            // an empty list.
            return address == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
        }
    }

    private Activity game;
    private String success;
    private String failure;

    private final LocationUtil.GetLocationListener listener = new LocationUtil.GetLocationListener() {
        @Override
        public void onSuccess(String location) {
            success = location;
        }

        @Override
        public void onFail(String error) {
            failure = error;
        }
    };

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        TestGeocoder.address = null;
        // Robolectric keeps static state between tests, so without this reset an earlier test's
        // fix would remain.
        TestSupport.setStatic(LocationUtil.class, "latitude", null);
    }

    private void fixInBeijing() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        // The fix is given only as the GPS provider's last known location; no location updates are
        // ever sent.
        shadowOf((LocationManager) game.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("Beijing");
        address.setLocality("Beijing City");
        address.setSubLocality("Dongcheng");
        address.setCountryName("China");
        address.setPostalCode("100010");
        // Each address field holds a distinct value, so the assertions below show which field
        // feeds which output.
        address.setAddressLine(0, "1 Chang'an Avenue");
        TestGeocoder.address = address;
    }

    @Test
    public void fixWithAddressFillsTheLocation() throws Exception {
        fixInBeijing();
        SimpleSDK.init(game, "wx0123456789", "secret");
        SimpleSDK.getLongitudeLatitude(listener);
        // Delivery is asynchronous, so the test idles until onSuccess has run.
        TestSupport.idleUntil(() -> success != null);

        // Longitude comes first: 116.4 and 39.9 from fixInBeijing give "116.4,39.9", and the
        // no-argument call returns the same kept value.
        assertEquals("116.4,39.9", success);
        assertEquals("116.4,39.9", SimpleSDK.getLongitudeLatitude());
        // Traced order: latitude, longitude, admin area, locality, country, postal code, then
        // sub-locality.
        assertEquals("39.9,116.4,Beijing,Beijing City,China,100010,Dongcheng", SimpleSDK.getLocationInfo());
        // getLocation joins admin area and locality with no separator: "Beijing" + "Beijing City".
        assertEquals("BeijingBeijing City", LocationUtil.getLocation());
        assertEquals("1 Chang'an Avenue", LocationUtil.getAddrStr());
        // stopLocation ends the request this test started.
        LocationUtil.stopLocation();
    }

    @Test
    public void stopWhileAFixIsPendingDeliversNothing() throws Exception {
        fixInBeijing();
        SimpleSDK.init(game, "wx0123456789", "secret");
        SimpleSDK.getLongitudeLatitude(listener);
        // Stopped right after the request and before the looper has run, so a delivery still
        // queued must be dropped.
        LocationUtil.stopLocation();
        // Fifty rounds of idling plus 10 ms sleeps give any pending work about half a second to
        // show up.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertNull(success);
    }

    @Test
    public void noFixGivesEmptyValuesAndFails() throws Exception {
        SimpleSDK.init(game, "wx0123456789", "secret");
        SimpleSDK.getLongitudeLatitude(listener);
        // With no last known location the request ends in onFail, and the values read afterwards
        // are empty strings, not null.
        TestSupport.idleUntil(() -> failure != null);

        assertNull(success);
        assertEquals("", SimpleSDK.getLatitude());
        assertEquals("", SimpleSDK.getLongitude());
        assertEquals("", LocationUtil.getLocalProvince());
    }

    /**
     * Arguments are latitude then longitude of the first point, then of the second; the result is
     * in metres and compared with a 10 m tolerance.
     */
    @Test
    public void distanceIsInMetres() {
        // Beijing to Shanghai on the WGS84 ellipsoid: 1,065,846 m.
        assertEquals(1065846, SimpleSDK.calculateLineDistance(39.9042, 116.4074, 31.2304, 121.4737), 10);
    }
}
