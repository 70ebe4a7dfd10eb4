/*
 * Binds an AlbumListActivity's views. For each id, bind looks up a required view in the source,
 * casts it to the field's type and stores it on the target. For clickable ids it also attaches a
 * debouncing click listener that passes the view to target.onClick, so one handler switches on the
 * view for every button. unbind clears the seven stored fields. Code that uses these fields needs
 * bind to have run first, and finds them null after unbind.
 */
package com.daldanex.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daldanex.view.SegmentTabLayout;
import com.raltenia.rxdrone.R;

/**
 * 回看相册和视频回调类
 *
 */

public class AlbumListActivity$$ViewBinder<T extends AlbumListActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * Looks up every view by id in the given source through the finder. The quoted text names the
     * field or method each view is needed for and becomes part of the error the finder reports
     * when the view is missing or has the wrong type.
     */
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.wait_text, "field 'wait_text'");
        target.wait_text = (TextView) finder.castView(view, R.id.wait_text, "field 'wait_text'");
        view = (View) finder.findRequiredView(source, R.id.con_back, "field 'conBack' and method 'onClick'");
        target.conBack = (ImageView) finder.castView(view, R.id. con_back, "field 'conBack'");
        // A DebouncingOnClickListener suppresses rapid repeated taps before calling doClick, so
        // target.onClick sees one click per tap burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View arg0) {
                target.onClick(arg0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.iv_del, "field 'ivDel' and method 'onClick'");
        target.ivDel = (ImageView) finder.castView(view, R.id.iv_del, "field 'ivDel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View arg0) {
                target.onClick(arg0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.share_recod, "field 'shareRecod' and method 'onClick'");
        target.shareRecod = (ImageView) finder.castView(view, R.id.share_recod, "field 'shareRecod'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View arg0) {
                target.onClick(arg0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.rl_title, "field 'rlTitle'");
        target.rlTitle = (RelativeLayout) finder.castView(view, R.id.rl_title, "field 'rlTitle'");
        view = (View) finder.findRequiredView(source, R.id.st_tab_layout, "field 'stTabLayout'");
        target.stTabLayout = (SegmentTabLayout) finder.castView(view, R.id.st_tab_layout, "field 'stTabLayout'");
        view = (View) finder.findRequiredView(source, R.id.vp_content, "field 'vpContent'");
        target.vpContent = (ViewPager) finder.castView(view, R.id.vp_content, "field 'vpContent'");
        // The photo, video and cancel-select views are only wired to onClick and are not kept in
        // fields, so unbind has nothing to clear for them.
        view = (View) finder.findRequiredView(source, R.id.text_photo, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View arg0) {
                target.onClick(arg0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.text_video, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View arg0) {
                target.onClick(arg0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.cancel_select, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View arg0) {
                target.onClick(arg0);
            }
        });
    }

    /**
     * Only the fields are nulled here; the click listeners set in bind stay attached to their
     * views.
     */
    public void unbind(T target) {
        target.wait_text = null;
        target.conBack = null;
        target.ivDel = null;
        target.shareRecod = null;
        target.rlTitle = null;
        target.stTabLayout = null;
        target.vpContent = null;
    }
}
