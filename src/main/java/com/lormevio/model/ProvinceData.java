package com.lormevio.model;

import java.util.List;

/**
 * The provinces of the city picker.
 */
public class ProvinceData {
    /**
     * getProvinces returns the list itself, so edits change this object.
     */
    private List<Province> provinces;

    public List<Province> getProvinces() {
        return provinces;
    }

    public static class Province {
        private String id;
        private String name;

        /** Sent as "icityid" to ask for the province's cities. */
        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
