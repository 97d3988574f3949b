// Stand-in for the Google Mobile Ads SDK (not served here): the targeting that an ad request
// carries.
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Date;

/**
 * Copies the builder's location, birthday and gender into an immutable request; gender stays
 * GENDER_UNKNOWN unless set.
 */
public final class AdRequest {
    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private final Location location;
    private final Date birthday;
    private final int gender;

    private AdRequest(Builder builder) {
        location = builder.location;
        birthday = builder.birthday;
        gender = builder.gender;
    }

    @Override
    public String toString() {
        return "location=" + location + " gender=" + gender + " birthday=" + birthday;
    }

    public static final class Builder {
        private Location location;
        private Date birthday;
        private int gender = GENDER_UNKNOWN;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
