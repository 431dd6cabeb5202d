package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for Realm's {@code @PrimaryKey}: marks the field that identifies a stored object, the key
 * {@code Realm.copyToRealmOrUpdate} upserts by. Kept at run time, since the stand-in store reads it
 * by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
