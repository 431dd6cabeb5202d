/*
 * Supplies the tutorial pager with two pages, inflating one layout per position and filling its
 * title, description and icon from resources. Each page is the inflated view itself, so
 * instantiateItem adds it to the container and returns it, isViewFromObject compares by identity
 * and destroyItem removes it. Every page's action button reports clicks to this adapter, which
 * forwards them to the listener given at construction.
 */
package com.zalvevo.park.app;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevo.park.R;

public class TutorialAdapter extends PagerAdapter implements View.OnClickListener {

    public interface OnTutorialActionClickListener {
        void onDismissDialog();
    }

    Context context = null;
    private final OnTutorialActionClickListener listener;

    public TutorialAdapter(Context ctxt, OnTutorialActionClickListener listener) {
        this.context = ctxt;
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.tutorial_fragment, container, false);
        TextView titleTextView = (TextView) layout.findViewById(R.id.title_label);
        TextView descriptionTextView = (TextView) layout.findViewById(R.id.description_label);
        ImageView iconImageView = (ImageView) layout.findViewById(R.id.icon_image_view);
        Button actionButton = (Button) layout.findViewById(R.id.action_button);
        actionButton.setOnClickListener(this);
        // Position 0 hides its action button with INVISIBLE, which keeps its space in the layout,
        // and position 1 shows it, so only the second page offers the dismiss action. Any other
        // position would keep the layout's own texts, but getCount limits positions to 0 and 1.
        switch (position) {
            case 0:
                titleTextView.setText(context.getResources().getString(R.string.favorites));
                descriptionTextView.setText(context.getResources().getString(R.string.tutorial_favorites));
                iconImageView.setImageDrawable(container.getResources().getDrawable(R.drawable.favorites));
                actionButton.setVisibility(View.INVISIBLE);
                break;
            case 1:
                titleTextView.setText(context.getResources().getString(R.string.voice_guidance));
                descriptionTextView.setText(context.getResources().getString(R.string.tutorial_voice_guidance));
                iconImageView.setImageDrawable(container.getResources().getDrawable(R.drawable.voice));
                actionButton.setVisibility(View.VISIBLE);
                break;
        }
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // This count must match the cases handled in instantiateItem's switch.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public void onClick(View view) {
        listener.onDismissDialog();
    }
}
