package io.realm;

import io.realm.internal.RealmObjectProxy;

/**
 * Stand-in for Realm's RealmObject: the base of the stored models. The stand-in store keeps the
 * model objects themselves, so an object it returns is its stored object until deleted.
 */
public abstract class RealmObject implements RealmModel {

    /**
     * The store holding this object; null while it is not stored. Transient, so Gson leaves it out.
     */
    transient RealmStore store;

    /**
     * Removes this object from its store; only inside a transaction.
     */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object is not managed by Realm or has already been removed.");
        }
        store.delete(this);
    }

    /**
     * True for an object still in its store, or a proxy whose Realm is open and row is set.
     */
    public static boolean isValid(RealmModel object) {
        if (object instanceof RealmObjectProxy) {
            ProxyState proxyState = ((RealmObjectProxy) object).realmGet$proxyState();
            return proxyState.getRow$realm() != null && proxyState.getRealm$realm() != null
                    && !proxyState.getRealm$realm().closed;
        }
        // Unmanaged objects give false here, unlike Realm, which gives true for them.
        return object instanceof RealmObject && ((RealmObject) object).store != null;
    }
}
