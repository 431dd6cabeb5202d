/*
 * A latitude and longitude pair that can be stored in Realm, read by Gson from Lat and Long, and
 * sent as a Parcelable. getLatLng turns it into a maps LatLng for map display. writeToParcel and
 * the Parcel constructor handle latitude before longitude.
 */
package com.zalvevo.park.api.http.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class ZalveVoPoint extends RealmObject implements Parcelable {
    @SerializedName("Lat")
    double latitude;
    @SerializedName("Long")
    double longitude;

    public static final Creator<ZalveVoPoint> CREATOR = new Creator<ZalveVoPoint>() {
        @Override
        public ZalveVoPoint createFromParcel(Parcel in) {
            return new ZalveVoPoint(in);
        }

        @Override
        public ZalveVoPoint[] newArray(int size) {
            return new ZalveVoPoint[size];
        }
    };

    public double getLongitude() {
        return longitude;
    }

    /**
     * Realm model classes need a public no-argument constructor. A point built with it starts at
     * 0.0, 0.0.
     */
    public ZalveVoPoint() {

    }

    public ZalveVoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Latitude must be written first because the Parcel constructor reads the two doubles in
        // that order.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    private ZalveVoPoint(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    /**
     * Creates a new LatLng on every call, so later changes to this point do not affect a LatLng
     * that was returned earlier.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
