/*
 * Looks up the required view rv_data_list in the source and assigns it, cast, to the fragment's
 * rvDataList field on bind; unbind sets that field back to null.
 */
package com.daldanex.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.raltenia.rxdrone.R;

public class LocationVideoFragment$$ViewBinder<T extends com.daldanex.fragment.LocationVideoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_data_list, "field 'rvDataList'");
    target.rvDataList = finder.castView(view, R.id.rv_data_list, "field 'rvDataList'");
  }

  @Override public void unbind(T target) {
    target.rvDataList = null;
  }
}
