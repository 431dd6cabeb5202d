package com.zalvevo.park.app;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvevo.park.R;
import com.zalvevo.park.api.http.models.FavoriteCluster;

import io.realm.Realm;
import io.realm.RealmResults;

public class FavoriteDialogFragment extends DialogFragment {

  public static final String TAG = "FavoriteDialogFragment";
  @Bind(R.id.favorites_recyclerview)
  RecyclerView favoritesRecyclerView;
  @Bind(R.id.favorite_footer)
  View favoriteFooter;
  FavoriteRecyclerAdapter adapter;
  private Realm mRealm;

  static FavoriteDialogFragment newInstance() {
    FavoriteDialogFragment f = new FavoriteDialogFragment();

    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.favorite_dialog_fragment, container, false);
    ButterKnife.bind(this, v);

    // The window is changed only when a dialog exists; a fragment embedded without a dialog would
    // fail here.
    getDialog().getWindow().setDimAmount(0.3f);
    getDialog().getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
    getDialog().setCanceledOnTouchOutside(true);

    // onDestroyView nulls mRealm, so a rebuilt view needs a fresh instance.
    if (null == mRealm) {
      mRealm = Realm.getDefaultInstance();
    }

    // Results are ordered by clusterId.
    RealmResults<FavoriteCluster> clusterModels = mRealm.where(FavoriteCluster.class).findAllSorted("clusterId");

    // subList hands the adapter a view over live Realm results, which stay usable until
    // onDestroyView closes this instance.
    adapter = new FavoriteRecyclerAdapter(getActivity(), clusterModels.subList(0, clusterModels.size()),
        new FavoriteRecyclerAdapter.OnFavoriteClickListener() {
          @Override
          public void onDismissDialog() {
            getDialog().dismiss();
          }
        });

    RecyclerView.LayoutManager layoutManager =
        new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
    favoritesRecyclerView.setLayoutManager(layoutManager);
    favoritesRecyclerView.setAdapter(adapter);

    // The footer is shown only when there are no favorites.
    if (clusterModels.size() == 0) {
      favoriteFooter.setVisibility(View.VISIBLE);
    } else {
      favoriteFooter.setVisibility(View.GONE);
    }
    return v;
  }

  @Override
  public int getTheme() {
    return R.style.DialogTheme;
  }

  @Override
  public void onStart() {
    super.onStart();

    // The instance opened for the view stays open until onDestroyView, through stops and starts.
    if (null == mRealm) {
      mRealm = Realm.getDefaultInstance();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Closed with the view, whose adapter holds its results.
    mRealm.close();
    mRealm = null;
  }
}
