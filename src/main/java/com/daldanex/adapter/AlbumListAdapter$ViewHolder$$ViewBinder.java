/*
 * Connects the views of one album list row to an AlbumListAdapter.ViewHolder, and disconnects them
 * again. bind looks up each view by resource id in source through the finder, casts it to the
 * field's type and stores it in the target holder. unbind nulls the same nine fields, so the
 * holder no longer holds any row view.
 */
package com.daldanex.adapter;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.raltenia.rxdrone.R;

public class AlbumListAdapter$ViewHolder$$ViewBinder<T extends AlbumListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView treats each id as mandatory; the string names the target field in the error
    // raised when the layout has no view with that id.
    view = (View) finder.findRequiredView(source, R.id.ivImage, "field 'ivImage'");
    target.ivImage = (ImageView) finder.castView(view, R.id.ivImage, "field 'ivImage'");
    view = (View) finder.findRequiredView(source, R.id.v_shadown, "field 'vShadown'");
    // vShadown is declared as a plain View, so it is stored without a castView step.
    target.vShadown = view;
    view = (View) finder.findRequiredView(source, R.id.ivPhotoCheaked, "field 'ivPhotoCheaked'");
    target.ivPhotoCheaked = (ImageView) finder.castView(view, R.id.ivPhotoCheaked, "field 'ivPhotoCheaked'");
    view = (View) finder.findRequiredView(source, R.id.iv_play, "field 'ivPlay'");
    target.ivPlay = (ImageView) finder.castView(view, R.id.iv_play, "field 'ivPlay'");
    view = (View) finder.findRequiredView(source, R.id.rl_root, "field 'rlRoot'");
    target.rlRoot = (CardView) finder.castView(view, R.id.rl_root, "field 'rlRoot'");
    view = (View) finder.findRequiredView(source, R.id.ll_buttom, "field 'll_buttom'");
    target.ll_buttom = (LinearLayout) finder.castView(view, R.id.ll_buttom, "field 'll_buttom'");
    view = (View) finder.findRequiredView(source, R.id.iv_add_music, "field 'iv_add_music'");
    target.iv_add_music = (ImageView) finder.castView(view, R.id.iv_add_music, "field 'iv_add_music'");
    view = (View) finder.findRequiredView(source, R.id.tv_date, "field 'tv_date'");
    target.tv_date = (TextView) finder.castView(view, R.id.tv_date, "field 'tv_date'");
    view = (View) finder.findRequiredView(source, R.id.tv_length, "field 'tv_length'");
    target.tv_length = (TextView) finder.castView(view, R.id.tv_length, "field 'tv_length'");
  }

  /**
   * Mirrors bind: every field that bind assigned is set back to null here.
   */
  @Override public void unbind(T target) {
    target.ivImage = null;
    target.vShadown = null;
    target.ivPhotoCheaked = null;
    target.ivPlay = null;
    target.rlRoot = null;
    target.ll_buttom = null;
    target.iv_add_music = null;
    target.tv_date = null;
    target.tv_length = null;
  }
}
