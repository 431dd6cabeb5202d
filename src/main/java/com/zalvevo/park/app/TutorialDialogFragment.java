/*
 * Opens a Realm in onStart and closes it in onStop, reading the first stored UserProfile in
 * between. The pager's button callback uses both to persist the finished flag and then dismisses
 * the dialog. onCreateView builds the pager with a TutorialAdapter and links a CircleIndicator to
 * it, while onResume sizes the window.
 */
package com.zalvevo.park.app;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.zalvevo.park.R;
import com.zalvevo.park.api.http.models.UserProfile;

import io.realm.Realm;

import me.relex.circleindicator.CircleIndicator;

/**
 * Shows the tutorial pages in a dialog; the last page's button marks the tutorial as finished.
 */
public class TutorialDialogFragment extends DialogFragment {

    public static final String TAG = "TutorialDialogFragment";

    private UserProfile userProfile;
    private Realm mRealm;
    static TutorialDialogFragment newInstance() {
        TutorialDialogFragment f = new TutorialDialogFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tutorial_dialog_fragment, container, false);
        ButterKnife.bind(this, v);
        // The window is centered with a half-strength dim behind it, and tapping outside does not
        // close it.
        getDialog().getWindow().setDimAmount(0.5f);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().setCanceledOnTouchOutside(false);

        ViewPager pager = (ViewPager) v.findViewById(R.id.pager);

        pager.setAdapter(buildAdapter());

        CircleIndicator indicator = (CircleIndicator) v.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Point point = new Point();
        Display display = getDialog().getWindow().getWindowManager().getDefaultDisplay();
        display.getSize(point);
        // Full width and half the display height, for example 960 px on a display 1920 px tall;
        // done in onResume so it applies each time the dialog comes to the foreground.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                point.y / 2);
    }

    private PagerAdapter buildAdapter() {
        return new TutorialAdapter(getActivity(), new TutorialAdapter.OnTutorialActionClickListener() {

            @Override
            public void onDismissDialog() {
                // Changing the profile and writing it must happen inside one transaction;
                // copyToRealmOrUpdate replaces a stored record with the same primary key.
                mRealm.beginTransaction();
                userProfile.setTutorialFinished(true);
                mRealm.copyToRealmOrUpdate(userProfile);
                mRealm.commitTransaction();
                getDialog().dismiss();
            }
        });
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Wraps the activity context with TutorialTheme and passes the fragment's theme as the
        // dialog theme.
        return new Dialog(new ContextThemeWrapper(getActivity(), R.style.TutorialTheme), getTheme());
    }


    @Override
    public void onStart() {
        super.onStart();
        // Each onStart opens a fresh Realm instance that onStop closes, so the dismiss callback
        // relies on running while the fragment is started.
        mRealm = Realm.getDefaultInstance();
        userProfile = mRealm.where(UserProfile.class).findFirst();

    }

    @Override
    public void onStop() {
        super.onStop();
        mRealm.close();
    }
}
