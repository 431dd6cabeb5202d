/*
 * Declares get and set pairs for a spot type's string id, a checked flag and a linked
 * SpotTypeAttributes object.
 */
package io.realm;

import com.zalvevo.park.api.http.models.SpotTypeAttributes;

public interface SpotTypeRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public boolean realmGet$isChecked();
    public void realmSet$isChecked(boolean value);
    public SpotTypeAttributes realmGet$attributes();
    public void realmSet$attributes(SpotTypeAttributes value);
}
