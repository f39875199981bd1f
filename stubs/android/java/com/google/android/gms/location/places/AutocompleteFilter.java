/* Stand-in for Google Places' AutocompleteFilter: accepted but not applied; the stand-in search looks places up by text alone. */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    public static final class Builder {
        public Builder setCountry(String country) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
