/*
 * Keeps the fixed list of countries that the picker shows.
 */
package com.elvalio.itelmobiledialer.util;

import java.util.Arrays;

public class CountryList {

    /**
     * The order here is the order on screen, and a picked row's position indexes this array.
     */
    public static final String[] countryNames = {"Australia", "Bangladesh", "Canada", "France",
            "Germany", "India", "Italy", "Mexico", "Pakistan", "Spain", "United Kingdom",
            "United States"};

    /** The position of name in countryNames, or -1. */
    public static int indexOfCountry(String name) {
        // The match is exact and case-sensitive.
        return Arrays.asList(countryNames).indexOf(name);
    }
}
