/*
 * Exposes banner and interstitial ads to native game code through static entry points, running all
 * ad work on the thread that built the helper. Each static FromCpp method wraps its arguments in a
 * small message object and posts it to the shared handler, whose switch unpacks it and calls the
 * matching instance method. The banner lives in a full-screen RelativeLayout laid over the
 * activity's content, and its targeting state (location, gender, birthday) is kept in fields that
 * loadAd reads when it builds each request. Interstitial state and its ready flag are static, so
 * readiness can be read synchronously without going through the handler.
 */
package com.dravetia.admob;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdMobHelper {

    /**
     * Static and assigned by each constructor, so a second helper replaces the activity seen by
     * every instance.
     */
    public static Cocos2dxActivity mActivity;

    // Region - key values
    protected static final int ADMOB_HELPER_INIT = 1;
    /**
     * The what codes for handler messages; each case in handleMessage reads msg.obj as the message
     * class its FromCpp sender put there.
     */
    protected static final int ADMOB_HELPER_SET_VISIBLE = 4;
    protected static final int ADMOB_HELPER_SET_ALIGNMENT = 5;
    protected static final int ADMOB_HELPER_LOAD_AD = 6;
    protected static final int ADMOB_HELPER_PRELOAD_INTERSTITIAL = 8;
    protected static final int ADMOB_HELPER_SHOW_INTERSTITIAL = 9;
    protected static final int ADMOB_HELPER_USE_LOCATION = 7;
    protected static final int ADMOB_HELPER_SET_GENDER = 10;
    protected static final int ADMOB_HELPER_SET_BIRTHDAY = 11;

    /**
     * Accepted by useLocation: none clears the location, coarse reads the network provider's last
     * fix, fine reads the GPS provider's.
     */
    protected static final int USE_LOCATION_NONE = 0;
    protected static final int USE_LOCATION_COARSE = 1;
    protected static final int USE_LOCATION_FINE = 2;

    public AdView mAdView;
    private static InterstitialAd interstitial = null;
    /**
     * Set true only by the interstitial's onAdLoaded callback, and cleared by each new preload and
     * after each show.
     */
    private static boolean interstitialLoaded = false;

    protected RelativeLayout mLayout;

    /**
     * Static, so the static FromCpp senders reach the handler built by the most recent
     * constructor; calling any sender before a helper exists has no handler to post to.
     */
    protected static Handler mHandler;
    /**
     * Last fix captured by useLocation; null until then or after USE_LOCATION_NONE, and passed as
     * is into every banner request.
     */
    protected Location mLocation;

    // gender and birthday info for AdMob ad targeting
    Date birthday = null;
    /**
     * Holds one of the AdRequest gender constants after remapping by setGender; GENDER_UNKNOWN
     * means loadAd adds no gender.
     */
    int gender = AdRequest.GENDER_UNKNOWN;

    /** Message sent to handler */
    public static class InitMessage {
        public int adSize;
        public String adUnitId;

        public InitMessage(int _adSize, String _adUnitId) {
            adSize = _adSize;
            adUnitId = _adUnitId;
        }

        /**
         * The size is set to -1 because this form is used only for load and preload messages,
         * whose handlers read just the ad unit id.
         */
        public InitMessage(String _adUnitId) {
            adSize = -1;
            adUnitId = _adUnitId;
        }
    }

    /** Message sent to handler */
    public static class SetVisibleMessage {
        public boolean visible;
        public SetVisibleMessage(boolean _v) {
            visible = _v;
        }
    }

    /** Message sent to handler */
    public static class SetAlignmentMessage {
        public int horizontal;
        public int vertical;
        public SetAlignmentMessage(int _horizontal, int _vertical) {
            horizontal = _horizontal;
            vertical = _vertical;
        }
    }

    /** Message sent to handler */
    public static class UseLocationMessage {
        public int location;
        public UseLocationMessage(int _location) {
            location = _location;
        }
    }

    /** Message sent to handler */
    public static class SetGenderMessage {
        public int gender;
        public SetGenderMessage(int _gender) {
            gender = _gender;
        }
    }

    /** Message sent to handler */
    public static class SetBirthdayMessage {
        public String birthday;
        public SetBirthdayMessage(String _birthday) {
            birthday = _birthday;
        }
    }

    /**
     * Maps the native side's size index to an AdSize, e.g. index 2 gives MEDIUM_RECTANGLE; the
     * index comes straight from initFromCpp unchecked.
     */
    AdSize[] mapAdSize = {
            AdSize.SMART_BANNER,      //= 0;
            AdSize.BANNER,            //= 1;
            AdSize.MEDIUM_RECTANGLE,  //= 2;
            AdSize.LARGE_BANNER,      //= 3;
            AdSize.LEADERBOARD,       //= 4;
            AdSize.WIDE_SKYSCRAPER    //= 5;
    };

    /**
     * The layout is added with addContentView, which appends it over the existing content, so the
     * banner is drawn on top of the game view.
     */
    public AdMobHelper (Cocos2dxActivity activity) {
        mActivity = activity;
        mLayout = new RelativeLayout(mActivity);
        activity.addContentView(mLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The no-argument Handler binds to the constructing thread's Looper, so every view and ad
        // call below runs on that thread no matter which thread sent the message.
        mHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case ADMOB_HELPER_INIT: {
                        InitMessage msgBody = (InitMessage) msg.obj;
                        init(mapAdSize[msgBody.adSize], msgBody.adUnitId);
                        break;
                    }
                    case ADMOB_HELPER_SET_VISIBLE: {
                        SetVisibleMessage msgBody = (SetVisibleMessage) msg.obj;
                        setVisible(msgBody.visible);
                        break;
                    }
                    case ADMOB_HELPER_SET_ALIGNMENT: {
                        SetAlignmentMessage msgBody = (SetAlignmentMessage) msg.obj;
                        setAlignment(msgBody.horizontal, msgBody.vertical);
                        break;
                    }
                    case ADMOB_HELPER_LOAD_AD: {
                        InitMessage msgBody = (InitMessage) msg.obj;
                        loadAd(msgBody.adUnitId);
                        break;
                    }
                    case ADMOB_HELPER_USE_LOCATION: {
                        UseLocationMessage msgBody = (UseLocationMessage) msg.obj;
                        useLocation(msgBody.location);
                        break;
                    }
                    case ADMOB_HELPER_PRELOAD_INTERSTITIAL: {
                        InitMessage msgBody = (InitMessage) msg.obj;
                        preloadInterstitial(msgBody.adUnitId);
                        break;
                    }
                    case ADMOB_HELPER_SHOW_INTERSTITIAL: {
                        showInterstitial();
                        break;
                    }
                    case ADMOB_HELPER_SET_GENDER: {
                        SetGenderMessage msgBody = (SetGenderMessage) msg.obj;
                        setGender(msgBody.gender);
                        break;
                    }
                    case ADMOB_HELPER_SET_BIRTHDAY: {
                        SetBirthdayMessage msgBody = (SetBirthdayMessage) msg.obj;
                        setBirthday(msgBody.birthday);
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Tears down any previous banner before building the new one, so only one AdView is ever in
     * the layout; the fresh view gets plain WRAP_CONTENT params, which drops any alignment set
     * before, so setAlignment must follow init.
     */
    public void init(AdSize adSize, String adUnitId) {
        if (mAdView != null) {
            mAdView.destroy();
            mLayout.removeView(mAdView);
            mAdView = null;
        }

        mAdView = new AdView(mActivity);
        mAdView.setAdUnitId(adUnitId);
        mAdView.setAdSize(adSize);

        if (mAdView != null) {
            mAdView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            mLayout.addView(mAdView);
        }
    }

    public void setVisible(boolean visible) {
        if (mAdView != null) {
            mAdView.setVisibility(visible ? AdView.VISIBLE : AdView.INVISIBLE);
        }
    }

    /**
     * Signs pick the rules: horizontal above 0 aligns right, below 0 left, 0 centers; vertical
     * above 0 aligns top, below 0 bottom, 0 centers. For example (0, -1) puts a centered banner at
     * the bottom.
     */
    public void setAlignment(int horizontal, int vertical) {
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(
                horizontal > 0 ? RelativeLayout.ALIGN_PARENT_RIGHT :
                        horizontal < 0 ? RelativeLayout.ALIGN_PARENT_LEFT :
                                RelativeLayout.CENTER_HORIZONTAL);

        layoutParams.addRule(
                vertical > 0 ? RelativeLayout.ALIGN_PARENT_TOP :
                        vertical < 0 ? RelativeLayout.ALIGN_PARENT_BOTTOM :
                                RelativeLayout.CENTER_VERTICAL);

        // With no banner yet the computed params are discarded, so an alignment sent before init
        // has no effect.
        if (mAdView != null) {
            mAdView.setLayoutParams(layoutParams);
        }
    }

    public void loadAd(String adUnitId) {
        if (mAdView != null) {
            AdRequest.Builder builder = new AdRequest.Builder();

            // A different unit id rebuilds the banner at its current size through init, which also
            // resets its alignment and visibility.
            if ( ! mAdView.getAdUnitId().equals(adUnitId)) {
                AdSize adSize = mAdView.getAdSize();
                init(adSize, adUnitId);
            }

            // Setting location
            builder.setLocation(mLocation);

            // Set birthday and gender for age-targeted banner ads
            if (birthday != null) {
                System.out.println("admob setting birthday");
                builder.setBirthday(birthday);
            }
            if (gender != AdRequest.GENDER_UNKNOWN) {
                System.out.println("admob setting gender");
                builder.setGender(gender);
            }

            System.out.println("Requesting AdMob ad with gender=" + gender + " birthday=" + birthday);

            AdRequest adRequest = builder.build();
            mAdView.loadAd(adRequest);
        }
    }


    /**
     * Each call replaces the previous interstitial and resets the ready flag until the new one
     * reports it has loaded.
     */
    public void preloadInterstitial(String adUnitId) {
        // Create an interstitial
        interstitial = new InterstitialAd(mActivity);
        interstitial.setAdUnitId(adUnitId);

        // Create ad request
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial
        interstitial.loadAd(adRequest);
        interstitialLoaded = false;

        interstitial.setAdListener( new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialLoaded = true;
            }
        });
    }


    /**
     * Readiness here comes from the ad's own isLoaded rather than the static flag.
     */
    public void showInterstitial() {
        if (interstitial != null && interstitial.isLoaded()) {
            System.out.println("Interstitial is ready.");
            interstitial.show();
            interstitialLoaded = false;
        }
        else {
            System.out.println("Interstitial is NOT ready.");
        }
    }

    /**
     * Reads a one-off last known fix; it is not refreshed afterwards, and getLastKnownLocation can
     * give null. Values other than the three constants leave mLocation as it was.
     */
    public void useLocation(int location) {
        LocationManager locationManager = (LocationManager)mActivity.getSystemService(Context.LOCATION_SERVICE);

        switch (location) {
            case USE_LOCATION_NONE:
                mLocation = null;
                break;
            case USE_LOCATION_COARSE:
                mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER );
                break;
            case USE_LOCATION_FINE:
                mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                break;
        }
    }

    /**
     * irgender indexes the three-entry table: 0 gives unknown, 1 male, 2 female.
     */
    public void setGender(int irgender) {

        int jr_ad_gender_values[] = {
                AdRequest.GENDER_UNKNOWN,
                AdRequest.GENDER_MALE,
                AdRequest.GENDER_FEMALE
        };

        gender = jr_ad_gender_values[irgender]; // remap from java-route values to Admob values
    }

    // Set birthday for age-targeted banner ads
    public void setBirthday(String irbirthday) {
        // convert cocos2d-x route string (format "yyyy-MM-dd") to java Date
        birthday = null;
        if (!irbirthday.equals("")) {
            try {
                birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(irbirthday);
            }
            catch (ParseException ex) {
                System.out.println("Unparsable birthday: " + irbirthday);
            }
        }
    }

    /**************************************************************************************************
     *
     *    CPP calls
     *
     **************************************************************************************************/

    private static void initFromCpp(int adSize, String adUnitId) {
        // Each sender builds its message on the caller's thread and only enqueues it, so the work
        // happens later on the handler's thread and nothing is returned.
        Message msg = new Message();
        msg.what = ADMOB_HELPER_INIT;
        msg.obj = new InitMessage(adSize, adUnitId);

        mHandler.sendMessage(msg);
    }

    private static void setVisibleFromCpp(boolean visible) {
        Message msg = new Message();
        msg.what = ADMOB_HELPER_SET_VISIBLE;
        msg.obj = new SetVisibleMessage(visible);

        mHandler.sendMessage(msg);
    }

    private static void setAlignmentFromCpp(int horizontal, int vertical) {
        Message msg = new Message();
        msg.what = ADMOB_HELPER_SET_ALIGNMENT;
        msg.obj = new SetAlignmentMessage(horizontal, vertical);

        mHandler.sendMessage(msg);
    }

    private static void loadBannerFromCpp(String adUnitId) {
        Message msg = new Message();
        msg.what = ADMOB_HELPER_LOAD_AD;
        msg.obj = new InitMessage(adUnitId);

        mHandler.sendMessage(msg);
    }

    private static void preloadInterstitialFromCpp(String adUnitId) {
        Message msg = new Message();
        msg.what = ADMOB_HELPER_PRELOAD_INTERSTITIAL;
        msg.obj = new InitMessage(adUnitId);

        mHandler.sendMessage(msg);
    }


    private static void showInterstitialFromCpp() {
        Message msg = new Message();
        msg.what = ADMOB_HELPER_SHOW_INTERSTITIAL;

        mHandler.sendMessage(msg);
    }

    /**
     * Read directly rather than through the handler, so it reflects only messages already handled:
     * right after preloadInterstitialFromCpp it can still report an earlier load.
     */
    private static boolean isInterstitialReadyFromCpp() {
        return interstitialLoaded;
    }

    private static void useLocationFromCpp(int location) {
        Message msg = new Message();
        msg.what = ADMOB_HELPER_USE_LOCATION;
        msg.obj = new UseLocationMessage(location);

        mHandler.sendMessage(msg);
    }

    private static void setGenderFromCpp(int gender) {
        Message msg = new Message();
        msg.what = ADMOB_HELPER_SET_GENDER;
        msg.obj = new SetGenderMessage(gender);

        mHandler.sendMessage(msg);
    }

    private static void setBirthdayFromCpp(String birthday) {
        Message msg = new Message();
        msg.what = ADMOB_HELPER_SET_BIRTHDAY;
        msg.obj = new SetBirthdayMessage(birthday);

        mHandler.sendMessage(msg);
    }


}
