/*
 * Lists songs in a RecyclerView, each row with a play button and a confirm button. Clicks on both
 * reach this adapter, which reads the row position from the R.id.tag_item tag. The play button
 * drives OnItemClickListener.play and stop and tracks a single playingPosition; the confirm button
 * calls onItem. selectedView keeps the MusicButton clicked last, and setSelectedState calls
 * playMusic or stopMusic on it. Songs without album_id get one of four built-in covers in turn;
 * the others decode album_id as an image file.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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

import com.daldanex.bean.Song;
import com.daldanex.utils.DateUtil;
import com.daldanex.utils.ListUtils;
import com.daldanex.utils.UIUtils;
import com.daldanex.view.MusicButton;
import com.raltenia.rxdrone.R;

import java.util.List;

public class LocationMusicAdapter extends RecyclerView.Adapter<LocationMusicAdapter.ViewHolder>
        implements View.OnClickListener {
    private LayoutInflater mInflater;
    Context context;
    // 点击事件监听器
    OnItemClickListener mOnItemClickListener;
    List<Song> asessNodeVos;
    /**
     * The four placeholder covers are loaded once, with bounds set to their minimum size, and
     * cycled by position for songs with no album_id.
     */
    Drawable music10;
    Drawable music11;
    Drawable music12;
    Drawable music13;
    /**
     * Set to -1 when nothing is playing; otherwise the adapter position whose play button is
     * active.
     */
    int playingPosition = -1;
    /**
     * The play button from the last play click; setSelectedState acts on it, and it is null until
     * the first such click.
     */
    View selectedView;
    /**
     * Size of a play button measured before its first draw; it is passed to
     * MusicButton.setViewWidthAndHeight before starting or stopping.
     */
    private int viewWidth;
    private int viewHeight;

    public LocationMusicAdapter(Context context, List<Song> asessNodeVos, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.asessNodeVos = asessNodeVos;
        music10 = ContextCompat.getDrawable(UIUtils.getContext(), R.mipmap.music_10);
        music10.setBounds(0, 0, music10.getMinimumWidth(), music10.getMinimumHeight());
        music11 = ContextCompat.getDrawable(UIUtils.getContext(), R.mipmap.music_11);
        music11.setBounds(0, 0, music11.getMinimumWidth(), music11.getMinimumHeight());
        music12 = ContextCompat.getDrawable(UIUtils.getContext(), R.mipmap.music_12);
        music12.setBounds(0, 0, music12.getMinimumWidth(), music12.getMinimumHeight());
        music13 = ContextCompat.getDrawable(UIUtils.getContext(), R.mipmap.music_13);
        music13.setBounds(0, 0, music13.getMinimumWidth(), music13.getMinimumHeight());
        addItemClickListener(onItemClickListener);
    }

    /**
     * 注册监听事件
     * @param listener
     */
    public void addItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Replaces the data and redraws every row; playingPosition and selectedView are left unchanged
     * here.
     */
    public void setList(List<Song> asessNodeVos) {
        this.asessNodeVos = asessNodeVos;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mInflater = LayoutInflater.from(parent.getContext());
        final ViewHolder viewholder = new ViewHolder(mInflater.inflate(R.layout.item_music_ls, parent, false));
        viewholder.bt_ok.setOnClickListener(this);
        viewholder.iv_play.setOnClickListener(this);
        // The pre-draw listener removes itself on its first call, so it records the measured size
        // once per holder; every holder writes the same two fields.
        ViewTreeObserver vto = viewholder.iv_play.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                viewholder.iv_play.getViewTreeObserver().removeOnPreDrawListener(this);
                viewWidth = viewholder.iv_play.getMeasuredWidth();
                viewHeight = viewholder.iv_play.getMeasuredHeight();
                // Returning true lets this first draw go ahead.
                return true;
            }
        });
        return viewholder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Song song = asessNodeVos.get(position);

        // The spacer is shown only above the first row.
        if (position == 0) {
            holder.space.setVisibility(View.VISIBLE);
        } else {
            holder.space.setVisibility(View.GONE);
        }
        if (song.album_id == null) {
            // The cover follows position % 4. For example, position 5 gives 1 and so music12,
            // while positions 0, 4 and 8 get music13.
            switch (position % 4) {
                case 0:
                    holder.iv_music.setImageDrawable(music13);
                    break;
                case 1:
                    holder.iv_music.setImageDrawable(music12);
                    break;
                case 2:
                    holder.iv_music.setImageDrawable(music11);
                    break;
                case 3:
                    holder.iv_music.setImageDrawable(music10);
                    break;
                default:
                    break;
            }
        } else {
            // album_id holds a file path here, and it is decoded again with
            // BitmapFactory.decodeFile on every bind.
            BitmapDrawable bmpDraw = new BitmapDrawable(BitmapFactory.decodeFile(song.album_id));
            holder.iv_music.setImageDrawable(bmpDraw);
        }
        // Only the row at playingPosition is bound as selected, so a recycled holder does not keep
        // another row's play state.
        if (position == playingPosition) {
            holder.iv_play.setSelected(true);
        } else {
            holder.iv_play.setSelected(false);
        }

        holder.tv_music_name.setText(song.songName);
        holder.tv_music_length.setText(DateUtil.getTime(song.duration));
        holder.iv_play.setTag(R.id.tag_item, position);
        holder.bt_ok.setTag(R.id.tag_item, position);

    }

    /**
     * With true, calls playMusic and selects the view. With false, sets the saved size, calls
     * stopMusic, deselects the view and resets playingPosition to -1. Does nothing before any play
     * button has been clicked.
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
        return ListUtils.isEmpty(asessNodeVos) ? 0 : asessNodeVos.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                // Clicking another row while one is playing stops the old one first. This must
                // happen before selectedView is reassigned, because setSelectedState acts on
                // selectedView, which still points at the old button here.
                if (playingPosition >= 0 && playingPosition != (int) v.getTag(R.id.tag_item)) {
                    mOnItemClickListener.stop(playingPosition);
                    setSelectedState(false);
                }
                selectedView = v;
                ((MusicButton) selectedView).setViewWidthAndHeight(viewWidth, viewHeight);
                // Example: with row 2 playing, clicking row 2 calls stop(2) and resets
                // playingPosition to -1. Clicking row 5 instead stops row 2 above, then sets
                // playingPosition to 5, calls play(5) and starts the new button.
                if (playingPosition == (int) v.getTag(R.id.tag_item)) {
                    mOnItemClickListener.stop(playingPosition);
                    setSelectedState(false);
                } else {
                    playingPosition = (int) v.getTag(R.id.tag_item);
                    mOnItemClickListener.play(playingPosition);
                    setSelectedState(true);
                }
                break;
            case R.id.bt_ok:
                // The confirm button reports the tagged row to onItem.
                mOnItemClickListener.onItem((int) v.getTag(R.id.tag_item));
                break;
            default:
                break;
        }
    }

    //点击事件的接口
    public interface OnItemClickListener {
        void play(int position);

        void stop(int position);

        void onItem(int position);
    }

    /**
     * Views are looked up once with findViewById; the confirm button's text is set to R.string.use
     * here rather than on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_music;
        MusicButton iv_play;
        TextView tv_music_name;
        TextView tv_music_length;
        Button bt_ok;
        Space space;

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
