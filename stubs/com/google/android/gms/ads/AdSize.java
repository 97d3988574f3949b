// Stand-in for the Google Mobile Ads SDK (not served here): the banner sizes that AdMobHelper maps.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize("SMART_BANNER");
    public static final AdSize BANNER = new AdSize("BANNER");
    public static final AdSize MEDIUM_RECTANGLE = new AdSize("MEDIUM_RECTANGLE");
    public static final AdSize LARGE_BANNER = new AdSize("LARGE_BANNER");
    public static final AdSize LEADERBOARD = new AdSize("LEADERBOARD");
    public static final AdSize WIDE_SKYSCRAPER = new AdSize("WIDE_SKYSCRAPER");

    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
