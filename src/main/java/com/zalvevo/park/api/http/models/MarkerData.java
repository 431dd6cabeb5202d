/*
 * Holds the data needed to draw one map marker: its points, a marker type, a threshold, the puck
 * ID, the current status type ID and the cluster data. The type is fixed at construction and can
 * be changed later through the setter. Every other field stays null or 0 until a setter is called.
 */
package com.zalvevo.park.api.http.models;

import java.util.ArrayList;

public class MarkerData {

    /**
     * Stays null until setPoints is called. The setter stores the caller's list itself, so later
     * changes to that list show through getPoints.
     */
    private ArrayList<ZalveVoPoint> points;
    /**
     * The three constants are the intended values for markerType. Neither the constructor nor
     * setMarkerType checks that an int is one of them.
     */
    public static final int COUNT_MARKER = 1;
    public static final int NORMAL_MARKER = 2;
    public static final int SPECIAL_MARKER = 3;

    private String currentStatusTypeId;
    private int markerType;
    private float threshold;
    private ClusterData clusterData;
    private String puckID;

    public MarkerData(int markerType) {
        this.markerType = markerType;
    }

    public String getCurrentStatusTypeId() {
        return currentStatusTypeId;
    }

    public void setCurrentStatusTypeId(String currentStatusTypeId) {
        this.currentStatusTypeId = currentStatusTypeId;
    }

    public float getThreshold() {
        return threshold;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public ArrayList<ZalveVoPoint> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<ZalveVoPoint> points) {
        this.points = points;
    }

    public int getMarkerType() {
        return markerType;
    }

    public void setMarkerType(int markerType) {
        this.markerType = markerType;
    }

    public String getPuckID() {
        return puckID;
    }

    public void setPuckID(String puckID) {
        this.puckID = puckID;
    }

    public ClusterData getClusterData() {
        return clusterData;
    }

    public void setClusterData(ClusterData clusterData) {
        this.clusterData = clusterData;
    }
}
