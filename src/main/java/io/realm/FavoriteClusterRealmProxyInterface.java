/*
 * Declares the accessor pairs for a favourite cluster record stored with Realm: a latitude and
 * longitude, identifying and display strings, spot counts, a list of points, an icon id, a float
 * threshold, a geofence radius and a voice flag. Each field has a realmGet$ method that returns
 * its value and a realmSet$ method that takes the same type.
 */
package io.realm;

import com.zalvevo.park.api.http.models.ZalveVoPoint;

public interface FavoriteClusterRealmProxyInterface {
    public double realmGet$latitude();
    public void realmSet$latitude(double value);
    public double realmGet$longitude();
    public void realmSet$longitude(double value);
    public String realmGet$clusterId();
    public void realmSet$clusterId(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$parentTitle();
    public void realmSet$parentTitle(String value);
    public String realmGet$valetSuggestionPrompt();
    public void realmSet$valetSuggestionPrompt(String value);
    /**
     * The spot counts are plain ints with no bounds declared here, so this interface does not rule
     * out zero or negative values.
     */
    public int realmGet$valetSuggestionSpotCount();
    public void realmSet$valetSuggestionSpotCount(int value);
    public String realmGet$rowsString();
    public void realmSet$rowsString(String value);
    public int realmGet$spotCount();
    public void realmSet$spotCount(int value);
    public int realmGet$totalSpotCount();
    public void realmSet$totalSpotCount(int value);
    /**
     * The point list is a RealmList of ZalveVoPoint objects, so points are held as linked objects
     * rather than as plain values.
     */
    public RealmList<ZalveVoPoint> realmGet$realmPoints();
    public void realmSet$realmPoints(RealmList<ZalveVoPoint> value);
    public String realmGet$clusterInfo();
    public void realmSet$clusterInfo(String value);
    public String realmGet$mainClusterIconId();
    public void realmSet$mainClusterIconId(String value);
    /**
     * threshold is the only float field, so a double argument needs an explicit cast before it can
     * be passed to the setter.
     */
    public float realmGet$threshold();
    public void realmSet$threshold(float value);
    public int realmGet$geofenceRadius();
    public void realmSet$geofenceRadius(int value);
    public boolean realmGet$isVoiceActivated();
    public void realmSet$isVoiceActivated(boolean value);
}
