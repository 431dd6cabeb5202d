/*
 * Represents one node of a cluster tree that Gson builds from nested Children arrays. Parent links
 * are not in the JSON: setParentCluster must be called on each child after parsing, and isRoot,
 * isMainCluster, getMainCluster, getClusterInfo and the favourite helpers all walk these links. A
 * root has no parent, and a main cluster is a direct child of the root. Map objects (polygon,
 * marker), live spot counts and the favourite flag are attached after parsing.
 */
package com.zalvevo.park.api.http.models;

import com.androidmapsextensions.Marker;
import com.androidmapsextensions.Polygon;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Cluster data.
 */
public class ClusterData {

	/**
	 * getThreshold scales the stored threshold by this factor, so a cluster shows at a slightly
	 * larger size.
	 */
	private static final float THRESHOLD_MULTIPLIER = 1.05f;

	@SerializedName("Id")
	private String clusterId = "";

	@SerializedName("Title")
	private String title = "";

	@SerializedName("Area")
	private ArrayList<ZalveVoPoint> points;

	@SerializedName("Threshold")
	private float threshold;

	@Expose
	@SerializedName("Rows")
	private List<String> Rows = new ArrayList<String>();

	@SerializedName("Children")
	private ArrayList<ClusterData> nodes = new ArrayList<ClusterData>();

	/**
	 * Null until setParentCluster runs, so a freshly parsed node reports itself as root.
	 */
	private ClusterData parentCluster;

	@SerializedName("SpotCount")
	private int totalSpotCount;

	@SerializedName("ValetSuggestionPrompt")
	private String valetSuggestionPrompt;

	@SerializedName("ValetSuggestionSpotCount")
	private int valetSuggestionSpotCount;

	/**
	 * Distinct from totalSpotCount, which comes from SpotCount in the JSON; this one is only set
	 * through setSpotCount.
	 */
	private int spotCount = 0;

	@SerializedName("Image")
	private IconImage clusterImage;

	@SerializedName("Center")
	private ZalveVoPoint centerPoint;

	private Polygon polygon;

	private Marker marker;

	/**
	 * Hashtable rejects null keys and values, so every spot entry needs a non-null id and status.
	 */
	public Map<String, PuckStatus> spots = new Hashtable<String, PuckStatus>();

	private boolean favorite = false;

	@SerializedName("GeofenceRadius")
	private GeofenceRadius geofenceRadius;

    private String parentTitle = null;

	private String clusterInfo;

	public IconImage getClusterImage() {
		return clusterImage;
	}

	public String getClusterId() {
		return clusterId;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<ZalveVoPoint> getPoints() {
		return points;
	}

	public void setThreshold(float threshold) {
		this.threshold = threshold;
	}

	/**
	 * Adjusted size threshold on which this cluster should appear.
	 * @return
	 */
	public float getThreshold() {
		// For example, a stored threshold of 20.0 returns 21.0.
		return threshold * THRESHOLD_MULTIPLIER;
	}

	public List<String> getRows() {
		return Rows;
	}

	public void setRows(List<String> rows) {
		Rows = rows;
	}

	public ArrayList<ClusterData> getNodes() {
		return nodes;
	}

	public void setNodes(ArrayList<ClusterData> nodes) {
		this.nodes = nodes;
	}

	public void setParentCluster(ClusterData parentCluster) {
		this.parentCluster = parentCluster;
	}

	public ClusterData getParentCluster() {
		return parentCluster;
	}

	public boolean isRoot()
	{
		return parentCluster == null;
	}

	public boolean isMainCluster() {
		// True only when the parent is the root; the root itself returns false.
		return parentCluster != null ? parentCluster.isRoot() : false;
	}

	public void addNode(ClusterData clusterData) {
		nodes.add(clusterData);
	}

	public Polygon getPolygon() {
		return polygon;
	}

	public void setPolygon(Polygon polygon) {
		this.polygon = polygon;
	}

	public int getTotalSpotCount() {
		return totalSpotCount;
	}

	public int getSpotCount() {
		// A negative count is reset and stored as 0, so later reads also see 0; for example, -3
		// becomes 0.
		if (spotCount < 0)
			spotCount = 0;
		return spotCount;
	}

	public void setSpotCount(int spotCount) {
		this.spotCount = spotCount;
	}

	public ZalveVoPoint getCenterPoint() {
		return centerPoint;
	}

	public Marker getMarker() {
		return marker;
	}

	public void addMarker(Marker marker) {
		this.marker = marker;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public String getParentTitle() {
		return parentTitle;
	}

	public void setParentTitle(String parentTitle) {
		this.parentTitle = parentTitle;
	}

	public GeofenceRadius getGeofenceRadius() {
		return geofenceRadius;
	}

	public String getClusterInfo() {
		// Joins ids with commas from the main cluster down, so main A, child B, grandchild C
		// yields "A,B,C". The node must be a main cluster or lie below one; on the root the parent
		// is null and the recursive call throws NullPointerException.
		return isMainCluster() ? clusterId : this.getParentCluster().getClusterInfo() + "," + this.clusterId;
	}

	public int getValetSuggestionSpotCount() {
		return valetSuggestionSpotCount;
	}

	public void setValetSuggestionSpotCount(int valetSuggestionSpotCount) {
		this.valetSuggestionSpotCount = valetSuggestionSpotCount;
	}

	public String getValetSuggestionPrompt() {
		return valetSuggestionPrompt;
	}

	public ClusterData getMainCluster() {
		// Climbs parents until it reaches the node whose parent is the root; for C under B under
		// main A, C asks B, B's parent A is main, so A is returned. It needs the same linked chain
		// as getClusterInfo.
		return !isMainCluster() ? parentCluster.isMainCluster() ? parentCluster : parentCluster.getMainCluster() : this;
	}

	public boolean isFavoritable() {
		GeofenceRadius radius = this.getGeofenceRadius();
		// A missing radius, a missing Android value, or a value of 0 or less makes the cluster not
		// favoritable.
		return (radius != null && radius.getAndroid() != null && radius.getAndroid() > 0);
	}

	/**
	 * Other clusters that need to be overridden (resync)
	 * when this one is added as a favorite.
	 * @return
	 */
	public ArrayList<ClusterData> getFavoriteChildrenToOverride() {
		// Checks only direct children, not grandchildren.
		ArrayList<ClusterData> overrideList = new ArrayList<ClusterData>();
		for (ClusterData clusterData : this.getNodes()) {
			if (clusterData.isFavorite())
				overrideList.add(clusterData);
		}
		return overrideList;
	}

	/**
	 * Other cluster that needs to be overriden (resync)
	 * when this one is added as a favorite.
	 * @return
	 */
	public ClusterData getFavoriteParentToOverride() {
		// Requires a parent; returns null when that parent is not a favourite.
		return this.getParentCluster().isFavorite() ? this.getParentCluster() : null;
	}

	public class GeofenceRadius {
		private Integer Android;

		public Integer getAndroid() {
			return Android;
		}
	}

	public class IconImage {
		@Expose
		@SerializedName("IconID")
		private String IconID;

		public String getIconID() {
			return IconID;
		}
	}

}
