/*
 * Sets up the app process once at start: crash reporting, Facebook app events, the default font,
 * the HTTP cookie, the event bus and the Realm database configuration. onCreate creates a
 * ZalveVoApiManager and registers it on the Bus from BusProvider.getInstance(), so request events
 * posted by screens reach its @Subscribe handlers. configureRealm installs a migration that walks
 * a stored schema one version at a time up to REALM_VERSION, and makes that configuration the
 * default for later Realm.getDefaultInstance() calls. Static helpers keep the user's email address
 * in the default SharedPreferences under a single key.
 */
package com.zalvevo.park;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.zalvevo.park.api.http.ZalveVoApiManager;
import com.zalvevo.park.api.http.ZalveVoCookie;
import com.zalvevo.park.api.http.bus.BusProvider;
import com.squareup.otto.Bus;

import io.fabric.sdk.android.Fabric;
import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmSchema;
import io.realm.exceptions.RealmMigrationNeededException;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public final class OttoPilotApplication extends Application {
    private static final String TAG = "OttoPilot";
    private static final String EMAIL = "emailAddress";
    private static final String VOICE = "voice";

    /**
     * Same Bus source that SetupActivity uses; both the API manager and this application are
     * registered on it in onCreate.
     */
    private Bus mBus = BusProvider.getInstance();

    /**
     * Target schema version; the migration's final check compares the stepped oldVersion against
     * it, so a new schema step needs this raised and a matching block added.
     */
    private final static int REALM_VERSION = 2;


    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting is set up before the other steps, so it is in place while they run.
        Fabric.with(this, new Crashlytics());
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/zalvevo_medium.otf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        ZalveVoCookie.SetupCookie(this);
        // A null cookie after setup is only logged; start-up carries on without it.
        if (ZalveVoCookie.Cookie == null) {
            Log.e(TAG, "Cookie did not get initialized correctly!");
        }

        ZalveVoApiManager apiManager = new ZalveVoApiManager(mBus);

        // Registering the manager routes LoginRequest, VerifyRequest and the other request events
        // to network calls; without it, posted requests reach no handler.
        mBus.register(apiManager);
        mBus.register(this);

        configureRealm();

    }

    private void configureRealm() {

        RealmMigration migration = new RealmMigration() {
            @Override
            public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

                RealmSchema schema = realm.getSchema();

                // Each block upgrades one version and bumps oldVersion, so a store at version 0
                // runs both blocks: it creates Feedback and becomes 1, then gets the spot-type and
                // profile classes and becomes 2. The contains checks let a step run on a schema
                // that already has the class.
                if (0 == oldVersion && !schema.contains("Feedback")) {
                    schema.create("Feedback")
                            .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                            .addField("feedbackType", String.class)
                            .addField("details", String.class);
                }
                if (0 == oldVersion) {
                    oldVersion++;
                }
                if (1 == oldVersion) {
                    //now need attribute and type classes
                    if (!schema.contains("SpotTypeAttributes")) {
                        schema.create("SpotTypeAttributes")
                                .addField("displayName", String.class)
                                .addField("attribute", String.class)
                                .addField("filterIconID", String.class)
                                .addField("vacantIconID", String.class)
                                .addField("occupiedIconID", String.class)
                                .addField("color", String.class);
                    }
                    // SpotType links to SpotTypeAttributes through schema.get, so the attributes
                    // class has to be created earlier in this block.
                    if (!schema.contains("SpotType")) {
                        schema.create("SpotType")
                                .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("isChecked", Boolean.class)
                                .setNullable("isChecked", false)
                                .addRealmObjectField("attributes", schema.get("SpotTypeAttributes"));
                    }
                    //Setup Profile realm class
                    if (!schema.contains("UserProfile")) {
                        schema.create("UserProfile")
                                .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("firstName", String.class)
                                .addField("lastName", String.class)
                                .addField("email", String.class)
                                .addField("phoneNumber", String.class)
                                .addField("setupFinished", Boolean.class).setNullable("setupFinished", false)
                                .addField("tutorialFinished", Boolean.class).setNullable("tutorialFinished", false);
                    }
                    oldVersion++;
                }
                // Starting at 0 or 1 the count ends at 2 and logs success; a starting value that
                // neither step handles, such as 3, is left unchanged and logs failure.
                if (REALM_VERSION == oldVersion) {
                    Log.e(TAG, "Migrated successfully to " + REALM_VERSION);
                } else {
                    Log.e(TAG, "Unsuccessfully migrated");
                }
            }
        };

        RealmConfiguration realmConfiguration;
        // If building the configuration throws RealmMigrationNeededException, a fallback
        // configuration is built that deletes the stored database when a migration is needed
        // instead of migrating it.
        try {
            realmConfiguration  = new RealmConfiguration.Builder(this)
                    .schemaVersion(REALM_VERSION)
                    .migration(migration)
                    .build();
        } catch (RealmMigrationNeededException e) {
            Log.e(TAG, "RealmMigrationNeededException");
            realmConfiguration  = new RealmConfiguration.Builder(this)
                    .schemaVersion(REALM_VERSION)
                    .deleteRealmIfMigrationNeeded()
                    .build();
        }


        Realm.setDefaultConfiguration(realmConfiguration);
    }

    public static String getStoredEmailAddress(Context context) {
        SharedPreferences peakPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when no address has been stored, or after clearStoredEmailAddress.
        return peakPreferences.getString(EMAIL, null);
    }

    public static void setStoredEmailAddress(Context context, String emailAddress) {
        SharedPreferences peakPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = peakPreferences.edit();
        editor.putString(EMAIL, emailAddress);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getStoredEmailAddress already sees the new value.
        editor.apply();
    }

    public static void clearStoredEmailAddress(Context context) {
        SharedPreferences peakPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = peakPreferences.edit();
        editor.remove(EMAIL);
        editor.apply();
    }
}
