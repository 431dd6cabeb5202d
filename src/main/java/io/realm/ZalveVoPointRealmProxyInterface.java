/*
 * Declares get and set pairs for a point's double latitude and longitude.
 */
package io.realm;

public interface ZalveVoPointRealmProxyInterface {
    public double realmGet$latitude();
    public void realmSet$latitude(double value);
    public double realmGet$longitude();
    public void realmSet$longitude(double value);
}
