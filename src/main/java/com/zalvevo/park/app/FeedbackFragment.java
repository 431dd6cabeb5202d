/*
 * Keeps a single feedback draft and sends finished feedback. Each start opens the default Realm
 * and refills the radio group and text box from the stored record with id 1. Each stop saves the
 * current choice and text back to that record, unless a submission began, and then closes the
 * Realm. Submitting checks that a type is chosen and text entered, appends device details and
 * posts a FeedbackRequest on the shared Otto bus.
 */
package com.zalvevo.park.app;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvevo.park.R;
import com.zalvevo.park.api.http.bus.BusProvider;
import com.zalvevo.park.api.http.models.Feedback;
import com.zalvevo.park.api.http.models.request.FeedbackRequest;
import com.squareup.otto.Bus;

import io.realm.Realm;

public class FeedbackFragment extends Fragment
{
    public static final String TAG = "FeedbackFragment";
    @Bind(R.id.feedback_radiogroup)
    RadioGroup feedbackRadioGroup;
    @Bind(R.id.detail_edittext)
    EditText detailEditText;

    /**
     * Shared bus instance, registered only between onStart and onStop.
     */
    Bus mBus = BusProvider.getInstance();
    Realm mRealm;
    /**
     * Draft record loaded in populateUI; it stays null until one exists, and persistData then
     * creates it.
     */
    Feedback feedback;
    /**
     * Set once a request is posted, so the stop that follows leaves the saved draft untouched.
     */
    boolean isSubmitting = false;

    public FeedbackFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        // Inflate the fragment view
        View v = inflater.inflate(R.layout.fragment_feedback, container, false);

        //  setup the view bindings and click events for the fragment
        ButterKnife.bind(this, v);

        // Needed so onPrepareOptionsMenu runs for this fragment and can hide the host's actions.
        setHasOptionsMenu(true);

        //  show the app version
        TextView info = (TextView) v.findViewById(R.id.app_version_text);
        info.setText("1.12(77)");

        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        MenuItem logItem = menu.findItem(R.id.action_log);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem favoriteItem = menu.findItem(R.id.action_favorites);
        MenuItem feedbackItem = menu.findItem(R.id.action_feedback);

        // The menu must hold all four items, because findItem gives null for a missing one.
        logItem.setVisible(false);
        searchItem.setVisible(false);
        favoriteItem.setVisible(false);
        feedbackItem.setVisible(false);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        mBus.register(this);
        // Opened before populateUI, which queries it, and closed again in onStop.
        mRealm = Realm.getDefaultInstance();
        populateUI();
    }


    private void populateUI()
    {
        // Always record id 1, so at most one draft exists.
        feedback = mRealm.where(Feedback.class).equalTo("id", 1).findFirst();

        if (feedback != null)
        {
            switch (feedback.getFeedbackType())
            {
                case "Bug":
                    feedbackRadioGroup.check(R.id.bug);
                    break;
                case "Suggestion":
                    feedbackRadioGroup.check(R.id.suggestion);
                    break;
                case "Comment":
                    feedbackRadioGroup.check(R.id.comment);
                    break;
                // An unmatched type leaves the previous check in place, and the detail text below
                // is still restored.
                default:
                    Log.e(TAG, "Unknown feedback type");
                    break;
            }
            detailEditText.setText(feedback.getDetails());
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        mBus.unregister(this);
        // Runs before close because the transaction needs the Realm to be open.
        persistData();
        mRealm.close();
    }

    private void persistData()
    {
        if (!isSubmitting)
        {
            mRealm.beginTransaction();
            // On the first save there is no stored draft yet, so one is created inside the
            // transaction with the fixed id.
            if (feedback == null)
            {
                feedback = mRealm.createObject(Feedback.class);
                feedback.setId(1);
            }
            // Gives an empty string when no button is checked.
            feedback.setFeedbackType(getFeedbackType());
            feedback.setDetails(detailEditText.getText().toString());
            mRealm.copyToRealmOrUpdate(feedback);
            mRealm.commitTransaction();
        }
    }

    private boolean isFeedbackValid()
    {
        boolean valid = false;

        // RadioGroup reports -1 when no button is checked; text made only of whitespace still
        // counts as filled in.
        if (feedbackRadioGroup.getCheckedRadioButtonId() != -1 && !(detailEditText.getText().toString().isEmpty()))
        {
            valid = true;
        }
        else
        {
            Toast.makeText(getActivity(), "All fields are required", Toast.LENGTH_SHORT).show();
        }

        return valid;
    }

    /**
     * Maps the checked radio button to the type name that is stored and sent, the reverse of the
     * switch in populateUI.
     */
    private String getFeedbackType()
    {
        String feedbackType;

        switch (feedbackRadioGroup.getCheckedRadioButtonId())
        {
            case R.id.bug:
                feedbackType = "Bug";
                break;
            case R.id.suggestion:
                feedbackType = "Suggestion";
                break;
            case R.id.comment:
                feedbackType = "Comment";
                break;
            default:
                feedbackType = "";
                Log.e(TAG, "Unknown feedback type");
        }

        return feedbackType;
    }

    @OnClick(R.id.submit_button)
    public void submitClicked(Button view)
    {
        if (isFeedbackValid())
        {
            isSubmitting = true;
            String feedbackType = getFeedbackType();
            // For details "Map is slow", the posted text is that line, a blank line, then Device,
            // Manufacturer, Model, Codename, SDK INT and App Version, each on its own line.
            String detailText = detailEditText.getText().toString();

            //  Append device and app details to the feedback text
            detailText = detailText.concat("\n\n" + "Device: " + Build.DEVICE);
            detailText = detailText.concat("\n" + "Manufacturer: " + Build.MANUFACTURER);
            detailText = detailText.concat("\n" + "Model: " + Build.MODEL);
            detailText = detailText.concat("\n" + "Codename: " + Build.VERSION.CODENAME);
            detailText = detailText.concat("\n" + "SDK INT: " + Build.VERSION.SDK_INT);
            detailText = detailText.concat("\n" + "App Version: " + "1.12(77)");

            mBus.post(new FeedbackRequest(feedbackType, detailText));
            // Disabling the button blocks a second request while this one is handled.
            view.setEnabled(false);
        }
    }
}
