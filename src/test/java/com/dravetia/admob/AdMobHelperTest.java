/*
 * Drives the launched game's AdMobHelper the way the native game does. The helper is read out of
 * the activity's private mAdMobHelper field, and its private static *FromCpp methods are called by
 * reflection. The main looper is then idled so the work those calls queued gets run. Assertions
 * check the helper's fields, the banner's RelativeLayout rules and the lines the ad classes print
 * into the captured output. Location fixes are fed in through Robolectric's LocationManager shadow
 * before the helper reads them.
 */
package com.dravetia.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravetia.LaunchedActivityTest;
import com.dravetia.arcadejewels.ArcadeJewels;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AdMobHelperTest extends LaunchedActivityTest {
    private AdMobHelper helper;

    @Before
    public void findHelper() throws Exception {
        // JUnit runs the superclass's @Before launch first, so activity is already set here.
        Field field = ArcadeJewels.class.getDeclaredField("mAdMobHelper");
        field.setAccessible(true);
        helper = (AdMobHelper) field.get(activity);
    }

    /** Calls a private *FromCpp method as the native game does. */
    private static Object invoke(String name, Object... args) throws Exception {
        // Matches by name only and takes the first match. With overloads, the method picked
        // depends on the order getDeclaredMethods returns. invoke(null, ...) works only because
        // the targets are static.
        for (Method method : AdMobHelper.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Calls a *FromCpp method, then lets the helper's handler do the work. */
    private static void cpp(String name, Object... args) throws Exception {
        invoke(name, args);
        idle();
    }

    private Location fix(String provider, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        // simulateLocation records this fix as the provider's last one, which useLocationFromCpp
        // later reads.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
        return location;
    }

    @Test
    public void initPutsABannerOfTheSizeAndUnitInTheOverlayInPlaceOfTheLastOne() throws Exception {
        // The first argument is a size index. Across these tests, 1 gives BANNER, 3 gives
        // LARGE_BANNER and 5 gives WIDE_SKYSCRAPER.
        cpp("initFromCpp", 1, "unit-a");
        AdView first = helper.mAdView;
        assertSame(AdSize.BANNER, first.getAdSize());
        assertEquals("unit-a", first.getAdUnitId());
        assertSame(helper.mLayout, first.getParent());

        cpp("initFromCpp", 5, "unit-b");
        assertSame(AdSize.WIDE_SKYSCRAPER, helper.mAdView.getAdSize());
        // The old banner is detached, not just hidden, so the overlay keeps a single child.
        assertNull(first.getParent());
        assertEquals(1, helper.mLayout.getChildCount());
    }

    @Test
    public void bannerTurnsInvisibleAndVisible() throws Exception {
        cpp("initFromCpp", 0, "unit");
        cpp("setVisibleFromCpp", false);
        assertEquals(View.INVISIBLE, helper.mAdView.getVisibility());
        cpp("setVisibleFromCpp", true);
        assertEquals(View.VISIBLE, helper.mAdView.getVisibility());
    }

    @Test
    public void alignmentFollowsTheSigns() throws Exception {
        cpp("initFromCpp", 0, "unit");
        // Horizontal 0 centres the banner, 1 puts it right and -1 left. Vertical -5 puts it at the
        // bottom, 1 at the top and 0 in the centre, so the vertical value is not limited to -1, 0
        // and 1.
        cpp("setAlignmentFromCpp", 0, -5);
        int[] rules = ((RelativeLayout.LayoutParams) helper.mAdView.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        cpp("setAlignmentFromCpp", 1, 1);
        rules = ((RelativeLayout.LayoutParams) helper.mAdView.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        // Rules from the earlier call are cleared: CENTER_HORIZONTAL goes back to 0 once the
        // banner is aligned right.
        assertEquals(0, rules[RelativeLayout.CENTER_HORIZONTAL]);

        cpp("setAlignmentFromCpp", -1, 0);
        rules = ((RelativeLayout.LayoutParams) helper.mAdView.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_VERTICAL]);
    }

    @Test
    public void loadRequestsAnAdWithTheLocationGenderAndBirthdaySet() throws Exception {
        // The network fix is placed first so that USE_LOCATION_COARSE, which reads the network
        // provider, has something to find.
        fix(LocationManager.NETWORK_PROVIDER, 48.1);
        cpp("initFromCpp", 1, "unit");
        cpp("useLocationFromCpp", AdMobHelper.USE_LOCATION_COARSE);
        // Index 2 maps to AdRequest.GENDER_FEMALE, as the expected line below shows.
        cpp("setGenderFromCpp", 2);
        cpp("setBirthdayFromCpp", "1990-04-01");
        cpp("loadBannerFromCpp", "unit");
        assertEquals(48.1, helper.mLocation.getLatitude(), 0);
        // The expected text is built from the helper's own fields. This checks that loadAd got
        // exactly those values without re-deriving how a Location or Date prints.
        assertTrue(printed().contains("AdView unit BANNER: loadAd location=" + helper.mLocation
                + " gender=" + AdRequest.GENDER_FEMALE + " birthday=" + helper.birthday));
    }

    @Test
    public void loadWithAnotherUnitRecreatesTheBannerAtTheSameSize() throws Exception {
        cpp("initFromCpp", 3, "unit-a");
        AdView first = helper.mAdView;
        // A unit that differs from the current banner's makes the helper build a new banner. The
        // new one keeps LARGE_BANNER from index 3. With nothing else set, the request carries a
        // null location, unknown gender and a null birthday.
        cpp("loadBannerFromCpp", "unit-b");
        assertNotSame(first, helper.mAdView);
        assertEquals("unit-b", helper.mAdView.getAdUnitId());
        assertTrue(printed().contains("AdView unit-b LARGE_BANNER: loadAd location=null gender="
                + AdRequest.GENDER_UNKNOWN + " birthday=null"));
    }

    @Test
    public void interstitialIsReadyOnceLoadedAndShowUsesItUp() throws Exception {
        cpp("showInterstitialFromCpp");
        assertTrue(printed().contains("Interstitial is NOT ready."));

        invoke("preloadInterstitialFromCpp", "inter");
        // Running only the first queued task is not enough: readiness appears only after idle runs
        // the rest of the queue.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse((Boolean) invoke("isInterstitialReadyFromCpp"));
        idle();
        assertTrue((Boolean) invoke("isInterstitialReadyFromCpp"));

        cpp("showInterstitialFromCpp");
        // Showing uses the loaded interstitial up, so readiness is false again afterwards.
        assertTrue(printed().contains("Interstitial is ready.\nInterstitialAd inter: shown"));
        assertFalse((Boolean) invoke("isInterstitialReadyFromCpp"));
    }

    @Test
    public void useLocationTakesTheLastFixOfTheChosenProvider() throws Exception {
        // The two providers get different latitudes so each mode can be told apart: COARSE yields
        // 10 from the network provider, FINE yields 20 from GPS, and NONE clears the location.
        fix(LocationManager.NETWORK_PROVIDER, 10);
        fix(LocationManager.GPS_PROVIDER, 20);
        cpp("useLocationFromCpp", AdMobHelper.USE_LOCATION_COARSE);
        assertEquals(10, helper.mLocation.getLatitude(), 0);
        cpp("useLocationFromCpp", AdMobHelper.USE_LOCATION_FINE);
        assertEquals(20, helper.mLocation.getLatitude(), 0);
        cpp("useLocationFromCpp", AdMobHelper.USE_LOCATION_NONE);
        assertNull(helper.mLocation);
    }

    @Test
    public void genderIndexMapsToTheRequestConstant() throws Exception {
        cpp("setGenderFromCpp", 1);
        assertEquals(AdRequest.GENDER_MALE, helper.gender);
        cpp("setGenderFromCpp", 2);
        assertEquals(AdRequest.GENDER_FEMALE, helper.gender);
        cpp("setGenderFromCpp", 0);
        assertEquals(AdRequest.GENDER_UNKNOWN, helper.gender);
    }

    @Test
    public void birthdayIsReadAsYearMonthDayAndEmptyOrUnparsableLeavesNone() throws Exception {
        cpp("setBirthdayFromCpp", "1990-04-01");
        assertEquals(new GregorianCalendar(1990, Calendar.APRIL, 1).getTime(), helper.birthday);
        // An empty string clears the birthday set before it. An unparsable one clears it too,
        // which is why a valid date is set again just before the unparsable string is tried.
        cpp("setBirthdayFromCpp", "");
        assertNull(helper.birthday);
        cpp("setBirthdayFromCpp", "1990-04-01");
        cpp("setBirthdayFromCpp", "April 1st");
        assertNull(helper.birthday);
    }
}
