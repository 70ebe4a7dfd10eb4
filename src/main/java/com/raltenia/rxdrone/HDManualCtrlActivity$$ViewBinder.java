/*
 * Connects HDManualCtrlActivity to the views in its layout through ButterKnife. bind looks up each
 * required view by resource id in the given source and casts it into the matching activity field.
 * For clickable views, bind also attaches a debounced listener that passes the clicked view to one
 * of the activity's handler methods. Nineteen ids share the single onClick(View) handler, so that
 * method must tell them apart by the view it receives. unbind later sets every field that bind
 * assigned back to null but leaves the listeners in place.
 */
package com.raltenia.rxdrone;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * The type parameter lets the same binder serve HDManualCtrlActivity or any subclass of it. The
 * generated code writes target fields and calls handlers directly, so each bound field and handler
 * method must be visible from this package, which rules out private members.
 */
public class HDManualCtrlActivity$$ViewBinder<T extends HDManualCtrlActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs every lookup top to bottom in one pass. The first id that is missing from source, or
   * whose view cannot be cast to its field's type, stops the pass with an exception; earlier
   * fields stay set and later ones stay untouched. The finder decides how source is searched, so
   * the same code works when source is the activity itself or a view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each listener below reads the clicked view from its
    // own parameter rather than from this variable, so reassigning it afterwards does not change
    // which view a listener reports.
    View view;
    // The quoted description only feeds the error message raised when the id is missing; it plays
    // no part in the lookup itself.
    view = finder.findRequiredView(source, R.id.total_time, "field 'total_time'");
    // castView converts the found View to the declared type of total_time. If the layout element
    // changes to an incompatible widget class, binding fails here at bind time rather than later
    // on first use.
    target.total_time = finder.castView(view, R.id.total_time, "field 'total_time'");
    view = finder.findRequiredView(source, R.id.current_time, "field 'current_time'");
    target.current_time = finder.castView(view, R.id.current_time, "field 'current_time'");
    view = finder.findRequiredView(source, R.id.scale_num, "field 'scale_num'");
    target.scale_num = finder.castView(view, R.id.scale_num, "field 'scale_num'");
    // The description names both a field and a handler because this one lookup serves two
    // bindings: the field assignment and the click listener attached just below.
    view = finder.findRequiredView(source, R.id.con_panorama, "field 'con_panorama' and method 'onClick'");
    target.con_panorama = finder.castView(view, R.id.con_panorama, "field 'con_panorama'");
    // The debouncing base class shares one enabled flag across all its instances and turns it back
    // on during the next main-thread loop. As a result, two clicks on any of these views within
    // the same frame run only the first handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // Passes the clicked view rather than a fixed id, so the shared onClick handler must
        // branch on p0's id to know which of the many views routed here was pressed.
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_tips, "field 'con_tips'");
    target.con_tips = finder.castView(view, R.id.con_tips, "field 'con_tips'");
    view = finder.findRequiredView(source, R.id.con_tips1, "field 'con_tips1'");
    target.con_tips1 = finder.castView(view, R.id.con_tips1, "field 'con_tips1'");
    view = finder.findRequiredView(source, R.id.tip_image1, "field 'tip_image1'");
    target.tip_image1 = finder.castView(view, R.id.tip_image1, "field 'tip_image1'");
    view = finder.findRequiredView(source, R.id.tip_text1, "field 'tip_text1'");
    target.tip_text1 = finder.castView(view, R.id.tip_text1, "field 'tip_text1'");
    view = finder.findRequiredView(source, R.id.tip_text3, "field 'tip_text3'");
    target.tip_text3 = finder.castView(view, R.id.tip_text3, "field 'tip_text3'");
    view = finder.findRequiredView(source, R.id.tip_image2, "field 'tip_image2'");
    target.tip_image2 = finder.castView(view, R.id.tip_image2, "field 'tip_image2'");
    view = finder.findRequiredView(source, R.id.tip_text2, "field 'tip_text2'");
    target.tip_text2 = finder.castView(view, R.id.tip_text2, "field 'tip_text2'");
    view = finder.findRequiredView(source, R.id.waitting, "field 'waitting'");
    target.waitting = finder.castView(view, R.id.waitting, "field 'waitting'");
    // choose_hd is another view sent to onClick; the handler receives this view itself, so
    // whatever branch it takes is keyed on R.id.choose_hd.
    view = finder.findRequiredView(source, R.id.choose_hd, "field 'choose_hd' and method 'onClick'");
    target.choose_hd = finder.castView(view, R.id.choose_hd, "field 'choose_hd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // From here some field names differ from their ids, for example iv_add_music becomes
    // ivAddMusic. The id passed to findRequiredView drives the lookup, while the one passed to
    // castView is only used in its error message, so the two must stay the same.
    view = finder.findRequiredView(source, R.id.iv_add_music, "field 'ivAddMusic' and method 'onClick'");
    target.ivAddMusic = finder.castView(view, R.id.iv_add_music, "field 'ivAddMusic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Setting a click listener makes this text view clickable, so taps on the music name reach
    // onClick just like taps on the neighbouring icons.
    view = finder.findRequiredView(source, R.id.tv_music_name, "field 'tvMusicName' and method 'onClick'");
    target.tvMusicName = finder.castView(view, R.id.tv_music_name, "field 'tvMusicName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_music_del, "field 'ivMusicDel' and method 'onClick'");
    target.ivMusicDel = finder.castView(view, R.id.iv_music_del, "field 'ivMusicDel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ptz_picture, "field 'ptz_picture'");
    target.ptz_picture = finder.castView(view, R.id.ptz_picture, "field 'ptz_picture'");
    view = finder.findRequiredView(source, R.id.ptz_layout, "field 'ptz_layout'");
    target.ptz_layout = finder.castView(view, R.id.ptz_layout, "field 'ptz_layout'");
    view = finder.findRequiredView(source, R.id.tranRudder, "field 'tranRudder'");
    target.tranRudder = finder.castView(view, R.id.tranRudder, "field 'tranRudder'");
    view = finder.findRequiredView(source, R.id.hd_ac, "field 'hd_ac'");
    target.hd_ac = finder.castView(view, R.id.hd_ac, "field 'hd_ac'");
    view = finder.findRequiredView(source, R.id.video_layout, "field 'video_layout'");
    target.video_layout = finder.castView(view, R.id.video_layout, "field 'video_layout'");
    // mode_layout goes to setMode rather than onClick, so its click logic lives in a dedicated
    // method that still receives the tapped view.
    view = finder.findRequiredView(source, R.id.mode_layout, "field 'mode_layout' and method 'setMode'");
    target.mode_layout = finder.castView(view, R.id.mode_layout, "field 'mode_layout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setMode(p0);
      }
    });
    // modeText and onText are looked up only. They get no listener, so any state they show has to
    // be set by the activity's own code.
    view = finder.findRequiredView(source, R.id.text_mode, "field 'modeText'");
    target.modeText = finder.castView(view, R.id.text_mode, "field 'modeText'");
    view = finder.findRequiredView(source, R.id.text_on, "field 'onText'");
    target.onText = finder.castView(view, R.id.text_on, "field 'onText'");
    // con_drawline forwards its clicks to drawline, while pathview, bound next from the id
    // con_pathview, gets a field but no listener.
    view = finder.findRequiredView(source, R.id.con_drawline, "field 'con_drawline' and method 'drawline'");
    target.con_drawline = finder.castView(view, R.id.con_drawline, "field 'con_drawline'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.drawline(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_pathview, "field 'pathview'");
    target.pathview = finder.castView(view, R.id.con_pathview, "field 'pathview'");
    view = finder.findRequiredView(source, R.id.con_palm_follow, "field 'palm_follow' and method 'setPalmFollow'");
    target.palm_follow = finder.castView(view, R.id.con_palm_follow, "field 'palm_follow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setPalmFollow(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.text_fly, "field 'flyText'");
    target.flyText = finder.castView(view, R.id.text_fly, "field 'flyText'");
    view = finder.findRequiredView(source, R.id.text_file, "field 'fileText'");
    target.fileText = finder.castView(view, R.id.text_file, "field 'fileText'");
    // The twelve image views from here come in two groups of six. Ids without the r suffix fill
    // the left* fields and ids ending in r fill the right* fields; each group has up, down,
    // roll-left, roll-right, pitch-up and pitch-down ids.
    view = finder.findRequiredView(source, R.id.left_up_img, "field 'leftUp'");
    target.leftUp = finder.castView(view, R.id.left_up_img, "field 'leftUp'");
    view = finder.findRequiredView(source, R.id.left_down_img, "field 'leftDown'");
    target.leftDown = finder.castView(view, R.id.left_down_img, "field 'leftDown'");
    view = finder.findRequiredView(source, R.id.roll_left_img, "field 'leftRLeft'");
    target.leftRLeft = finder.castView(view, R.id.roll_left_img, "field 'leftRLeft'");
    view = finder.findRequiredView(source, R.id.roll_right_img, "field 'leftRRight'");
    target.leftRRight = finder.castView(view, R.id.roll_right_img, "field 'leftRRight'");
    view = finder.findRequiredView(source, R.id.pitch_up_img, "field 'leftRUp'");
    target.leftRUp = finder.castView(view, R.id.pitch_up_img, "field 'leftRUp'");
    view = finder.findRequiredView(source, R.id.pitch_down_img, "field 'leftRDown'");
    target.leftRDown = finder.castView(view, R.id.pitch_down_img, "field 'leftRDown'");
    // The right-hand group keeps the left_ prefix in its ids (left_up_imgr, left_down_imgr) while
    // writing to rightUp and rightDown, so matching ids to fields by prefix alone would pick the
    // wrong one.
    view = finder.findRequiredView(source, R.id.left_up_imgr, "field 'rightUp'");
    target.rightUp = finder.castView(view, R.id.left_up_imgr, "field 'rightUp'");
    view = finder.findRequiredView(source, R.id.left_down_imgr, "field 'rightDown'");
    target.rightDown = finder.castView(view, R.id.left_down_imgr, "field 'rightDown'");
    view = finder.findRequiredView(source, R.id.roll_left_imgr, "field 'rightLLeft'");
    target.rightLLeft = finder.castView(view, R.id.roll_left_imgr, "field 'rightLLeft'");
    view = finder.findRequiredView(source, R.id.roll_right_imgr, "field 'rightLRight'");
    target.rightLRight = finder.castView(view, R.id.roll_right_imgr, "field 'rightLRight'");
    view = finder.findRequiredView(source, R.id.pitch_up_imgr, "field 'rightLUp'");
    target.rightLUp = finder.castView(view, R.id.pitch_up_imgr, "field 'rightLUp'");
    view = finder.findRequiredView(source, R.id.pitch_down_imgr, "field 'rightLDown'");
    target.rightLDown = finder.castView(view, R.id.pitch_down_imgr, "field 'rightLDown'");
    view = finder.findRequiredView(source, R.id.rocker_hide, "field 'rocker_hide'");
    target.rocker_hide = finder.castView(view, R.id.rocker_hide, "field 'rocker_hide'");
    view = finder.findRequiredView(source, R.id.topRudder, "field 'topRudder'");
    target.topRudder = finder.castView(view, R.id.topRudder, "field 'topRudder'");
    // Four containers follow, two classic_* ids and two righthand_classic_* ids, each bound to its
    // own field with no listener.
    view = finder.findRequiredView(source, R.id.classic_left_layout, "field 'classicLeft'");
    target.classicLeft = finder.castView(view, R.id.classic_left_layout, "field 'classicLeft'");
    view = finder.findRequiredView(source, R.id.classic_right_layout, "field 'classicRight'");
    target.classicRight = finder.castView(view, R.id.classic_right_layout, "field 'classicRight'");
    view = finder.findRequiredView(source, R.id.righthand_classic_left_layout, "field 'rightClassicLeft'");
    target.rightClassicLeft = finder.castView(view, R.id.righthand_classic_left_layout, "field 'rightClassicLeft'");
    view = finder.findRequiredView(source, R.id.righthand_classic_right_layout, "field 'rightClassicRight'");
    target.rightClassicRight = finder.castView(view, R.id.righthand_classic_right_layout, "field 'rightClassicRight'");
    view = finder.findRequiredView(source, R.id.tvRecTime, "field 'tvRecTime'");
    target.tvRecTime = finder.castView(view, R.id.tvRecTime, "field 'tvRecTime'");
    view = finder.findRequiredView(source, R.id.record_flag, "field 'record_flag'");
    target.record_flag = finder.castView(view, R.id.record_flag, "field 'record_flag'");
    view = finder.findRequiredView(source, R.id.rl_rec_time, "field 'rl_rec_time'");
    target.rl_rec_time = finder.castView(view, R.id.rl_rec_time, "field 'rl_rec_time'");
    // rl_manual is filled from the id rl_manualview, again a field whose name differs from its id.
    view = finder.findRequiredView(source, R.id.rl_manualview, "field 'rl_manual'");
    target.rl_manual = finder.castView(view, R.id.rl_manualview, "field 'rl_manual'");
    // zhongliBtn, from the id con_zhongli, is the only view routed to manualBtnClick.
    view = finder.findRequiredView(source, R.id.con_zhongli, "field 'zhongliBtn' and method 'manualBtnClick'");
    target.zhongliBtn = finder.castView(view, R.id.con_zhongli, "field 'zhongliBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.manualBtnClick(p0);
      }
    });
    // manualView and motionView are bound as fields only; the type each is cast to comes from the
    // activity's field declarations.
    view = finder.findRequiredView(source, R.id.manualView, "field 'manualView'");
    target.manualView = finder.castView(view, R.id.manualView, "field 'manualView'");
    view = finder.findRequiredView(source, R.id.motionView, "field 'motionView'");
    target.motionView = finder.castView(view, R.id.motionView, "field 'motionView'");
    // Takeoff here and land further down each have their own handler method, so neither passes
    // through the shared onClick branching.
    view = finder.findRequiredView(source, R.id.con_takeoff, "field 'con_takeoff' and method 'takeoff'");
    target.con_takeoff = finder.castView(view, R.id.con_takeoff, "field 'con_takeoff'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.takeoff(p0);
      }
    });
    // The field open_palmVideo is filled from the id con_palm, and its clicks go to openPalmVideo.
    view = finder.findRequiredView(source, R.id.con_palm, "field 'open_palmVideo' and method 'openPalmVideo'");
    target.open_palmVideo = finder.castView(view, R.id.con_palm, "field 'open_palmVideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openPalmVideo(p0);
      }
    });
    // con_face is the only view routed to chooseMode.
    view = finder.findRequiredView(source, R.id.con_face, "field 'con_face' and method 'chooseMode'");
    target.con_face = finder.castView(view, R.id.con_face, "field 'con_face'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseMode(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_file, "field 'con_file' and method 'onClick'");
    target.con_file = finder.castView(view, R.id.con_file, "field 'con_file'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_music, "field 'con_music' and method 'onClick'");
    target.con_music = finder.castView(view, R.id.con_music, "field 'con_music'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_land, "field 'con_land' and method 'land'");
    target.con_land = finder.castView(view, R.id.con_land, "field 'con_land'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.land(p0);
      }
    });
    // The field con_stop is filled from the id con_rl_stop, not from the id con_stop. That second
    // id is looked up separately near the end of bind only to attach the stop handler, so the
    // field and the view that triggers stop are found under two different ids.
    view = finder.findRequiredView(source, R.id.con_rl_stop, "field 'con_stop'");
    target.con_stop = finder.castView(view, R.id.con_rl_stop, "field 'con_stop'");
    view = finder.findRequiredView(source, R.id.con_rockercon, "field 'con_rockercon' and method 'rockercon'");
    target.con_rockercon = finder.castView(view, R.id.con_rockercon, "field 'con_rockercon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.rockercon(p0);
      }
    });
    // change_fix and con_fix are separate views: the first calls changeFix, the second openFix.
    view = finder.findRequiredView(source, R.id.change_fix, "field 'change_fix' and method 'changeFix'");
    target.change_fix = finder.castView(view, R.id.change_fix, "field 'change_fix'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.changeFix(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_fix, "field 'con_fix' and method 'openFix'");
    target.con_fix = finder.castView(view, R.id.con_fix, "field 'con_fix'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openFix(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_body, "field 'con_body' and method 'onClick'");
    target.con_body = finder.castView(view, R.id.con_body, "field 'con_body'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Field and handler share the name calibration here; the field is set first, then the listener
    // calls the method of the same name.
    view = finder.findRequiredView(source, R.id.con_calibration, "field 'calibration' and method 'calibration'");
    target.calibration = finder.castView(view, R.id.con_calibration, "field 'calibration'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.calibration(p0);
      }
    });
    // takephoto and takevideo, from con_takephoto and con_video, each route to their own handler,
    // takePhoto and takeVideo.
    view = finder.findRequiredView(source, R.id.con_takephoto, "field 'takephoto' and method 'takePhoto'");
    target.takephoto = finder.castView(view, R.id.con_takephoto, "field 'takephoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.takePhoto(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_video, "field 'takevideo' and method 'takeVideo'");
    target.takevideo = finder.castView(view, R.id.con_video, "field 'takevideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.takeVideo(p0);
      }
    });
    // The con_ll_trim container and its four children, trim_1 to trim_4, get fields only; none of
    // them gets a listener here.
    view = finder.findRequiredView(source, R.id.con_ll_trim, "field 'll_trim'");
    target.ll_trim = finder.castView(view, R.id.con_ll_trim, "field 'll_trim'");
    view = finder.findRequiredView(source, R.id.trim_1, "field 'trim1'");
    target.trim1 = finder.castView(view, R.id.trim_1, "field 'trim1'");
    view = finder.findRequiredView(source, R.id.trim_2, "field 'trim2'");
    target.trim2 = finder.castView(view, R.id.trim_2, "field 'trim2'");
    view = finder.findRequiredView(source, R.id.trim_3, "field 'trim3'");
    target.trim3 = finder.castView(view, R.id.trim_3, "field 'trim3'");
    view = finder.findRequiredView(source, R.id.trim_4, "field 'trim4'");
    target.trim4 = finder.castView(view, R.id.trim_4, "field 'trim4'");
    // btn_speed from con_speed calls speed, vr from con_vr calls vr, and rollView from con_roll
    // calls roll, each through its own dedicated handler.
    view = finder.findRequiredView(source, R.id.con_speed, "field 'btn_speed' and method 'speed'");
    target.btn_speed = finder.castView(view, R.id.con_speed, "field 'btn_speed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.speed(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_vr, "field 'vr' and method 'vr'");
    target.vr = finder.castView(view, R.id.con_vr, "field 'vr'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.vr(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_roll, "field 'rollView' and method 'roll'");
    target.rollView = finder.castView(view, R.id.con_roll, "field 'rollView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.roll(p0);
      }
    });
    // The call must match the activity's method name retrun exactly as spelled there. Renaming
    // that method means changing this call too, while the quoted description is only message text.
    view = finder.findRequiredView(source, R.id.con_return, "field 'con_return' and method 'retrun'");
    target.con_return = finder.castView(view, R.id.con_return, "field 'con_return'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.retrun(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.hd_con_rev, "field 'hd_con_rev' and method 'hdRev'");
    target.hd_con_rev = finder.castView(view, R.id.hd_con_rev, "field 'hd_con_rev'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.hdRev(p0);
      }
    });
    // The field onhead is filled from the id con_nohead, and its clicks go to onHead.
    view = finder.findRequiredView(source, R.id.con_nohead, "field 'onhead' and method 'onHead'");
    target.onhead = finder.castView(view, R.id.con_nohead, "field 'onhead'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHead(p0);
      }
    });
    // These two are assigned without castView, so the activity fields must accept a plain View;
    // giving them a narrower type would also require a cast here.
    view = finder.findRequiredView(source, R.id.left_layout_hide, "field 'left_layout_hide'");
    target.left_layout_hide = view;
    view = finder.findRequiredView(source, R.id.right_layout_hide, "field 'right_layout_hide'");
    target.right_layout_hide = view;
    // mLoadingView comes from ctrl_progressbar and tv_time from hd_con_time; both are looked up
    // only and get no listener.
    view = finder.findRequiredView(source, R.id.ctrl_progressbar, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.ctrl_progressbar, "field 'mLoadingView'");
    view = finder.findRequiredView(source, R.id.hd_con_time, "field 'tv_time'");
    target.tv_time = finder.castView(view, R.id.hd_con_time, "field 'tv_time'");
    view = finder.findRequiredView(source, R.id.gesture_thum, "field 'gesture_thum'");
    target.gesture_thum = finder.castView(view, R.id.gesture_thum, "field 'gesture_thum'");
    // hd_con_vga and hd_con_vga2 feed switchCamera and switchCamera2 respectively, and each field
    // shares its handler's name.
    view = finder.findRequiredView(source, R.id.hd_con_vga, "field 'switchCamera' and method 'switchCamera'");
    target.switchCamera = finder.castView(view, R.id.hd_con_vga, "field 'switchCamera'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.switchCamera(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.hd_con_vga2, "field 'switchCamera2' and method 'switchCamera2'");
    target.switchCamera2 = finder.castView(view, R.id.hd_con_vga2, "field 'switchCamera2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.switchCamera2(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_rotate, "field 'con_rotate' and method 'onClick'");
    target.con_rotate = finder.castView(view, R.id.con_rotate, "field 'con_rotate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // con_backc calls back and con_menu calls setMenu, so neither goes through onClick.
    view = finder.findRequiredView(source, R.id.con_backc, "field 'con_backc' and method 'back'");
    target.con_backc = finder.castView(view, R.id.con_backc, "field 'con_backc'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_menu, "field 'con_menu' and method 'setMenu'");
    target.con_menu = finder.castView(view, R.id.con_menu, "field 'con_menu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setMenu(p0);
      }
    });
    // return_control is filled from con_return_control and sends its clicks to onClick. It is a
    // different view from con_return above, which calls retrun.
    view = finder.findRequiredView(source, R.id.con_return_control, "field 'return_control' and method 'onClick'");
    target.return_control = finder.castView(view, R.id.con_return_control, "field 'return_control'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_music_select, "field 'con_music_select' and method 'onClick'");
    target.con_music_select = finder.castView(view, R.id.con_music_select, "field 'con_music_select'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_hide, "field 'con_hide' and method 'onClick'");
    target.con_hide = finder.castView(view, R.id.con_hide, "field 'con_hide'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_file1, "field 'con_file1' and method 'onClick'");
    target.con_file1 = finder.castView(view, R.id.con_file1, "field 'con_file1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.con_filter, "field 'con_filter' and method 'onClick'");
    target.con_filter = finder.castView(view, R.id.con_filter, "field 'con_filter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // text_0 to text_3 are the last fields assigned; every lookup after these only attaches a
    // listener.
    view = finder.findRequiredView(source, R.id.text_0, "field 'text_0'");
    target.text_0 = finder.castView(view, R.id.text_0, "field 'text_0'");
    view = finder.findRequiredView(source, R.id.text_1, "field 'text_1'");
    target.text_1 = finder.castView(view, R.id.text_1, "field 'text_1'");
    view = finder.findRequiredView(source, R.id.text_2, "field 'text_2'");
    target.text_2 = finder.castView(view, R.id.text_2, "field 'text_2'");
    view = finder.findRequiredView(source, R.id.text_3, "field 'text_3'");
    target.text_3 = finder.castView(view, R.id.text_3, "field 'text_3'");
    // This view and the five after it get a listener but no field, so unbind has nothing to clear
    // for them and the activity can reach them only through its layout.
    view = finder.findRequiredView(source, R.id.con_stop, "method 'stop'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.stop(p0);
      }
    });
    // test, test2, know, know1 and ptz all forward to onClick, which brings the number of ids
    // sharing that handler to nineteen.
    view = finder.findRequiredView(source, R.id.test, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.test2, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.know, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.know1, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Last listener-only lookup. Like the others it still throws if the id is absent from source,
    // so every one of these ids must exist in the layout.
    view = finder.findRequiredView(source, R.id.ptz, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Drops the activity's references to its views, clearing fields in the same order bind assigned
   * them. The click listeners stay on the views and still hold target, so unbind alone does not
   * cut the views' callbacks to the activity.
   */
  @Override public void unbind(T target) {
    // Only fields are cleared here; the listener-only views from the end of bind need no line.
    target.total_time = null;
    target.current_time = null;
    target.scale_num = null;
    target.con_panorama = null;
    target.con_tips = null;
    target.con_tips1 = null;
    target.tip_image1 = null;
    target.tip_text1 = null;
    target.tip_text3 = null;
    target.tip_image2 = null;
    target.tip_text2 = null;
    target.waitting = null;
    target.choose_hd = null;
    target.ivAddMusic = null;
    target.tvMusicName = null;
    target.ivMusicDel = null;
    target.ptz_picture = null;
    target.ptz_layout = null;
    target.tranRudder = null;
    target.hd_ac = null;
    target.video_layout = null;
    target.mode_layout = null;
    target.modeText = null;
    target.onText = null;
    target.con_drawline = null;
    target.pathview = null;
    target.palm_follow = null;
    target.flyText = null;
    target.fileText = null;
    target.leftUp = null;
    target.leftDown = null;
    target.leftRLeft = null;
    target.leftRRight = null;
    target.leftRUp = null;
    target.leftRDown = null;
    target.rightUp = null;
    target.rightDown = null;
    target.rightLLeft = null;
    target.rightLRight = null;
    target.rightLUp = null;
    target.rightLDown = null;
    target.rocker_hide = null;
    target.topRudder = null;
    target.classicLeft = null;
    target.classicRight = null;
    target.rightClassicLeft = null;
    target.rightClassicRight = null;
    target.tvRecTime = null;
    target.record_flag = null;
    target.rl_rec_time = null;
    target.rl_manual = null;
    target.zhongliBtn = null;
    target.manualView = null;
    target.motionView = null;
    target.con_takeoff = null;
    target.open_palmVideo = null;
    target.con_face = null;
    target.con_file = null;
    target.con_music = null;
    target.con_land = null;
    // This is the field filled from con_rl_stop; the view under the id con_stop has no field and
    // is not touched here.
    target.con_stop = null;
    target.con_rockercon = null;
    target.change_fix = null;
    target.con_fix = null;
    target.con_body = null;
    target.calibration = null;
    target.takephoto = null;
    target.takevideo = null;
    target.ll_trim = null;
    target.trim1 = null;
    target.trim2 = null;
    target.trim3 = null;
    target.trim4 = null;
    target.btn_speed = null;
    target.vr = null;
    target.rollView = null;
    target.con_return = null;
    target.hd_con_rev = null;
    target.onhead = null;
    // The two uncast View fields are cleared the same way as the cast ones.
    target.left_layout_hide = null;
    target.right_layout_hide = null;
    target.mLoadingView = null;
    target.tv_time = null;
    target.gesture_thum = null;
    target.switchCamera = null;
    target.switchCamera2 = null;
    target.con_rotate = null;
    target.con_backc = null;
    target.con_menu = null;
    target.return_control = null;
    target.con_music_select = null;
    target.con_hide = null;
    target.con_file1 = null;
    target.con_filter = null;
    target.text_0 = null;
    target.text_1 = null;
    target.text_2 = null;
    // The final null matches the last field assigned in bind. Any field added to bind needs a
    // matching line here, or unbind keeps holding that view.
    target.text_3 = null;
  }
}
