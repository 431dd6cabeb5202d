/*
 * Wires the feedback screen's widgets to its fields. bind finds the radio group and detail text
 * box in the inflated view, stores them on the fragment, and sends taps on the submit button to
 * submitClicked. unbind clears the two fields once the view is gone.
 */
package com.zalvevo.park.app;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvevo.park.R;

public class FeedbackFragment$$ViewBinder<T extends FeedbackFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.feedback_radiogroup, "field 'feedbackRadioGroup'");
    target.feedbackRadioGroup = finder.castView(view, R.id.feedback_radiogroup, "field 'feedbackRadioGroup'");
    view = finder.findRequiredView(source, R.id.detail_edittext, "field 'detailEditText'");
    target.detailEditText = finder.castView(view, R.id.detail_edittext, "field 'detailEditText'");
    view = finder.findRequiredView(source, R.id.submit_button, "method 'submitClicked'");
    // The debouncing listener drops a tap that comes right after another, so one press reaches
    // submitClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submitClicked(finder.<Button>castParam(p0, "doClick", 0, "submitClicked", 0));
      }
    });
  }

  @Override public void unbind(T target) {
    target.feedbackRadioGroup = null;
    target.detailEditText = null;
  }
}
