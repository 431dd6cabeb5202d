/*
 * Binds a SettingsFragment's four profile text fields and its log-out button, following the
 * ButterKnife view-binder contract. bind looks up each view by id in the source and stores it in
 * the target's package-visible field, and unbind clears those fields again.
 */
package com.zalvevo.park.app;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvevo.park.R;

public class SettingsFragment$$ViewBinder<T extends SettingsFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is absent, so a layout
        // lacking any of these views cannot be bound.
        view = finder.findRequiredView(source, R.id.first_name_edittext, "field 'mFirstNameEditText'");
        target.mFirstNameEditText = finder.castView(view, R.id.first_name_edittext, "field 'mFirstNameEditText'");
        view = finder.findRequiredView(source, R.id.last_name_edittext, "field 'mLastNameEditText'");
        target.mLastNameEditText = finder.castView(view, R.id.last_name_edittext, "field 'mLastNameEditText'");
        view = finder.findRequiredView(source, R.id.email_edittext, "field 'mEmailEditText'");
        target.mEmailEditText = finder.castView(view, R.id.email_edittext, "field 'mEmailEditText'");
        view = finder.findRequiredView(source, R.id.phone_edittext, "field 'mPhoneNumberEditText'");
        target.mPhoneNumberEditText = finder.castView(view, R.id.phone_edittext, "field 'mPhoneNumberEditText'");
        view = finder.findRequiredView(source, R.id.log_out_button, "method 'logoutButtonClicked'");
        // The debouncing listener wraps the click, and the fragment's handler receives the clicked
        // view cast to Button.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View p0
            ) {
                target.logoutButtonClicked(
                    finder.<Button>castParam(p0, "doClick", 0, "logoutButtonClicked", 0)
                );
            }
        });
    }

    /**
     * Only the four field references are cleared; the click listener set in bind stays on the
     * button.
     */
    @Override public void unbind(T target) {
        target.mFirstNameEditText = null;
        target.mLastNameEditText = null;
        target.mEmailEditText = null;
        target.mPhoneNumberEditText = null;
    }
}
