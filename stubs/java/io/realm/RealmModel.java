package io.realm;

/**
 * Stand-in for Realm's RealmModel: the marker of a class whose objects the store keeps.
 */
public interface RealmModel {
}
