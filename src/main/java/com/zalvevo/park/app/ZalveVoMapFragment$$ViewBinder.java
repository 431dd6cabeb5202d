/*
 * Wires the views of a ZalveVoMapFragment layout into the fragment's fields and routes taps on
 * five controls to its click methods. bind looks up each view by resource id through the
 * ButterKnife Finder and casts it to the field's type. It then installs DebouncingOnClickListener
 * instances that call back into the target. unbind clears the seven fields but leaves the
 * listeners on the views. bind must run after the layout is inflated, which onCreateView ensures
 * by calling ButterKnife.bind on the new view.
 */
package com.zalvevo.park.app;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvevo.park.R;

/**
 * Works for the fragment or any subtype. It assigns the fields directly, so those fields must not
 * be private on the fragment.
 */
public class ZalveVoMapFragment$$ViewBinder<T extends ZalveVoMapFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted description names the field in the error the Finder raises when the id is
        // missing from the layout or the view has the wrong type.
        view = finder.findRequiredView(source, R.id.websocket_indicator, "field 'websocketIndicator'");
        target.websocketIndicator = finder.castView(view, R.id.websocket_indicator, "field 'websocketIndicator'");
        view = finder.findRequiredView(source, R.id.coordinator_layout, "field 'coordinatorLayout'");
        target.coordinatorLayout = finder.castView(view, R.id.coordinator_layout, "field 'coordinatorLayout'");
        // bottomSheet and valetRecommendedContainer are declared as plain View, so the found view
        // is stored without a cast.
        target.bottomSheet = finder.findRequiredView(source, R.id.bottom_sheet, "field 'bottomSheet'");
        target.valetRecommendedContainer = finder.findRequiredView(source, R.id.valet_recommended_container, "field 'valetRecommendedContainer'");
        target.valetNameTextView = finder.castView(finder.findRequiredView(source, R.id.valet_name_text, "field 'valetNameTextView'"), R.id.valet_name_text, "field 'valetNameTextView'");
        // A single lookup serves both the locationButton field and the locationClicked handler, so
        // the description mentions both.
        view = finder.findRequiredView(source, R.id.location_button, "field 'locationButton' and method 'locationClicked'");
        target.locationButton = finder.castView(view, R.id.location_button, "field 'locationButton'");
        // The debouncing listener drops a second tap that arrives before the first one's handling
        // has been posted through, so a rapid double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                // castParam casts the clicked view to the handler's declared parameter type. The
                // method names and positions only feed its error message if the cast fails.
                target.locationClicked(
                        finder.<FloatingActionButton>castParam(p0, "doClick", 0, "locationClicked", 0)
                );
            }
        });
        target.filterRecyclerView = finder.castView(finder.findRequiredView(source, R.id.filter_recyclerview, "field 'filterRecyclerView'"), R.id.filter_recyclerview, "field 'filterRecyclerView'");
        // testButton is bound for its click only and has no field, so unbind has nothing to clear
        // for it.
        view = finder.findRequiredView(source, R.id.testButton, "method 'testClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.testClicked(
                        finder.<Button>castParam(p0, "doClick", 0, "testClicked", 0)
                );
            }
        });
        view = finder.findRequiredView(source, R.id.dismiss_button, "method 'dismissClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.dismissClicked(
                        finder.<Button>castParam(p0, "doClick", 0, "dismissClicked", 0)
                );
            }
        });
        view = finder.findRequiredView(source, R.id.go_to_button, "method 'goToClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                // goToClicked takes a plain View, so the clicked view is passed on without a cast.
                target.goToClicked(
                    p0
                );
            }
        });
        view = finder.findRequiredView(source, R.id.bottom_sheet_button, "method 'bottomSheetButtonClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.bottomSheetButtonClicked(
                        finder.<ImageButton>castParam(p0, "doClick", 0, "bottomSheetButtonClicked", 0)
                );
            }
        });
    }

    /**
     * Dropping the references lets the views be collected once the layout is gone. The click
     * listeners set in bind stay on the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.websocketIndicator = null;
        target.coordinatorLayout = null;
        target.bottomSheet = null;
        target.valetRecommendedContainer = null;
        target.valetNameTextView = null;
        target.locationButton = null;
        target.filterRecyclerView = null;
    }
}
