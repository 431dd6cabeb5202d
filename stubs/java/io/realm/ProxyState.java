package io.realm;

import io.realm.internal.Row;

/**
 * Stand-in for Realm's ProxyState: the Realm and the table row behind one proxy object.
 */
public final class ProxyState<E extends RealmModel> {

    private Realm realm;
    private Row row;

    /**
     * Made by a proxy for itself; the Realm and row are set once the row is known.
     */
    public ProxyState(Class<E> modelClass, E model) {
    }

    public Realm getRealm$realm() {
        return realm;
    }

    public void setRealm$realm(Realm realm) {
        this.realm = realm;
    }

    public Row getRow$realm() {
        return row;
    }

    public void setRow$realm(Row row) {
        this.row = row;
    }
}
