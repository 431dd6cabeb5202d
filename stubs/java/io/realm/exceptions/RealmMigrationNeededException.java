package io.realm.exceptions;

/**
 * Stand-in for Realm's RealmMigrationNeededException: thrown when the stored schema is older than
 * the configured one and the configuration neither migrates nor deletes the store.
 */
public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String path, String detailMessage) {
        // The path is folded into the message here; Realm's class keeps it apart and returns it
        // from getPath.
        super(detailMessage + " (" + path + ")");
    }
}
