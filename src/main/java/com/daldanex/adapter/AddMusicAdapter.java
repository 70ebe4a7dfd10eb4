/*
 * RecyclerView adapter for a music list built from three parallel lists (ids, names, durations).
 * Each row has a cover icon taken in turn from four shared drawables, a play toggle and a "use"
 * button. All button clicks go through the adapter's own onClick, which reads the row position
 * from the tag R.id.tag_item and reports it to the OnItemClickListener through play, stop or
 * onItem. playingPosition and selectedView track the one row whose MusicButton is in playing
 * state. The play button's measured size is captured on first draw and handed to MusicButton
 * before it plays or stops.
 */
package com.daldanex.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldanex.utils.ListUtils;
import com.daldanex.utils.UIUtils;
import com.daldanex.view.MusicButton;
import com.raltenia.rxdrone.R;

import java.util.List;

public class AddMusicAdapter extends RecyclerView.Adapter<AddMusicAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Only this list sets the item count, so the name and duration lists need at least as many
     * entries or binding will go out of range.
     */
    List<Integer> mVideoList;
    List<String> mVideoNameList;
    List<String> mVideoDurationList;
    private LayoutInflater mInflater;
    /**
     * Play button of the row last tapped; setSelectedState acts on this view.
     */
    View selectedView;
    /**
     * Position of the playing row, or -1 when nothing plays; onBindViewHolder uses it to mark the
     * row selected.
     */
    int playingPosition = -1;
    OnItemClickListener mOnItemClickListener;
    private int viewWidth;
    private int viewHeight;
    /**
     * Loaded once per adapter and shared by all rows whose position gives the same remainder mod
     * 4.
     */
    Drawable music10 = ContextCompat.getDrawable(UIUtils.getContext(), R.mipmap.music_10);
    Drawable music11 = ContextCompat.getDrawable(UIUtils.getContext(), R.mipmap.music_11);
    Drawable music12 = ContextCompat.getDrawable(UIUtils.getContext(), R.mipmap.music_12);
    Drawable music13 = ContextCompat.getDrawable(UIUtils.getContext(), R.mipmap.music_13);

    public AddMusicAdapter(OnItemClickListener mOnItemClickListener) {
        // Each drawable's bounds are set to its minimum size.
        music10.setBounds(0, 0, music10.getMinimumWidth(), music10.getMinimumHeight());
        music11.setBounds(0, 0, music11.getMinimumWidth(), music11.getMinimumHeight());
        music12.setBounds(0, 0, music12.getMinimumWidth(), music12.getMinimumHeight());
        music13.setBounds(0, 0, music13.getMinimumWidth(), music13.getMinimumHeight());
        addItemClickListener(mOnItemClickListener);
    }

    public void setList(List<Integer> mVideoList, List<String> mVideoNameList, List<String> mVideoDurationList) {
        this.mVideoList = mVideoList;
        this.mVideoNameList = mVideoNameList;
        this.mVideoDurationList = mVideoDurationList;
        notifyDataSetChanged();
    }

    public void addItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter itself listens to both buttons of every row, so no per-row listener objects
        // are created.
        mInflater = LayoutInflater.from(parent.getContext());
        final ViewHolder viewholder = new ViewHolder(mInflater.inflate(R.layout.item_music_ls, parent, false));
        viewholder.bt_ok.setOnClickListener(this);
        viewholder.iv_play.setOnClickListener(this);
        ViewTreeObserver vto = viewholder.iv_play.getViewTreeObserver();
        // The listener removes itself on the first pre-draw, records the play button's measured
        // size in the adapter-wide fields and returns true so drawing goes on. Each new holder
        // overwrites the last size.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                viewholder.iv_play.getViewTreeObserver().removeOnPreDrawListener(this);
                viewWidth = viewholder.iv_play.getMeasuredWidth();
                viewHeight = viewholder.iv_play.getMeasuredHeight();
                return true;
            }
        });
        return viewholder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The spacer shows only above the first row.
        if (position == 0) {
            holder.space.setVisibility(View.VISIBLE);
        } else {
            holder.space.setVisibility(View.GONE);
        }
        holder.tv_music_name.setText(mVideoNameList.get(position));

        // Example: position 5 gives 5 % 4 = 1, so the row shows music11.
        switch (position % 4) {
            case 0:
                holder.iv_music.setImageDrawable(music10);
                break;
            case 1:
                holder.iv_music.setImageDrawable(music11);
                break;
            case 2:
                holder.iv_music.setImageDrawable(music12);
                break;
            case 3:
                holder.iv_music.setImageDrawable(music13);
                break;
        }

        // Holders are recycled, so the selected state is reset on every bind from playingPosition
        // rather than kept in the view.
        if (position == playingPosition) {
            holder.iv_play.setSelected(true);
        } else {
            holder.iv_play.setSelected(false);
        }

        holder.tv_music_length.setText(mVideoDurationList.get(position));
        // Both buttons carry the bound position, which onClick reads back to know the row.
        holder.iv_play.setTag(R.id.tag_item, position);
        holder.bt_ok.setTag(R.id.tag_item, position);
    }

    /**
     * true starts the selected button's playing state; false gives it the measured size, stops it,
     * clears selection and resets playingPosition to -1. Nothing happens while no button has been
     * tapped.
     */
    public void setSelectedState(boolean flag) {
        if (selectedView != null) {
            if (flag) {
                ((MusicButton) selectedView).playMusic();
                selectedView.setSelected(true);
            } else {
                ((MusicButton) selectedView).setViewWidthAndHeight(viewWidth, viewHeight);
                ((MusicButton) selectedView).stopMusic();
                selectedView.setSelected(false);
                playingPosition = -1;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from mVideoList alone and is 0 when ListUtils reports it empty.
        return ListUtils.isEmpty(mVideoList) ? 0 : mVideoList.size();
    }

    @Override
    public void onClick(View v) {
        int pos;
        switch (v.getId()) {
            case R.id.iv_play:
                // The old position is saved first because setSelectedState(false) resets
                // playingPosition to -1. With nothing playing it is -1, which matches no tag.
                pos = playingPosition;
                if (playingPosition >= 0) {
                    // This stops the previously selected button, since selectedView is only
                    // replaced on the next line.
                    setSelectedState(false);
                }
                selectedView = v;
                ((MusicButton) selectedView).setViewWidthAndHeight(viewWidth, viewHeight);
                // Tapping the playing row again toggles it off. Example: row 2 plays and row 2 is
                // tapped, so pos is 2, equals the tag, and stop(2) is reported with no new play.
                if (pos == (int) v.getTag(R.id.tag_item)) {
                    mOnItemClickListener.stop(pos);
                    setSelectedState(false);
                    return;
                }

                // A different row: with row 2 playing and row 4 tapped, row 2 was stopped above,
                // playingPosition becomes 4, play(4) is called, and row 4's button starts.
                playingPosition = (int) v.getTag(R.id.tag_item);
                mOnItemClickListener.play(playingPosition);
                setSelectedState(true);
                break;
            case R.id.bt_ok:
                // The use button only reports its position and leaves the playback state as it is.
                pos = (int) v.getTag(R.id.tag_item);
                mOnItemClickListener.onItem(pos);
                break;
        }
    }


    /**
     * onItem is raised by the use button; play and stop are raised by the play toggle, with stop
     * coming only from tapping the playing row again.
     */
    public interface OnItemClickListener {
        void onItem(int position);

        void play(int position);

        void stop(int position);
    }


    /**
     * Looks up the row's child views once per holder and sets the use button's text here, so every
     * row shows the same label.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_music;
        MusicButton iv_play;
        TextView tv_music_name, tv_music_length;
        Space space;
        Button bt_ok;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_music = (ImageView) itemView.findViewById(R.id.iv_music);
            iv_play = (MusicButton) itemView.findViewById(R.id.iv_play);
            tv_music_name = (TextView) itemView.findViewById(R.id.tv_music_name);
            tv_music_length = (TextView) itemView.findViewById(R.id.tv_music_length);
            bt_ok = (Button) itemView.findViewById(R.id.bt_ok);
            bt_ok.setText(R.string.use);
            space = (Space) itemView.findViewById(R.id.space);
        }
    }
}
