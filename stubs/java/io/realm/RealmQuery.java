/*
 * Resolves each condition's dotted path to reflected fields when the condition is added, then
 * keeps the store's objects of the class that meet every condition.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for Realm's RealmQuery: conditions on field paths of a model class (such as
 * "attributes.filterIconID", following linked objects), matched against the stored objects.
 */
public class RealmQuery<E extends RealmModel> {

    private static final Object NOT_NULL = new Object();

    private final Realm realm;
    private final RealmStore store;
    private final Class<E> clazz;
    private final List<List<Field>> conditionPaths = new ArrayList<List<Field>>();
    private final List<Object> conditionValues = new ArrayList<Object>();

    RealmQuery(Realm realm, RealmStore store, Class<E> clazz) {
        this.realm = realm;
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return addCondition(fieldName, NOT_NULL);
    }

    public E findFirst() {
        List<E> matches = find();
        return matches.isEmpty() ? null : matches.get(0);
    }

    public RealmResults<E> findAll() {
        // The list is fixed when the query runs, unlike Realm's RealmResults, which update as the
        // store changes.
        return new RealmResults<E>(find());
    }

    /**
     * Ascending by the field, null first.
     */
    public RealmResults<E> findAllSorted(String fieldName) {
        final List<Field> path = resolve(fieldName);
        List<E> matches = find();
        Collections.sort(matches, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E first, E second) {
                Comparable<Object> a = (Comparable<Object>) valueAt(first, path);
                Object b = valueAt(second, path);
                if (a == null || b == null) {
                    return a == null ? (b == null ? 0 : -1) : 1;
                }
                return a.compareTo(b);
            }
        });
        return new RealmResults<E>(matches);
    }

    private RealmQuery<E> addCondition(String fieldName, Object value) {
        conditionPaths.add(resolve(fieldName));
        conditionValues.add(value);
        return this;
    }

    private List<E> find() {
        // Only a closed Realm is rejected here; Realm also throws when a query runs on a thread
        // other than the Realm's.
        realm.checkIfValid();
        List<E> matches = new ArrayList<E>();
        for (E object : store.all(clazz)) {
            if (matches(object)) {
                matches.add(object);
            }
        }
        return matches;
    }

    private boolean matches(E object) {
        for (int i = 0; i < conditionPaths.size(); i++) {
            Object actual = valueAt(object, conditionPaths.get(i));
            Object expected = conditionValues.get(i);
            if (expected == NOT_NULL ? actual == null : !(actual == null ? expected == null : actual.equals(expected))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The fields along a dotted path, from the query's class through linked model classes.
     */
    private List<Field> resolve(String fieldPath) {
        List<Field> path = new ArrayList<Field>();
        Class<?> type = clazz;
        for (String name : fieldPath.split("\\.")) {
            Field found = null;
            for (Field field : RealmStore.storedFields(type)) {
                if (field.getName().equals(name)) {
                    found = field;
                }
            }
            if (found == null) {
                throw new IllegalArgumentException("Field '" + name + "' does not exist in " + type.getSimpleName());
            }
            path.add(found);
            type = found.getType();
        }
        return path;
    }

    /**
     * The value at the end of the path, or null when a link on the way is null.
     */
    private static Object valueAt(Object object, List<Field> path) {
        Object value = object;
        for (Field field : path) {
            if (value == null) {
                return null;
            }
            value = RealmStore.getField(field, value);
        }
        return value;
    }
}
