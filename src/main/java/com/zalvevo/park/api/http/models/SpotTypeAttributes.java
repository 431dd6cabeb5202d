/*
 * Realm-stored display data for a spot type, with fields named for Gson. All fields are read-only
 * through getters. The display name and attribute default to empty strings, while the icon IDs and
 * color default to null.
 */
package com.zalvevo.park.api.http.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class SpotTypeAttributes extends RealmObject {
    @SerializedName("Name")
    private String displayName = "";
    @SerializedName("Attribute")
    private String attribute = "";
    @SerializedName("FilterIconID")
    private String filterIconID;
    @SerializedName("VacantIconID")
    private String vacantIconID;
    @SerializedName("OccupiedIconID")
    private String occupiedIconID;
    @SerializedName("Color")
    private String color;

    public String getDisplayName() {
        return displayName;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getFilterIconID() {
        return filterIconID;
    }

    public String getVacantIconID() {
        return vacantIconID;
    }

    public String getOccupiedIconID() {
        return occupiedIconID;
    }

    public String getColor() {
        return color;
    }
}
