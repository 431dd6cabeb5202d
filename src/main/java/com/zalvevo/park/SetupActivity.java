/*
 * Setup screen where the user picks spot types before reaching MainActivity. onStart opens a
 * Realm, loads the first stored UserProfile, marks Valet and Normal as checked and lists the spot
 * types that have a filter icon in a FilterAdapter whose clicks toggle each type's checked flag in
 * Realm; onStop closes that Realm. The button marks the profile as set up, opens MainActivity and
 * finishes this screen.
 */
package com.zalvevo.park;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.zalvevo.park.api.http.bus.BusProvider;
import com.zalvevo.park.api.http.models.SpotType;
import com.zalvevo.park.api.http.models.UserProfile;
import com.zalvevo.park.app.FilterAdapter;
import com.squareup.otto.Bus;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class SetupActivity extends AppCompatActivity {
    private static final String TAG = "SetupActivity";
    private Realm mRealm;
    private UserProfile userProfile;

    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;

    private Bus mBus = BusProvider.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        recyclerView = (RecyclerView) findViewById(R.id.spot_type_recyclerview);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        Button button = (Button) findViewById(R.id.button);
        // The handler uses mRealm and userProfile, which onStart assigns; onStart runs before the
        // screen can take clicks.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setupFinished is written inside a transaction so the stored profile keeps it
                // after the switch to MainActivity.
                mRealm.beginTransaction();
                userProfile.setSetupFinished(true);
                mRealm.copyToRealmOrUpdate(userProfile);
                mRealm.commitTransaction();

                Intent intent = new Intent(SetupActivity.this, MainActivity.class);
                SetupActivity.this.startActivity(intent);
                SetupActivity.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBus.register(this);

        mRealm = Realm.getDefaultInstance();

        userProfile = mRealm.where(UserProfile.class).findFirst();

        // Only spot types whose attributes have a filterIconID are listed; types without one stay
        // stored but are not shown.
        RealmResults<SpotType> spotTypes = mRealm.where(SpotType.class)
                .isNotNull("attributes.filterIconID")
                .findAll();

        //need to handle if default not found

        SpotType valet = mRealm.where(SpotType.class).equalTo("attributes.attribute", "Valet").findFirst();
        SpotType normal = mRealm.where(SpotType.class).equalTo("attributes.attribute", "Normal").findFirst();

        // Valet and Normal are checked by default on each start, each when it is stored.
        mRealm.beginTransaction();
        if (valet != null) {
            valet.setIsChecked(true);
            mRealm.copyToRealmOrUpdate(valet);
        }
        if (normal != null) {
            normal.setIsChecked(true);
            mRealm.copyToRealmOrUpdate(normal);
        }
        mRealm.commitTransaction();

        int count = spotTypes.size();

        // Copies every result into a plain list for the adapter; subList(0, count) with count
        // equal to the size covers all elements.
        ArrayList<SpotType> spotTypeArrayList = new ArrayList<>(spotTypes.subList(0,count));
        adapter = new FilterAdapter(this,
                spotTypeArrayList, "horizontal", new FilterAdapter.OnSpotTypeClickListener() {
            @Override
            public void onSpotTypeClick(final SpotType spotType) {
                Log.e(TAG, "SpotType: " + spotType.getAttributes().getDisplayName() + " " + spotType.isChecked());
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Flips the stored flag inside a transaction, so a checked Valet becomes
                        // unchecked and the second log shows false.
                        spotType.setIsChecked(!spotType.isChecked());
                        realm.copyToRealmOrUpdate(spotType);
                    }
                });
                Log.e(TAG, "SpotType: " + spotType.getAttributes().getDisplayName() + " " + spotType.isChecked());

            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBus.unregister(this);
        // Closes the Realm opened in onStart; objects read from it, such as the listed SpotTypes,
        // are not valid after this until onStart opens a new instance.
        mRealm.close();
    }
}
