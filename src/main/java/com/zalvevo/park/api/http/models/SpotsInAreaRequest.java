/*
 * Builds a search for pucks around a point. The JSON fields are Entity, a string supplied by the
 * caller, and EntityTypeID. The nested AreaRequestEntity holds latitude, longitude, radius and
 * quantity, and its toString turns them into JSON text. The Entity field is not derived
 * automatically: values set on the entity reach it only when a caller passes the entity's string
 * to setAreaRequestString.
 */
package com.zalvevo.park.api.http.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SpotsInAreaRequest {

    @Expose
    @SerializedName("Entity")
    private String areaRequestString;
    /**
     * This field has no Expose annotation, so a Gson instance built to exclude fields without
     * Expose leaves it out of the output.
     */
    private AreaRequestEntity areaRequestEntity;
    private static final String AVAILABLE_PUCKS = "56e4e53d-1ff4-493a-a548-e640e8804905";
    private static final String ALL_PUCKS = "83f4c4be-f2ad-451e-b8c4-5f78242c0661";
    @Expose
    @SerializedName("EntityTypeID")
    private String entityTypeId = ALL_PUCKS;

    public void setAreaRequestString(String areaRequestString) {
        this.areaRequestString = areaRequestString;
    }

    public SpotsInAreaRequest() {
        areaRequestEntity = new AreaRequestEntity();
    }

    public AreaRequestEntity getAreaRequestEntity() {
        return areaRequestEntity;
    }

    /**
     * This is a non-static inner class, so each instance is bound to an enclosing request. The
     * constructor creates one for every request.
     */
    public class AreaRequestEntity {
        private double latitude = 37.318886;
        private double longitude =  -122.030102;
        private float radius = 100.0f;
        private int quantity = 10;

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        @Override
        public String toString() {
            // Builds the JSON text by hand. With the default values it produces
            // {"Quantity":10,"Lat":37.318886,"Long":-122.030102,"Radius":100.0}; the radius shows
            // ".0" because it is a float.
            return "{\"Quantity\":"+quantity+",\"Lat\":"+latitude+",\"Long\":"+longitude+",\"Radius\":"+radius+"}";
        }
    }
}
