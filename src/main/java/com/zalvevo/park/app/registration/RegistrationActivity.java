package com.zalvevo.park.app.registration;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalvevo.park.R;
import com.zalvevo.park.api.http.bus.BusProvider;
import com.zalvevo.park.api.http.event.ShowRegistrationFragmentEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Sign-in: the e-mail and OAuth screen, then the code screen on the back stack. Both fragments
 * finish this activity when the user is signed in.
 */
public class RegistrationActivity extends AppCompatActivity {
    /** ShowRegistrationFragmentEvent.VERIFY_FRAGMENT opens straight on the code screen. */
    public static final String EXTRA_FRAGMENT = "fragment";

    private Bus mBus = BusProvider.getInstance();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new RegistrationLoginFragment(), RegistrationLoginFragment.TAG)
                    .commit();
            onShowRegistrationFragment(new ShowRegistrationFragmentEvent(getIntent().getStringExtra(EXTRA_FRAGMENT)));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBus.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBus.unregister(this);
    }

    @Subscribe
    public void onShowRegistrationFragment(ShowRegistrationFragmentEvent event) {
        if (ShowRegistrationFragmentEvent.VERIFY_FRAGMENT.equals(event.getFragmentName())) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new RegistrationVerifyFragment(), RegistrationVerifyFragment.TAG)
                    .addToBackStack(RegistrationVerifyFragment.TAG)
                    .commit();
        }
    }
}
