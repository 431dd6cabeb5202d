/*
 * Declares get and set pairs for six string attributes of a spot type: an attribute name, a
 * colour, a display name, and filter, vacant and occupied icon ids.
 */
package io.realm;

public interface SpotTypeAttributesRealmProxyInterface {
    public String realmGet$attribute();
    public void realmSet$attribute(String value);
    public String realmGet$color();
    public void realmSet$color(String value);
    public String realmGet$displayName();
    public void realmSet$displayName(String value);
    public String realmGet$filterIconID();
    public void realmSet$filterIconID(String value);
    public String realmGet$vacantIconID();
    public void realmSet$vacantIconID(String value);
    public String realmGet$occupiedIconID();
    public void realmSet$occupiedIconID(String value);
}
