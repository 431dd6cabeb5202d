/*
 * Runs the screen where a six-digit registration verification code is typed into six one-character
 * boxes, and exchanges verify and resend messages over the shared Otto bus. Each box's text
 * watcher moves focus forward once it holds one character. At the box with no forward neighbour it
 * checks the joined code and posts a VerifyRequest. Key listeners step back on backspace. Replies
 * arrive in the @Subscribe methods, which finish the activity or switch into an error state
 * through showErrorMessage. In that state the action button calls resetUI instead of submitting,
 * and replies are received only between onStart and onStop.
 */
package com.zalvevo.park.app.registration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvevo.park.OttoPilotApplication;
import com.zalvevo.park.R;
import com.zalvevo.park.api.http.bus.BusProvider;
import com.zalvevo.park.api.http.models.request.ReVerifyRequest;
import com.zalvevo.park.api.http.models.request.VerifyRequest;
import com.zalvevo.park.api.http.models.response.ReVerifyResponse;
import com.zalvevo.park.api.http.models.response.VerifyResponse;
import com.zalvevo.park.ui.views.ZanyEditText;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class RegistrationVerifyFragment extends Fragment {

    /**
     * Taken from BusProvider in the constructor; the same instance is used to post requests and to
     * register for replies.
     */
    private Bus mBus;

    @Bind(R.id.inputtext1)       ZanyEditText textOne;
    @Bind(R.id.inputtext2)       ZanyEditText textTwo;
    @Bind(R.id.inputtext3)       ZanyEditText textThree;
    @Bind(R.id.inputtext4)       ZanyEditText textFour;
    @Bind(R.id.inputtext5)       ZanyEditText textFive;
    @Bind(R.id.inputtext6)       ZanyEditText textSix;

    @Bind(R.id.header_label)
    TextView mHeaderLabel;
    @Bind(R.id.email_label)
    TextView mEmailLabel;
    @Bind(R.id.error_label)
    TextView mErrorLabel;

    @Bind(R.id.action_button)
    Button mActionButton;

    @Bind(R.id.input6) View sixInputView;

    /**
     * Chooses what the action button does: true means the next press calls resetUI, false means it
     * submits. Only showErrorMessage sets it and only resetUI clears it.
     */
    boolean isShowingError;

    public static final String TAG = "VerifyFragment";

    public RegistrationVerifyFragment() {
        mBus = BusProvider.getInstance();
    }

    @OnClick(R.id.action_button)
    public void verifyClicked(Button b) {
        if (isShowingError) {
            resetUI();
        } else {
            processVerificationRequest();
        }
    }

    @OnClick(R.id.change_email_button)
    public void changeEmailButtonClicked(Button b) {
        // Pops the back stack at once, returning to the previous entry; the stored email is left
        // as it is.
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    @OnClick(R.id.resend_code_button)
    public void resendCodeButtonClicked(Button b) {
        // The reply is delivered to onReVerifyResponse only while the fragment is registered,
        // between onStart and onStop.
        mBus.post(new ReVerifyRequest());
    }

    @Subscribe
    public void onReVerifyResponse(ReVerifyResponse response) {
        mActionButton.setEnabled(true);
        if (response.getThrowable() != null) {
            // getString needs an attached fragment, so the error is shown only when isAdded() is
            // true.
            if (isAdded()) showErrorMessage(getString(R.string.oops), getString(R.string.error_api_generic));
            return;
        }

        // The "sent" notice is shown through showErrorMessage, so it also hides the boxes and the
        // next button press resets the screen. Any other type id changes nothing except the button
        // state.
        switch (response.getTypeID()) {
            // Type id reported when the verification code was sent again
            case "5bb3a130-0d9f-4a1a-9afa-dff7b50b1657":
                showErrorMessage(getString(R.string.sent), getString(R.string.resent_verification_comm));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_registration_verify, container, false);
        // Must come before any bound field is touched below, since the fields are null until bind
        // runs.
        ButterKnife.bind(this, v);
        // When no email is stored, the label keeps whatever text the layout gives it.
        if (OttoPilotApplication.getStoredEmailAddress(getActivity()) != null) {
            mEmailLabel.setText(
                    OttoPilotApplication.getStoredEmailAddress(getActivity()));
        }

        // Each box gets its own listener instance that holds that box, so a key or text event is
        // always handled relative to the box it came from.
        textOne.setOnKeyListener(new CustomKeyListener(textOne));
        textTwo.setOnKeyListener(new CustomKeyListener(textTwo));
        textThree.setOnKeyListener(new CustomKeyListener(textThree));
        textFour.setOnKeyListener(new CustomKeyListener(textFour));
        textFive.setOnKeyListener(new CustomKeyListener(textFive));
        textSix.setOnKeyListener(new CustomKeyListener(textSix));

        textOne.addTextChangedListener(new CustomTextWatcher(textOne));
        textTwo.addTextChangedListener(new CustomTextWatcher(textTwo));
        textThree.addTextChangedListener(new CustomTextWatcher(textThree));
        textFour.addTextChangedListener(new CustomTextWatcher(textFour));
        textFive.addTextChangedListener(new CustomTextWatcher(textFive));
        textSix.addTextChangedListener(new CustomTextWatcher(textSix));

        return v;
    }

    private class CustomTextWatcher implements TextWatcher {

        private ZanyEditText mEditText;

        /**
         * A box counts as filled at exactly one character.
         */
        private int MAX_CHAR = 1;
        private int PASSCODE_LENGTH = 6;

        public CustomTextWatcher(ZanyEditText editText) {
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Typing "4" into an empty box gives length 1 and moves focus on. Clearing a box gives
            // length 0, and pasting two characters gives length 2; neither moves focus.
            if (s.length() == MAX_CHAR) {
                requestNextFocus(mEditText);
            }
        }
    }

    // Backspace in an empty box clears the previous digit and moves focus back to it
    private class CustomKeyListener implements View.OnKeyListener {

        private ZanyEditText mEditText;

        public CustomKeyListener(ZanyEditText editText){
            mEditText = editText;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returning false below lets the field still handle the delete itself. This listener
            // only empties the previous box and focuses it, when this box has no digit to delete.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL && mEditText.length() == 0){
                requestPreviousFocus(mEditText);
            }
            return false;
        }
    }

    /**
     * The previous box is the view whose id the layout gives as this box's nextFocusLeft, looked
     * up in the whole activity. If no id is set, the lookup yields null and only a log line is
     * written.
     */
    private void requestPreviousFocus(ZanyEditText editText) {
        ZanyEditText prevEditText = (ZanyEditText) this.getActivity().findViewById(editText.getNextFocusLeftId());
        if (prevEditText != null){
            // Clearing before focusing means one backspace in an empty box deletes the previous
            // digit.
            prevEditText.setText("");
            prevEditText.requestFocus();
        } else {
            Log.d("BACKSPACE", "PREVIOUS IS NULL");
        }
    }

    /**
     * The order of the boxes comes from the layout's nextFocusForward ids, not from the field
     * names. Reaching a box with no forward view is what triggers validation.
     */
    private void requestNextFocus(ZanyEditText editText) {
        ZanyEditText nextEditText = (ZanyEditText) this.getActivity().findViewById(editText.getNextFocusForwardId());
        if (nextEditText != null){
            nextEditText.requestFocus();
        } else {
            validateCode();
        }
    }

    private String getPasswordText() {
        // Joins the boxes in order one to six. Empty boxes add nothing, so digits in boxes 1, 2,
        // 4, 5 and 6 give a five-character string.
        String passCode = textOne.getText().toString() +
                textTwo.getText().toString() +
                textThree.getText().toString() +
                textFour.getText().toString() +
                textFive.getText().toString() +
                textSix.getText().toString();
        return passCode;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means a reply arriving while the fragment
        // is stopped is not delivered to it.
        mBus.register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        mBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the host activity is an AppCompatActivity; the action bar is shown only if it
        // has one.
        if (((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        }
    }

    private void validateCode() {
        String verificationCode = getPasswordText();
        // If boxes one to five are filled and the sixth is typed, the six characters are
        // submitted. If box three is empty, the string has five characters and nothing is posted.
        if (!verificationCode.isEmpty() && verificationCode.length() == 6) {
            processVerificationRequest();
        }
    }

    void processVerificationRequest(){
        // Hyphens are removed before sending, so "123-56" goes out as "12356". verifyClicked
        // reaches this method directly, without the length check in validateCode.
        String verificationCode = getPasswordText().replace("-", "");
        VerifyRequest verify = new VerifyRequest(verificationCode);
        mBus.post(verify);
    }

    @Subscribe
    public void onVerifyResponse(VerifyResponse response) {
        // The button is re-enabled before any check, so it ends up enabled whether the reply
        // succeeded or failed.
        mActionButton.setEnabled(true);
        if (response  == null || response.getThrowable() != null) {
            if (isAdded()) showErrorMessage(getString(R.string.oops), getString(R.string.error_verify_generic));
            return;
        }
        // Type id reported for a processed verification request
        if (response.getTypeID().equals("6c960f49-7607-48d0-8035-4597bf0dd55b")) {
            // On success the whole host activity is closed, not just this fragment; otherwise the
            // invalid-code message is shown.
            if (response.getSuccess()) {
                getActivity().finish();
            } else {
                showErrorMessage(getString(R.string.oops), getString(R.string.error_user_invalid_verification));
            }
        } else {
            showErrorMessage(getString(R.string.oops), getString(R.string.error_api_generic));
        }
    }

    public void showErrorMessage(String title, String message) {
        // Hides the code boxes, shows the message and relabels the button as OK. Setting
        // isShowingError makes the next button press reset the screen rather than submit.
        mErrorLabel.setVisibility(View.VISIBLE);
        mErrorLabel.setText(message);
        mActionButton.setEnabled(true);
        mActionButton.setText(getString(R.string.ok));
        sixInputView.setVisibility(View.GONE);

        isShowingError = true;
    }

    public void resetUI() {
        mErrorLabel.setVisibility(View.GONE);
        mErrorLabel.setText("");
        // Focus is placed on box one before the other boxes are cleared. Each cleared box reaches
        // its watcher with length 0, which does not move focus, so box one keeps it.
        textOne.setText("");
        textOne.requestFocus();
        textTwo.setText("");
        textThree.setText("");
        textFour.setText("");
        textFive.setText("");
        textSix.setText("");
        sixInputView.setVisibility(View.VISIBLE);
        // The button is enabled again after a reset, as on a fresh screen, so a code finished by
        // correcting an earlier box can still be submitted.
        mActionButton.setEnabled(true);
        mActionButton.setText(getString(R.string.verify));

        isShowingError = false;
    }
}
