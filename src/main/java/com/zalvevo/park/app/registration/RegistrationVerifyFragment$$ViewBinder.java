/*
 * Connects RegistrationVerifyFragment's view fields and click handlers to the views under a layout
 * source. bind looks up each view by resource id, casts it to the field's type, and attaches
 * debouncing click listeners that forward to verifyClicked, changeEmailButtonClicked and
 * resendCodeButtonClicked. unbind sets the eleven fields back to null but leaves the listeners on
 * the views. bind has to run before the fragment reads any of these fields, since they stay null
 * until it does.
 */
package com.zalvevo.park.app.registration;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvevo.park.R;

public class RegistrationVerifyFragment$$ViewBinder<T extends RegistrationVerifyFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * finder resolves ids against source, the inflated root passed in by ButterKnife.bind. The
   * quoted description names the field or method, so a failed lookup or cast can report which
   * binding it was.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_label, "field 'mHeaderLabel'");
    target.mHeaderLabel = finder.castView(view, R.id.header_label, "field 'mHeaderLabel'");
    view = finder.findRequiredView(source, R.id.email_label, "field 'mEmailLabel'");
    target.mEmailLabel = finder.castView(view, R.id.email_label, "field 'mEmailLabel'");
    view = finder.findRequiredView(source, R.id.error_label, "field 'mErrorLabel'");
    target.mErrorLabel = finder.castView(view, R.id.error_label, "field 'mErrorLabel'");
    // This one lookup serves both the mActionButton field and its click handler, so its
    // description names both.
    view = finder.findRequiredView(source, R.id.action_button, "field 'mActionButton' and method 'verifyClicked'");
    target.mActionButton = finder.castView(view, R.id.action_button, "field 'mActionButton'");
    // The debouncing listener drops a click that arrives while an earlier click is still being
    // handled, so a fast double tap reaches verifyClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // castParam turns the clicked View into the Button that verifyClicked takes as its
        // parameter.
        target.verifyClicked(
          finder.<Button>castParam(p0, "doClick", 0, "verifyClicked", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.input6, "field 'sixInputView'");
    // sixInputView is declared as a plain View, so it is assigned without a cast.
    target.sixInputView = view;
    view = finder.findRequiredView(source, R.id.inputtext1, "field 'textOne'");
    target.textOne = finder.castView(view, R.id.inputtext1, "field 'textOne'");
    view = finder.findRequiredView(source, R.id.inputtext2, "field 'textTwo'");
    target.textTwo = finder.castView(view, R.id.inputtext2, "field 'textTwo'");
    view = finder.findRequiredView(source, R.id.inputtext3, "field 'textThree'");
    target.textThree = finder.castView(view, R.id.inputtext3, "field 'textThree'");
    view = finder.findRequiredView(source, R.id.inputtext4, "field 'textFour'");
    target.textFour = finder.castView(view, R.id.inputtext4, "field 'textFour'");
    view = finder.findRequiredView(source, R.id.inputtext5, "field 'textFive'");
    target.textFive = finder.castView(view, R.id.inputtext5, "field 'textFive'");
    view = finder.findRequiredView(source, R.id.inputtext6, "field 'textSix'");
    target.textSix = finder.castView(view, R.id.inputtext6, "field 'textSix'");
    // The change-email and resend buttons have no fields in the fragment; they are only looked up
    // so that a listener can be attached.
    view = finder.findRequiredView(source, R.id.change_email_button, "method 'changeEmailButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.changeEmailButtonClicked(
          finder.<Button>castParam(p0, "doClick", 0, "changeEmailButtonClicked", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.resend_code_button, "method 'resendCodeButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.resendCodeButtonClicked(
          finder.<Button>castParam(p0, "doClick", 0, "resendCodeButtonClicked", 0)
        );
      }
    });
  }

  /**
   * Only fields are cleared here; the click listeners stay on the views and still hold a reference
   * to target.
   */
  @Override public void unbind(T target) {
    target.mHeaderLabel = null;
    target.mEmailLabel = null;
    target.mErrorLabel = null;
    target.mActionButton = null;
    target.sixInputView = null;
    target.textOne = null;
    target.textTwo = null;
    target.textThree = null;
    target.textFour = null;
    target.textFive = null;
    target.textSix = null;
  }
}
