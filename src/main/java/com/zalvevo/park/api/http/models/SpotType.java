/*
 * Realm-stored spot type keyed by its id. It links to one SpotTypeAttributes object and carries an
 * isChecked flag that starts false.
 */
package com.zalvevo.park.api.http.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SpotType extends RealmObject {

    @PrimaryKey
    String id;
    /**
     * Starts false and changes only through setIsChecked.
     */
    boolean isChecked = false;

    private SpotTypeAttributes attributes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public SpotTypeAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(SpotTypeAttributes attributes) {
        this.attributes = attributes;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
