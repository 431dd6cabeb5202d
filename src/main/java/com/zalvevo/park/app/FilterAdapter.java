/*
 * Shows parking spot types as rows whose layout depends on the mode string, and reports each
 * selection change to one listener. onBindViewHolder hands the SpotType at that position to its
 * ViewHolder, which sets the name, color and toggle icon and restores the checked state. Taps on
 * the row, or in horizontal mode on the SmoothCheckBox, flip the toggle and call onSpotTypeClick
 * with that SpotType. The holder never changes the SpotType itself.
 */
package com.zalvevo.park.app;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalvevo.park.R;
import com.zalvevo.park.api.http.models.SpotType;
import com.zalvevo.park.ui.views.SmoothCheckBox;

import java.util.ArrayList;

/**
 * Adapter to display filters in a RecyclerView
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder>
{
    private static final String TAG = "FilterAdapter";
    public static final String HORIZONTAL_MODE = "horizontal";
    public static final String VERTICAL_MODE = "vertical";
    /**
     * Kept by reference, not copied, so the adapter sees later changes to the caller's list once
     * it is notified.
     */
    private ArrayList<SpotType> spotTypes;
    private final OnSpotTypeClickListener listener;
    private Context context;
    private String mode;

    /**
     * Filter icon IDs, matched against each spot type's attributes to pick a toggle drawable.
     */
    private static final String VALET_FILTER_ICON = "e0b44ce9-fcd5-4770-8861-d846c1a54120";
    private static final String VANPOOL_FILTER_ICON = "1591a572-4a76-454f-8c0d-8e2a3470ef4f";
    private static final String EXPECTANT_MOTHER_FILTER_ICON = "3ba207f3-64ba-4e61-bc99-6876f7dd861c";
    private static final String EV_FILTER_ICON = "0f36f807-d580-4d23-861b-47702468d082";
    private static final String ADA_FILTER_ICON = "aac7b01c-0dc7-4682-b86c-b89a7b11d03d";

    // Provide a suitable constructor (depends on the kind of dataset)
    public FilterAdapter(Context context, ArrayList<SpotType> myDataset, String mode, OnSpotTypeClickListener listener)
    {
        this.context = context;
        spotTypes = myDataset;
        this.listener = listener;
        this.mode = mode;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType)
    {
        int resource = R.layout.vertical_spot_type_list_item;
        // Any mode other than HORIZONTAL_MODE, including an unknown one, gets the vertical layout;
        // mode must not be null.
        if (mode.equals(HORIZONTAL_MODE))
        {
            resource = R.layout.horizontal_spot_type_list_item;
        }
        View v = LayoutInflater.from(parent.getContext())
                .inflate(resource, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        // The layout manager supplies position, and it stays below getItemCount.
        SpotType spotType = spotTypes.get(position);
        holder.bindSpotType(spotType, context, listener, mode);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount()
    {
        return spotTypes.size();
    }

    public interface OnSpotTypeClickListener
    {
        void onSpotTypeClick(SpotType spotType);
    }

    /**
     * One row. It holds the bound SpotType, listener and mode so that click callbacks, which
     * receive only the view, can report the right item.
     */
    static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
            SmoothCheckBox.OnCheckedChangeListener
    {
        public TextView textView;
        public SmoothCheckBox smoothCheckbox;
        public ToggleButton toggleButton;
        private SpotType spotType;
        private OnSpotTypeClickListener listener;
        private String mode;

        public ViewHolder(View v)
        {
            super(v);
            textView = (TextView) v.findViewById(R.id.text);
            smoothCheckbox = (SmoothCheckBox) v.findViewById(R.id.checkbox);
            toggleButton = (ToggleButton) v.findViewById(R.id.icon);
            // The whole row is clickable, not just the toggle or the checkbox.
            v.setOnClickListener(this);
        }

        public void bindSpotType(SpotType spotType, Context context, OnSpotTypeClickListener listener, String mode)
        {
            this.spotType = spotType;
            this.mode = mode;
            textView.setText(spotType.getAttributes().getDisplayName());
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as an empty one.
            textView.setTextColor(Color.parseColor(spotType.getAttributes().getColor()));
            switch (spotType.getAttributes().getFilterIconID())
            {
                case EV_FILTER_ICON:
                    toggleButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.electric_vehicle_toggle));
                    break;
                case VALET_FILTER_ICON:
                    toggleButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.valet_toggle));
                    break;
                case VANPOOL_FILTER_ICON:
                    toggleButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.vanpool_toggle));
                    break;
                case EXPECTANT_MOTHER_FILTER_ICON:
                    toggleButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.expectant_mother_toggle));
                    break;
                case ADA_FILTER_ICON:
                    toggleButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ada_toggle));
                    break;
                // Unknown IDs only log, and the toggle keeps whatever background the recycled view
                // already had.
                default:
                    Log.e(TAG, "Unknown Spot Type Filter Icon ID");
                    break;
            }

            // Both controls show the stored state here; neither has been flipped yet.
            toggleButton.setChecked(spotType.isChecked());
            if (mode.equals(HORIZONTAL_MODE))
            {
                // Detached while the stored state is restored, so a recycled view reports no
                // click.
                smoothCheckbox.setOnCheckedChangeListener(null);
                smoothCheckbox.setChecked(spotType.isChecked());
                smoothCheckbox.setOnCheckedChangeListener(this);
            }
            else
            {
                // Vertical rows never show the checkbox, so only the toggle reflects the state.
                smoothCheckbox.setVisibility(View.GONE);
            }
            // Stored so that later taps reach the listener the adapter was built with.
            this.listener = listener;
        }

        @Override
        public void onClick(View v)
        {
            // Reads the SpotType's own flag rather than the toggle, so the flip starts from the
            // stored state.
            updateSpotType(spotType.isChecked());
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            updateSpotType(isChecked);
        }

        /**
         * Shows isChecked inverted. For example, a row whose SpotType reports false gets its
         * toggle and checkbox set to true, and then the listener is called once.
         */
        private void updateSpotType(boolean isChecked)
        {
            toggleButton.setChecked(!isChecked);
            if (mode.equals(HORIZONTAL_MODE))
            {
                // Detaching keeps the animated change from firing onCheckedChanged below and
                // calling the listener a second time.
                smoothCheckbox.setOnCheckedChangeListener(null);
                smoothCheckbox.setChecked(!isChecked, true);
                smoothCheckbox.setOnCheckedChangeListener(this);
            }
            listener.onSpotTypeClick(spotType);
        }

        /**
         * A direct tap on the checkbox already carries the new state, so the toggle copies it as
         * is instead of inverting it.
         */
        @Override
        public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked)
        {
            toggleButton.setChecked(isChecked);
            listener.onSpotTypeClick(spotType);
        }
    }
}
