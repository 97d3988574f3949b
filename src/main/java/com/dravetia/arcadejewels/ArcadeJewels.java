/*
 * Hosts the Cocos2d-x game: it builds the GL surface with a stencil buffer, wires in billing and
 * the ad helper, and loads the native engine library by copying it out of the APK assets. Activity
 * results go first to billing and, when billing does not claim them, to the base class and the
 * active Facebook session. A set of static helpers that native code calls reach the running
 * activity through the static instance, which onCreate sets before anything else.
 */
package com.dravetia.arcadejewels;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Session;
import com.dravetia.admob.AdMobHelper;
import com.dravetia.googlebilling.GoogleBilling;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class ArcadeJewels extends Cocos2dxActivity {
    protected AdMobHelper mAdMobHelper;

    static ArcadeJewels instance;


    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The config asks for RGB565 color, no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

        // ArcadeJewels should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        // setup volume control so it only affects the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // setup google billing handling
        GoogleBilling.setup(this, glSurfaceView);

        return glSurfaceView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so any static helper called during the base setup already
        // finds this activity.
        ArcadeJewels.instance = this;
        super.onCreate(savedInstanceState);
        // AdMobHelper sets itself up and hooks into addContentView.
        mAdMobHelper = new AdMobHelper(this);
    }

    @Override
    protected void onLoadNativeLibraries() {
        this.loadLibraryFromAssets();
    }

    public static ArcadeJewels getInstance() {
        return instance;
    }

    /**
     * Static so it survives activity re-creation within the same process and the library is not
     * loaded twice.
     */
    static boolean libraryLoaded = false;

    private void loadLibraryFromAssets() {
        if (libraryLoaded) {
            System.out.println("Native library already loaded");
        }
        else {
            long start_time = System.currentTimeMillis();
            AssetManager am = this.getAssets();

            String path = null;
            boolean written = false;
            // The library is streamed to the cache directory in 4 KB chunks; written becomes true
            // only after the whole copy and both closes succeed, so a failed copy skips loading
            // and leaves libraryLoaded false for a later try.
            try {
                InputStream in = am.open("libcocos2djs.so");
                BufferedInputStream bis = new BufferedInputStream(in);
                path = this.getCacheDir() + "/libcocos2djs.so";
                File file = new File(path);
                if (!file.exists())
                    file.createNewFile();
                java.io.FileOutputStream out = new java.io.FileOutputStream(path);
                int len = 0;
                byte[] temp = new byte[4096];
                while ((len = bis.read(temp)) > 0) {
                    out.write(temp, 0, len);
                }
                bis.close();
                out.close();
                written = true;
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("LoadSO", "copy so From Assets error: " + e.getMessage());
            }
            long end_time = System.currentTimeMillis();
            long difference = end_time - start_time;
            Log.d("LoadSO", "Time [ms]: " + difference);

            if (written) {
                // Deleting the file after System.load does not unload it, since the loaded library
                // stays mapped in the process.
                System.load(path);
                libraryLoaded = true;
                File file = new File(path);
                file.delete();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing returns true when the result belongs to a purchase flow; only other results
        // reach the base class and the Facebook session.
        if (!GoogleBilling.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            Session session = Session.getActiveSession();
            if (session != null) {
                session.onActivityResult(this, requestCode, resultCode, data);
            }
        } else {
            Log.d("Jewels", "onActivityResult handled by GoogleBilling - IABUtil.");
        }
    }

    /**
    ==================================================================================================
                             Begin Java functions called by Cocos2D-X CPP code
    ==================================================================================================
    */

    public static boolean isNetworkConnected() {
        ConnectivityManager conMgr = (ConnectivityManager) getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result;

        // All three checks must pass: a network must exist, be available and be connected.
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            result = true;
            System.out.println("Java: Network IS available");
        }
        else {
            result = false;
            System.out.println("Java: Network is NOT available");
        }

        return result;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " - " + Build.MODEL;
    }

    public static void rateApp(String appStore) {
        Uri uri = Uri.parse("market://details?id=com.dravetia.arcadejewels");
        if (appStore.equals("amazon")) {
            uri = Uri.parse("amzn://apps/android?p=com.dravetia.arcadejewels");
        }

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            getInstance().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            System.err.println("Couldn't launch the market: " + e.getMessage());
        }
    }

    public static String getLanguage() {
        String language = "---";
        try {
            // Returns the three-letter code, e.g. "eng" for an English locale; when none exists
            // getISO3Language throws MissingResourceException and "---" is returned.
            language = getInstance().getResources().getConfiguration().locale.getISO3Language();
        }
        catch (java.util.MissingResourceException e) {
        }
        return language;
    }

    public static String getCountry() {
        String country = "---";
        try {
            // Same pattern as getLanguage, e.g. "USA" for a United States locale, or "---" when no
            // three-letter code exists.
            country = getInstance().getResources().getConfiguration().locale.getISO3Country();
        }
        catch (java.util.MissingResourceException e) {
        }
        return country;
    }

    /**
     ==================================================================================================
                               End Java functions called by Cocos2D-X CPP code
     ==================================================================================================
     */

    @Override
    protected void onDestroy() {
        // The banner and billing are released before the base class tears the activity down.
        if ( mAdMobHelper.mAdView != null) {
            mAdMobHelper.mAdView.destroy();
        }

        GoogleBilling.dispose();
        super.onDestroy();
    }
}
