/*
 * Shows the signed-in user's profile for editing and sends the edited data on through a background
 * service. The host activity must supply the shared blob data through Callbacks. onStart copies
 * the profile and the stored email into the fields and registers on the event bus, onPause empties
 * them, and onStop unregisters. A save menu selection, or a session token event while a profile is
 * loaded, writes the field values back into the blob's profile and starts BlobSocketService with
 * the whole blob as JSON.
 */
package com.zalvevo.park.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zalvevo.park.MainActivity;
import com.zalvevo.park.OttoPilotApplication;
import com.zalvevo.park.R;
import com.zalvevo.park.api.http.ZalveVoCookie;
import com.zalvevo.park.api.http.bus.BusProvider;
import com.zalvevo.park.api.http.event.SendTokenEvent;
import com.zalvevo.park.api.http.models.BlobData;
import com.zalvevo.park.api.http.models.UserProfile;
import com.zalvevo.park.services.BlobSocketService;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class SettingsFragment extends Fragment {


    public static final String TAG = "SettingsFragment";

    /**
     * These package-visible fields are filled by the generated view binder when onCreateView calls
     * ButterKnife.bind.
     */
    @Bind(R.id.first_name_edittext)
    EditText mFirstNameEditText;
    @Bind(R.id.last_name_edittext)
    EditText mLastNameEditText;
    @Bind(R.id.email_edittext)
    EditText mEmailEditText;
    @Bind(R.id.phone_edittext)
    EditText mPhoneNumberEditText;

    /**
     * Set from onStart until onPause; onSendTokenEvent treats a non-null value as the sign that
     * the fields hold a loaded profile.
     */
    private UserProfile mUserProfile;

    /**
     * This fragment receives SendTokenEvent only while it is registered, between onStart and
     * onStop.
     */
    private Bus mBus = BusProvider.getInstance();

    private Callbacks mCallbacks;

    MenuItem saveButton;

    public SettingsFragment() {
    }

    @OnClick(R.id.log_out_button)
    public void logoutButtonClicked(Button button) {
        ((MainActivity) getActivity()).forceAuthorization();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        getActivity().invalidateOptionsMenu();

        // Binding has to happen here, before onStart writes into the bound fields.
        ButterKnife.bind(this, v);
        // Without this the fragment's onOptionsItemSelected would not receive the save item.
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        //Get user profile
        mUserProfile = getBlobData().getMainBlobData().getUserProfile();
        mFirstNameEditText.setText(mUserProfile.getFirstName());
        mLastNameEditText.setText(mUserProfile.getLastName());
        mEmailEditText.setText(OttoPilotApplication.getStoredEmailAddress(getActivity()));
        // The email comes from application storage rather than the profile and is shown read-only,
        // yet saveBlob still copies this displayed value into the profile.
        mEmailEditText.setEnabled(false);
        mPhoneNumberEditText.setText(mUserProfile.getPhoneNumber());

        mBus.register(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        mUserProfile = null;
        mFirstNameEditText.setText("");
        mLastNameEditText.setText("");
        mEmailEditText.setText("");
        mPhoneNumberEditText.setText("");
    }

    @Override
    public void onStop() {
        super.onStop();

        mBus.unregister(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_save) {
            // Kept so saveBlob can disable it; it stays null until the first save selection.
            saveButton = item;
            saveBlob();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void saveBlob() {
        if (saveButton != null) {
            saveButton.setEnabled(false);
        }
        Gson gson = new Gson();
        // Re-reads the profile from the blob, then overwrites its four fields with the current
        // text before the blob is converted to JSON.
        mUserProfile = getBlobData().getMainBlobData().getUserProfile();
        mUserProfile.setFirstName(mFirstNameEditText.getText().toString());
        mUserProfile.setLastName(mLastNameEditText.getText().toString());
        mUserProfile.setEmail(mEmailEditText.getText().toString());
        mUserProfile.setPhoneNumber(mPhoneNumberEditText.getText().toString());
        // The service gets the whole blob, serialized by Gson, under the "blob" extra, not just
        // the profile.
        getActivity().startService(new Intent(getActivity(), BlobSocketService.class)
                .putExtra("blob", gson.toJson(getBlobData())));
    }

    @Subscribe
    public void onSendTokenEvent(SendTokenEvent sendTokenEvent) {
        // The session token is updated on every event, even when no save follows.
        ZalveVoCookie.Cookie.updateSessionToken(sendTokenEvent.getToken());
        // A token event also triggers saveBlob, but not while onPause has cleared the fields.
        if (mUserProfile != null) {
            saveBlob();
        }
    }

    public BlobData getBlobData() {
        // Returns null once onDetach has cleared mCallbacks.
        return mCallbacks !=null ? mCallbacks.getBlobData() : null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attaching fails with a ClassCastException unless the activity implements Callbacks.
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }


    public interface Callbacks {
        public BlobData getBlobData();
    }

}
