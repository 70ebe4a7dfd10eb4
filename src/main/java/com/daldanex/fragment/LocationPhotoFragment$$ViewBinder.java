/*
 * Generated ButterKnife binder: it finds the required RecyclerView rv_data_list, puts it into
 * LocationPhotoFragment's rvDataList field with a field description for error messages, and nulls
 * the field on unbind.
 */
package com.daldanex.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.raltenia.rxdrone.R;

public class LocationPhotoFragment$$ViewBinder<T extends LocationPhotoFragment> implements ButterKnife.ViewBinder<T> {

  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_data_list, "field 'rvDataList'");
    target.rvDataList = finder.castView(view, R.id.rv_data_list, "field 'rvDataList'");
  }

  public void unbind(T target) {
    target.rvDataList = null;
  }
}
