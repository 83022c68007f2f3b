package com.norvotia.bbc;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvotia.bbc.views.ObsWebView;

// Generated code from Butter Knife. Do not modify!
public class DetailActivity_ViewBinding<T extends DetailActivity> implements Unbinder {
  protected T target;

  /**
   * Each view is required. A missing id or a wrong view type throws an exception that names the
   * field.
   */
  @UiThread
  public DetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", ObsWebView.class);
    target.btnPlay = Utils.findRequiredViewAsType(source, R.id.btn_player_play, "field 'btnPlay'", ImageButton.class);
    target.btnDown = Utils.findRequiredViewAsType(source, R.id.btn_player_download, "field 'btnDown'", ImageButton.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_player_next, "field 'btnNext'", ImageButton.class);
    target.btnPrev = Utils.findRequiredViewAsType(source, R.id.btn_player_prev, "field 'btnPrev'", ImageButton.class);
    target.btnBackward = Utils.findRequiredViewAsType(source, R.id.btn_player_backward, "field 'btnBackward'", ImageButton.class);
    target.btnForward = Utils.findRequiredViewAsType(source, R.id.btn_player_forward, "field 'btnForward'", ImageButton.class);
    target.btnRepeat = Utils.findRequiredViewAsType(source, R.id.btn_player_repeat, "field 'btnRepeat'", ImageButton.class);
    target.btnTextSize = Utils.findRequiredViewAsType(source, R.id.btn_player_textsize, "field 'btnTextSize'", ImageButton.class);
    target.btnSpeed = Utils.findRequiredViewAsType(source, R.id.btn_player_speed, "field 'btnSpeed'", TextView.class);
    target.btnShuffle = Utils.findRequiredViewAsType(source, R.id.btn_player_shuffle, "field 'btnShuffle'", ImageButton.class);
    target.btnFavor = Utils.findRequiredViewAsType(source, R.id.btn_player_favorite, "field 'btnFavor'", ImageButton.class);
    target.txtProgress = Utils.findRequiredViewAsType(source, R.id.txt_player_progress, "field 'txtProgress'", TextView.class);
    target.txtDuration = Utils.findRequiredViewAsType(source, R.id.txt_player_duration, "field 'txtDuration'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'progressBar'", ProgressBar.class);
    target.progressPlay = Utils.findRequiredViewAsType(source, R.id.player_progress, "field 'progressPlay'", ProgressBar.class);
    target.playerGroup = Utils.findRequiredViewAsType(source, R.id.player, "field 'playerGroup'", RelativeLayout.class);
    target.adsView = Utils.findRequiredViewAsType(source, R.id.adsView, "field 'adsView'", LinearLayout.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.player_seekbar, "field 'seekBar'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView = null;
    target.btnPlay = null;
    target.btnDown = null;
    target.btnNext = null;
    target.btnPrev = null;
    target.btnBackward = null;
    target.btnForward = null;
    target.btnRepeat = null;
    target.btnTextSize = null;
    target.btnSpeed = null;
    target.btnShuffle = null;
    target.btnFavor = null;
    target.txtProgress = null;
    target.txtDuration = null;
    target.progressBar = null;
    target.progressPlay = null;
    target.playerGroup = null;
    target.adsView = null;
    target.fab = null;
    target.seekBar = null;

    this.target = null;
  }
}
