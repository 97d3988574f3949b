/*
 * Checks what launching ArcadeJewels sets up, and the activity's static helpers. It covers native
 * library loading, the view tree, network state, device and locale strings, store links, and how
 * activity results and destroy reach billing, the Facebook session and the banner. Private
 * framework and game fields are read by reflection through field. Robolectric shadows supply
 * connectivity, Build values, locale qualifiers and started activities.
 */
package com.dravetia.arcadejewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dravetia.LaunchedActivityTest;
import com.dravetia.googlebilling.GoogleBilling;
import com.facebook.Session;
import com.google.android.gms.ads.AdSize;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;

public class ArcadeJewelsTest extends LaunchedActivityTest {

    /**
     * A null target reads a static field, as done for GoogleBilling.activity.
     */
    private static Object field(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void startLoadsTheLibraryOnceAndSetsUpTheGame() throws Exception {
        // Cleared so this launch takes the loading path even though the base class's launch ran
        // first. The second build below then finds the flag set and prints the already-loaded
        // line.
        ArcadeJewels.libraryLoaded = false;
        ArcadeJewels game = Robolectric.buildActivity(ArcadeJewels.class).setup().get();
        assertTrue(printed().contains("native: libcocos2djs loaded"));
        // Loading leaves no copy of the library in the cache directory.
        assertFalse(new File(game.getCacheDir(), "libcocos2djs.so").exists());

        ViewGroup content = game.findViewById(android.R.id.content);
        // Child 0 of the content view is the GL surface; the stencil size its private config
        // chooser holds is 8.
        Object chooser = field(GLSurfaceView.class, content.getChildAt(0), "mEGLConfigChooser");
        assertEquals(8, field(chooser.getClass(), chooser, "mStencilSize"));
        assertTrue(content.getChildAt(1) instanceof RelativeLayout);
        assertEquals(AudioManager.STREAM_MUSIC, game.getVolumeControlStream());
        assertSame(game, field(GoogleBilling.class, null, "activity"));

        Robolectric.buildActivity(ArcadeJewels.class).setup();
        assertTrue(printed().contains("Native library already loaded"));
    }

    @Test
    public void networkIsConnectedOnlyWithAConnectedNetwork() {
        // Robolectric's default active network is connected, so this holds without any setup.
        assertTrue(ArcadeJewels.isNetworkConnected());
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(ArcadeJewels.isNetworkConnected());
        // Having no active network at all is also reported as not connected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(ArcadeJewels.isNetworkConnected());
    }

    @Test
    public void deviceNameIsManufacturerAndModel() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Jewel 5");
        // The two Build values are joined with " - ".
        assertEquals("Acme - Jewel 5", ArcadeJewels.getDeviceName());
    }

    @Test
    public void rateAppOpensTheAmazonStoreOnlyForAmazon() {
        ArcadeJewels.rateApp("google");
        assertEquals("market://details?id=com.dravetia.arcadejewels", shadowOf(activity).getNextStartedActivity().getDataString());
        ArcadeJewels.rateApp("amazon");
        assertEquals("amzn://apps/android?p=com.dravetia.arcadejewels", shadowOf(activity).getNextStartedActivity().getDataString());
        // Only the exact lowercase "amazon" picks the Amazon link. "Amazon" falls back to the
        // market link, so the comparison is case-sensitive.
        ArcadeJewels.rateApp("Amazon");
        assertEquals("market://details?id=com.dravetia.arcadejewels", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateAppWithNoStoreAppOnlyPrintsAnError() {
        // checkActivities(true) makes Robolectric throw when no activity can handle the intent,
        // which reproduces a device without a store app. The test expects no crash, only the
        // printed error.
        shadowOf(activity.getApplication()).checkActivities(true);
        ArcadeJewels.rateApp("google");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(printed().contains("Couldn't launch the market"));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void languageAndCountryAreThreeLetterCodes() {
        assertEquals("eng", ArcadeJewels.getLanguage());
        assertEquals("USA", ArcadeJewels.getCountry());
    }

    @Test
    @Config(qualifiers = "en-rXK")
    public void aCountryWithoutThreeLetterCodeIsDashes() {
        // XK has no three-letter country code, and the game answers with three dashes instead.
        assertEquals("---", ArcadeJewels.getCountry());
    }

    @Test
    public void resultsThatBillingDoesNotTakeReachTheFacebookSession() {
        int[] reached = {-1};
        Session.setActiveSession(new Session(activity) {
            @Override
            public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                reached[0] = requestCode;
                return true;
            }
        });
        // A purchase is started so that billing holds an open purchase flow that can claim a
        // result.
        GoogleBilling.addProductId("ruby-6", true);
        GoogleBilling.initBilling();
        idle();
        assertEquals("PURCHASE_STARTED", GoogleBilling.purchase("ruby-6"));

        // Code 7 is passed on to the Facebook session. Code 0, the one the open purchase flow
        // answers to here, is not, so reached stays at 7.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        assertEquals(7, reached[0]);
        activity.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals(7, reached[0]);
    }

    @Test
    public void destroyDestroysTheBannerAndDisposesBilling() {
        // The banner is created directly, without the *FromCpp path, so destroy has a banner to
        // destroy.
        activity.mAdMobHelper.init(AdSize.BANNER, "banner-7");
        GoogleBilling.initBilling();
        idle();
        controller.pause().stop().destroy();
        assertTrue(printed().contains("AdView banner-7: destroyed"));
        // After destroy, billing reports it is not initialised, which shows that dispose ran.
        GoogleBilling.requestProductInfoUpdate();
        assertTrue(printed().contains("IabHelper is not initialized"));
    }
}
