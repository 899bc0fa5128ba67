/*
 * Each city carries only a code and a name, read through getters, and the list itself can be null
 * if it was never set.
 */
package com.lormevio.model;

import java.util.List;

/**
 * The cities of one province.
 */
public class CityData {
    private List<City> cities;

    public List<City> getCities() {
        return cities;
    }

    public static class City {
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
