/*
 * Gson-mapped puck record holding an ID, a point and a description, of which only the point has a
 * getter.
 */
package com.zalvevo.park.api.http.models;

import com.google.gson.annotations.SerializedName;

public class Puck {
    @SerializedName("PuckID")
    private String puckId;
    @SerializedName("Point")
    private ZalveVoPoint point;
    @SerializedName("Description")
    private String puckDescription;


    public ZalveVoPoint getPoint() {
        return point;
    }

}
