/*
 * Wires FavoriteDialogFragment's views: bind finds favorites_recyclerview and favorite_footer in
 * source and assigns them to the target's fields, casting the first to its field type; unbind
 * nulls both. Each description string names the field when a required view is missing.
 */
package com.zalvevo.park.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.zalvevo.park.R;

public class FavoriteDialogFragment$$ViewBinder<T extends FavoriteDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.favorites_recyclerview, "field 'favoritesRecyclerView'");
    target.favoritesRecyclerView = finder.castView(view, R.id.favorites_recyclerview, "field 'favoritesRecyclerView'");
    view = finder.findRequiredView(source, R.id.favorite_footer, "field 'favoriteFooter'");
    target.favoriteFooter = view;
  }

  @Override
  public void unbind(T target) {
    target.favoritesRecyclerView = null;
    target.favoriteFooter = null;
  }
}
