package com.lormevio.data.city;

import java.io.Serializable;

/**
 * A city picked in the city picker: its code and name.
 */
public class CityEntity implements Serializable {
    private final String code;
    private final String name;

    public CityEntity(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Only for logs. equals and hashCode are not overridden, so two entities with one code are not
     * equal.
     */
    @Override
    public String toString() {
        return "CityEntity{code=" + code + ", name=" + name + "}";
    }
}
