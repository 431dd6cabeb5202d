/*
 * Shows FavoriteCluster items as rows with title, parent title, a stored icon and a toggle
 * mirroring isVoiceActivated. The adapter only reads its list; user actions leave as bus events, a
 * row tap calling the dismiss listener and then posting FavoriteSelectedEvent, a toggle flip
 * posting ToggleFavoriteEvent with the cluster ID. Holders are recycled, so bindFavorite resets
 * every view and the listener each time.
 */
package com.zalvevo.park.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalvevo.park.R;
import com.zalvevo.park.api.http.bus.BusProvider;
import com.zalvevo.park.api.http.event.FavoriteSelectedEvent;
import com.zalvevo.park.api.http.event.ToggleFavoriteEvent;
import com.zalvevo.park.api.http.models.FavoriteCluster;
import com.zalvevo.park.util.Utils;
import com.squareup.otto.Bus;

import java.util.List;

public class FavoriteRecyclerAdapter extends RecyclerView.Adapter<FavoriteRecyclerAdapter.ViewHolder> {
  private static final String TAG = "FavoriteRecyclerAdapter";
  /**
   * Handed to every holder on bind; its one method is called before the selection event is posted.
   */
  private final OnFavoriteClickListener listener;
  private Context context;
  /**
   * Kept by reference and read on every count and bind, so changes to the list show only after the
   * adapter is notified.
   */
  private List<FavoriteCluster> favoriteClusters;
  private Bus mBus = BusProvider.getInstance();

  public FavoriteRecyclerAdapter(Context c, List<FavoriteCluster> data, OnFavoriteClickListener listener) {
    context = c;
    favoriteClusters = data;
    this.listener = listener;
  }

  public interface OnFavoriteClickListener {
    void onDismissDialog();
  }

  @Override
  public FavoriteRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.favorite_list_item, parent, false);
    return new FavoriteRecyclerAdapter.ViewHolder(v);
  }

  @Override
  public void onBindViewHolder(FavoriteRecyclerAdapter.ViewHolder holder, int position) {
    FavoriteCluster cluster = favoriteClusters.get(position);
    holder.bindFavorite(cluster, context, listener);
  }

  @Override
  public int getItemCount() {
    return favoriteClusters.size();
  }

  class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public TextView titleView;
    public TextView subTitleView;
    public ToggleButton toggleButton;
    public ImageView imageView;
    private FavoriteCluster favoriteCluster;
    private OnFavoriteClickListener listener;

    public ViewHolder(View v) {
      super(v);
      titleView = (TextView) v.findViewById(R.id.title);
      subTitleView = (TextView) v.findViewById(R.id.subtitle);
      toggleButton = (ToggleButton) v.findViewById(R.id.toggle_button);
      imageView = (ImageView) v.findViewById(R.id.image);

      // The whole row is the click target for selecting a favorite; the toggle handles its own
      // taps.
      v.setClickable(true);
      v.setOnClickListener(this);
    }

    public void bindFavorite(FavoriteCluster cluster, Context c, OnFavoriteClickListener listener) {
      favoriteCluster = cluster;

      titleView.setText(favoriteCluster.getTitle());
      subTitleView.setText(favoriteCluster.getParentTitle());

      imageView.setImageBitmap(Utils.loadImageFromStorage(c, favoriteCluster.getMainClusterIconId(), 0.5f));
      this.listener = listener;

      // Detached while the stored state is restored, so rebinding a recycled holder posts no
      // toggle.
      toggleButton.setOnCheckedChangeListener(null);
      toggleButton.setChecked(favoriteCluster.isVoiceActivated());
      toggleButton.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
      // Dismissing first means the dialog is closing by the time subscribers see the selection.
      listener.onDismissDialog();
      mBus.post(new FavoriteSelectedEvent(favoriteCluster));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      updateFavoriteCluster();
    }

    private void updateFavoriteCluster() {
      // Only the cluster ID is sent, not isChecked, so subscribers must work out the new state
      // themselves.
      mBus.post(new ToggleFavoriteEvent(favoriteCluster.getClusterId()));
    }
  }
}
