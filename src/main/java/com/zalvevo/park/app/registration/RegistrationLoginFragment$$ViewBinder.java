/*
 * Connects the login fragment's fields to the views of an inflated layout and wires up their click
 * handlers. bind looks up each view by id in the given source, stores it on the target, and
 * attaches debounced listeners that forward to the fragment's click methods. unbind later clears
 * every stored field, so bind must run before anything uses those fields.
 */
package com.zalvevo.park.app.registration;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvevo.park.R;

public class RegistrationLoginFragment$$ViewBinder<T extends RegistrationLoginFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, which fails with the quoted description when the id is
   * absent, so the layout must contain every id listed here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.circle_header_label, "field 'mCircleHeaderLabel'");
    target.mCircleHeaderLabel = finder.castView(view, R.id.circle_header_label, "field 'mCircleHeaderLabel'");
    view = finder.findRequiredView(source, R.id.error_label, "field 'mErrorLabel'");
    target.mErrorLabel = finder.castView(view, R.id.error_label, "field 'mErrorLabel'");
    view = finder.findRequiredView(source, R.id.email_edittext, "field 'mEmailEditText'");
    target.mEmailEditText = finder.castView(view, R.id.email_edittext, "field 'mEmailEditText'");
    view = finder.findRequiredView(source, R.id.action_button, "field 'mActionButton' and method 'loginClicked'");
    target.mActionButton = finder.castView(view, R.id.action_button, "field 'mActionButton'");
    // The debouncing listener drops a click that arrives before the previous click's handling has
    // been reset, so a quick double tap calls loginClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // castParam casts the clicked View to Button to match loginClicked's parameter; the
        // facebook and google handlers take a plain View and need no cast.
        target.loginClicked(
          finder.<Button>castParam(p0, "doClick", 0, "loginClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.facebook_login_button, "field 'mFacebookLoginButton' and method 'facebookLoginClicked'");
    target.mFacebookLoginButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.facebookLoginClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.google_login_button, "field 'mGoogleLoginButton' and method 'googleLoginClicked'");
    target.mGoogleLoginButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.googleLoginClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.oauth_section, "field 'oAuthSection'");
    target.oAuthSection = view;
    view = finder.findRequiredView(source, R.id.indeterminate_progress_bar_view, "field 'progressbar'");
    target.progressbar = view;
    // The terms label is bound only for its click and is never stored, which is why unbind has no
    // field for it.
    view = finder.findRequiredView(source, R.id.termsOfUse_TextView, "method 'termsOfUseClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.termsOfUseClicked(
          finder.<TextView>castParam(p0, "doClick", 0, "termsOfUseClicked", 0));
      }
    });
  }

  /**
   * Only the stored references are cleared; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.mCircleHeaderLabel = null;
    target.mErrorLabel = null;
    target.mEmailEditText = null;
    target.mActionButton = null;
    target.mFacebookLoginButton = null;
    target.mGoogleLoginButton = null;
    target.oAuthSection = null;
    target.progressbar = null;
  }
}
