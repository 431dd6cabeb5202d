/*
 * Represents a puck's live status as Gson reads it from JSON fields such as ID, HardwareID and
 * Point. The class can also travel between Android components as a Parcelable. writeToParcel and
 * the private Parcel constructor must handle the fields in exactly the same order, because a
 * Parcel is read back in sequence. The boolean spot-kind flags and the grouping list have no
 * SerializedName, so they are read and changed through their setters.
 */
package com.zalvevo.park.api.http.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class PuckStatus implements Parcelable {

    /**
     * Fixed status and spot-type identifier strings. Only the constant names indicate what each
     * one means.
     */
    public static final String OCCUPIED = "8aa6c2c6-bcc0-4c4b-a73e-62e8fd04af69";
    public static final String VACANT = "9d7fb6a7-7d48-412b-8c8e-516e248f75ae";
    public static final String VALET_SPOT = "9be285b5-b9ad-4987-a502-8504918d1ee7";
    public static final String VALET_OCCUPIED = "2b35314a-be22-46c9-b4af-5e3a5c9098cd";
    public static final String VALET_VACANT = "cc9e5200-f636-41e9-afb6-61df7c156ff3";
    public static final String NORMAL_SPOT = "0f086dad-dc0c-48ca-ad58-0b42a16b580e";
    public static final String PUCK_EVENT_SUPPORT_OCCUPIED = "d9dfd81c-5a75-4e52-b4ac-c1591c843c53";
    public static final String PUCK_EVENT_SUPPORT_VACANT = "63888d46-a4f2-4b01-b315-077db3b31e9c";

    @SerializedName("ID")
    String id;
    @SerializedName("HardwareID")
    String puckId;
    @SerializedName("ResourceID")
    String resourceId;
    @SerializedName("CurrentStatusTypeID")
    String currentStatusTypeId;
    @SerializedName("Description")
    String puckDescription;
    @SerializedName("ClusterInfo")
    String clusterInfo;
    @SerializedName("Point")
    ZalveVoPoint point;
    @SerializedName("Timestamp")
    String timestamp;

    /**
     * Starts as an empty list. The Parcel constructor replaces it with whatever list was written,
     * which can be a different instance.
     */
    ArrayList<String> grouping = new ArrayList<>();

    /**
     * This is a raw HashMap, so neither its key type nor its value type is checked. It is written
     * with writeMap and read back with readHashMap, using String's class loader for the values.
     */
    HashMap attributes;
    boolean isValet = false;
    boolean isExpectantMother = false;
    boolean isElectricVehicle = false;
    boolean isVanpool = false;
    boolean isADA = false;
    boolean isNormal = false;

    public static final Parcelable.Creator<PuckStatus> CREATOR = new Parcelable.Creator<PuckStatus>() {
        public PuckStatus createFromParcel(Parcel in) {
            return new PuckStatus(in);
        }

        public PuckStatus[] newArray(int size) {
            return new PuckStatus[size];
        }
    };

    /**
     * Reads the fields back in the order writeToParcel wrote them: six strings, the point, the
     * timestamp, the map, six flag bytes and then the grouping list. If any write is added or
     * moved without the same change here, every later value is read from the wrong position.
     */
    private PuckStatus(Parcel in) {
        id = in.readString();
        puckId = in.readString();
        resourceId = in.readString();
        currentStatusTypeId = in.readString();
        puckDescription = in.readString();
        clusterInfo = in.readString();
        point = in.readParcelable(ZalveVoPoint.class.getClassLoader());
        timestamp = in.readString();
        attributes = in.readHashMap(String.class.getClassLoader());

        // Each flag was written as one byte, 1 or 0, and any non-zero byte is read as true. The
        // order of the six reads matches the six writes in writeToParcel, which differs from the
        // order the fields are declared in.
        isValet = in.readByte() != 0;
        isElectricVehicle = in.readByte() != 0;
        isExpectantMother = in.readByte() != 0;
        isVanpool = in.readByte() != 0;
        isADA = in.readByte() != 0;
        isNormal = in.readByte() != 0;
        grouping = in.createStringArrayList();
    }

    public ArrayList<String> getGrouping() {
        return grouping;
    }

    public void setGrouping(ArrayList<String> grouping) {
        this.grouping = grouping;
    }

    public HashMap getAttributes() {
        return attributes;
    }

    public void setAttributes(HashMap attributes) {
        this.attributes = attributes;
    }

    /**
     * Returns puckId, which is mapped from HardwareID, and not the id field mapped from ID.
     */
    public String getId() {
        return puckId;
    }

    public ZalveVoPoint getPoint() {
        return point;
    }

    public String getPuckDescription() {
        return puckDescription;
    }

    public String getCurrentStatusTypeId() {
        return currentStatusTypeId;
    }

    public String getClusterInfo() {
        return clusterInfo;
    }

    public boolean isValet() {
        return isValet;
    }

    public void setIsValet(boolean isValet) {
        this.isValet = isValet;
    }

    public boolean isExpectantMother() {
        return isExpectantMother;
    }

    public void setIsExpectantMother(boolean isExpectantMother) {
        this.isExpectantMother = isExpectantMother;
    }

    public boolean isElectricVehicle() {
        return isElectricVehicle;
    }

    public void setIsElectricVehicle(boolean isElectricVehicle) {
        this.isElectricVehicle = isElectricVehicle;
    }

    public boolean isVanpool() {
        return isVanpool;
    }

    public void setIsVanpool(boolean isVanpool) {
        this.isVanpool = isVanpool;
    }

    public boolean isADA() {
        return isADA;
    }

    public void setIsADA(boolean isADA) {
        this.isADA = isADA;
    }

    public boolean isNormal() {
        return isNormal;
    }

    public void setIsNormal(boolean isNormal) {
        this.isNormal = isNormal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the flags through their is... getters as single bytes, so that a true flag becomes 1
     * and a false flag becomes 0. The point is nested with writeParcelable using the same flags,
     * and the Parcel constructor reads it back with readParcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(puckId);
        dest.writeString(resourceId);
        dest.writeString(currentStatusTypeId);
        dest.writeString(puckDescription);
        dest.writeString(clusterInfo);
        dest.writeParcelable(point, flags);
        dest.writeString(timestamp);
        dest.writeMap(attributes);
        dest.writeByte((byte) (isValet() ? 1 : 0));
        dest.writeByte((byte) (isElectricVehicle() ? 1 : 0));
        dest.writeByte((byte) (isExpectantMother() ? 1 : 0));
        dest.writeByte((byte) (isVanpool() ? 1 : 0));
        dest.writeByte((byte) (isADA() ? 1 : 0));
        dest.writeByte((byte) (isNormal() ? 1 : 0));
        dest.writeStringList(grouping);
    }
}
