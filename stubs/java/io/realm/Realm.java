package io.realm;

import io.realm.internal.Table;

/**
 * Stand-in for Realm, whose native core cannot run here: an instance opened on the store of a
 * RealmConfiguration (see RealmStore), giving transactions, object creation, upserts by primary
 * key and queries over the stored model objects.
 */
public class Realm {

    private static RealmConfiguration defaultConfiguration;

    final long threadId = Thread.currentThread().getId();
    final RealmSchema schema;
    private final RealmStore store;
    private final String path;
    boolean closed;

    private Realm(RealmStore store, RealmConfiguration configuration) {
        this.store = store;
        this.schema = store.schema;
        this.path = configuration.getPath();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        return getInstance(configuration);
    }

    /**
     * Opens the configuration's store; the first open in the process reads its file and migrates
     * it when the stored schema version is older.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(RealmStore.get(configuration), configuration);
    }

    public String getPath() {
        return path;
    }

    public void beginTransaction() {
        checkIfValid();
        store.beginTransaction();
    }

    /**
     * Ends the transaction and saves the store to its file.
     */
    public void commitTransaction() {
        checkIfValid();
        store.commitTransaction();
    }

    /**
     * Ends the transaction and goes back to the last committed state.
     */
    public void cancelTransaction() {
        checkIfValid();
        store.cancelTransaction();
    }

    /**
     * Runs the transaction and commits it; if it throws, the transaction is cancelled.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException e) {
            if (store.isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkIfValid();
        return store.create(clazz);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkIfValid();
        return store.create(clazz, primaryKeyValue);
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkIfValid();
        return store.copy(object, false);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkIfValid();
        return store.copy(object, true);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, store, clazz);
    }

    public void close() {
        closed = true;
    }

    /**
     * Only closing is checked here; Realm also throws when used from a thread other than the one
     * that opened it.
     */
    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /**
     * The in-memory table that the generated proxies use for the class.
     */
    Table getTable(Class<? extends RealmModel> clazz) {
        return schema.transaction.getTable("class_" + clazz.getSimpleName());
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
