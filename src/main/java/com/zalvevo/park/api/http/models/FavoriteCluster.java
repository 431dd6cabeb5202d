/*
 * Stores a flat Realm record of a favourite cluster, keyed by clusterId. Unlike the parsed cluster
 * tree, it keeps no parent links: the comma-joined cluster path, the rows as one string, the
 * center as latitude and longitude, and the area as a RealmList of points are all copied in
 * through setters. The icon object is marked @Ignore and is not persisted, so the main cluster's
 * icon id is stored as a plain string instead.
 */
package com.zalvevo.park.api.http.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class FavoriteCluster extends RealmObject {

	/**
	 * As the primary key, each clusterId may appear in only one FavoriteCluster row.
	 */
	@PrimaryKey
	@SerializedName("Id")
	private String clusterId = "";

	@SerializedName("Title")
	private String title = "";

	/**
	 * RealmList requires ZalveVoPoint to be a Realm model so the area can be persisted with this
	 * record.
	 */
	private RealmList<ZalveVoPoint> realmPoints;

	/**
	 * Holds all rows in one string whose format the caller chooses when saving.
	 */
	private String rowsString;

	@SerializedName("Threshold")
	private float threshold;

	@SerializedName("SpotCount")
	private int totalSpotCount;

	@SerializedName("ValetSuggestionPrompt")
	private String valetSuggestionPrompt;

	@SerializedName("ValetSuggestionSpotCount")
	private int valetSuggestionSpotCount;

	/**
	 * Not persisted, so it is null after loading from Realm unless it is set again;
	 * mainClusterIconId is the stored form.
	 */
	@Ignore
	private IconImage clusterImage;

	private String mainClusterIconId;

	/**
	 * Latitude and longitude default to 0.0 until set.
	 */
	private double latitude;

	private double longitude;

	private int spotCount = 0;

	/**
	 * Defaults to false; only setVoiceActivated changes it.
	 */
	private boolean isVoiceActivated = false;

	private String parentTitle = null;

	@Ignore
	private static final float THRESHOLD_MULTIPLIER = 1.05f;

	/**
	 * A plain int that defaults to 0, so a missing radius cannot be told apart from a zero radius.
	 */
	private int geofenceRadius = 0;

	/**
	 * Stored as given, typically the comma-joined path such as "A,B,C", instead of being derived
	 * from parents.
	 */
	private String clusterInfo;

	public int getGeofenceRadius() {
		return geofenceRadius;
	}

	public void setGeofenceRadius(int geofenceRadius) {
		this.geofenceRadius = geofenceRadius;
	}

	public String getRowsString() {
		return rowsString;
	}

	public void setRowsString(String rowsString) {
		this.rowsString = rowsString;
	}

	public void setClusterId(String clusterId) {
		this.clusterId = clusterId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public RealmList<ZalveVoPoint> getRealmPoints() {
		return realmPoints;
	}

	public void setRealmPoints(RealmList<ZalveVoPoint> realmPoints) {
		this.realmPoints = realmPoints;
	}

	public void setTotalSpotCount(int totalSpotCount) {
		this.totalSpotCount = totalSpotCount;
	}

	public void setValetSuggestionPrompt(String valetSuggestionPrompt) {
		this.valetSuggestionPrompt = valetSuggestionPrompt;
	}

	public void setClusterImage(IconImage clusterImage) {
		this.clusterImage = clusterImage;
	}

	public IconImage getClusterImage() {
		return clusterImage;
	}

	public String getClusterId() {
		return clusterId;
	}

	public String getTitle() {
		return title;
	}

	public void setThreshold(float threshold) {
		this.threshold = threshold;
	}

	/**
	 * Adjusted size threshold on which this cluster should appear.
	 * @return
	 */
	public float getThreshold() {
		// Applies the same 1.05 scaling as the parsed cluster; for example, 40.0 returns 42.0.
		return threshold * THRESHOLD_MULTIPLIER;
	}

	public int getTotalSpotCount() {
		return totalSpotCount;
	}

	public int getSpotCount() {
		// Not clamped: a negative value is returned as stored.
		return spotCount;
	}

	public void setSpotCount(int spotCount) {
		this.spotCount = spotCount;
	}

	public boolean isVoiceActivated() {
		return isVoiceActivated;
	}

	public void setVoiceActivated(boolean voiceActivated) {
		this.isVoiceActivated = voiceActivated;
	}

	public String getParentTitle() {
		return parentTitle;
	}

	public void setParentTitle(String parentTitle) {
		this.parentTitle = parentTitle;
	}

	public String getClusterInfo() {
		return clusterInfo;
	}

	public void setClusterInfo(String clusterInfo) {
		this.clusterInfo = clusterInfo;
	}

	public int getValetSuggestionSpotCount() {
		return valetSuggestionSpotCount;
	}

	public void setValetSuggestionSpotCount(int valetSuggestionSpotCount) {
		this.valetSuggestionSpotCount = valetSuggestionSpotCount;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getValetSuggestionPrompt() {
		return valetSuggestionPrompt;
	}

	public String getMainClusterIconId() {
		return mainClusterIconId;
	}

	public void setMainClusterIconId(String mainClusterIconId) {
		this.mainClusterIconId = mainClusterIconId;
	}

	/**
	 * The field of this type is ignored by Realm, so its IconID lives only in memory.
	 */
	public class IconImage {
		@Expose
		@SerializedName("IconID")
		private String IconID;

		public String getIconID() {
			return IconID;
		}
	}
}
