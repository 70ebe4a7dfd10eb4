/*
 * Shows local photos and videos from a FileInfo list in a RecyclerView, with an optional select
 * mode. The constructor and setList clear every item's selected and last-selected flags.
 * onCreateViewHolder inflates item_album_ls and routes clicks on the image and the add-music icon
 * back to this adapter. onBindViewHolder stores each row's position as a tag, so onClick and
 * onLongClick can pass it to the OnItemClickListener. In select mode an image click flips the
 * selected flag on the application's record_list or snapshot_list entry at that position, chosen
 * by isVideo.
 */
package com.daldanex.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fh.hdutil.AppUtils;
import com.fh.hdutil.PathUtil;
import com.fh.util.ThumbLoader;
import com.daldanex.utils.DateUtil;
import com.daldanex.utils.ImageLoaderUtils;
import com.daldanex.utils.ListUtils;
import com.daldanex.utils.UIUtils;
import com.raltenia.bean.FileInfo;
import com.raltenia.rxdrone.MainApplication;
import com.raltenia.rxdrone.R;

import java.io.File;
import java.util.List;

public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.ViewHolder> implements
        View.OnClickListener, View.OnLongClickListener {
    private LayoutInflater mInflater;
    /**
     * When true, video rows show the add-music icon; photo rows never show it.
     */
    boolean isOpenAddMusic;
    Activity context;

    OnItemClickListener mOnItemClickListener;
    /**
     * Select mode: rows show the check mark and shadow, and image clicks toggle selection instead
     * of reporting an item click.
     */
    boolean isShowSelect;
    /**
     * Backing list, replaced by setList and read by position during binding and counting.
     */
    List<FileInfo> asessNodeVos;
    /**
     * View type values returned by getItemViewType: 0 for photos, 1 for videos.
     */
    private final int TYPE_PHOTO = 0;
    private final int TYPE_VIDEO = 1;
    /**
     * Chooses which application list a select-mode click toggles: record_list when true,
     * snapshot_list otherwise.
     */
    boolean isVideo;

    /**
     * FileInfo.isVideo decides the type: a video gives TYPE_VIDEO (1), anything else gives
     * TYPE_PHOTO (0); onBindViewHolder uses it to pick the thumbnail loader and the video-only
     * views.
     */
    @Override
    public int getItemViewType(int position) {
        return asessNodeVos.get(position).isVideo() ? TYPE_VIDEO : TYPE_PHOTO;
    }

    public AlbumListAdapter(Activity context, List<FileInfo> asessNodeVos, OnItemClickListener onItemClickListener,
            boolean isVideo, boolean isOpenAddMusic) {
        this.context = context;
        this.isVideo = isVideo;
        this.isOpenAddMusic = isOpenAddMusic;
        this.asessNodeVos = asessNodeVos;
        // The flags are reset on the passed FileInfo objects themselves, so the adapter starts
        // with nothing selected.
        for (int i = 0; i < asessNodeVos.size(); i++) {
            asessNodeVos.get(i).setSelected(false);
            asessNodeVos.get(i).setIsLastSelected(false);
        }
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
     * Clears the selection flags as the constructor does and leaves select mode.
     * setSelectSwitchStatus only notifies when the mode actually changes, so the final
     * notifyDataSetChanged ensures the new list is drawn either way.
     */
    public void setList(List<FileInfo> asessNodeVos) {
        this.asessNodeVos = asessNodeVos;
        for (int i = 0; i < asessNodeVos.size(); i++) {
            asessNodeVos.get(i).setSelected(false);
            asessNodeVos.get(i).setIsLastSelected(false);
        }
        setSelectSwitchStatus(false);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is taken again from the parent's context on every call.
        mInflater = LayoutInflater.from(parent.getContext());
        ViewHolder viewHolder = new ViewHolder(mInflater.inflate(R.layout.item_album_ls, parent, false));
        // The adapter itself is the single listener for every row; clicks are told apart later by
        // the R.id.tag_item position tag.
        viewHolder.iv_add_music.setOnClickListener(this);
        viewHolder.ivImage.setOnClickListener(this);
        viewHolder.ivImage.setOnLongClickListener(this);
        return viewHolder;
    }

    /**
     * Redraws all rows only when the mode changes; a call with the current value does nothing.
     */
    public void setSelectSwitchStatus(boolean isOpen) {
        if (this.isShowSelect != isOpen) {
            this.isShowSelect = isOpen;
            notifyDataSetChanged();
        }
    }

    public void changeNotify() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // With a null or empty list the row is left as it is; getItemCount reports 0 in that case
        // anyway.
        if (asessNodeVos == null || asessNodeVos.size() < 1) { return; }
        FileInfo fileInfo = asessNodeVos.get(position);
        if (this.isShowSelect) {
            holder.ivPhotoCheaked.setVisibility(View.VISIBLE);
            // An unselected row also clears isLastSelected on the entry at the same position in
            // the application's snapshot_list or record_list, picked by this row's view type.
            if (!fileInfo.isSelected) {
                holder.ivPhotoCheaked.setImageResource(R.mipmap.img_uncheck);
                holder.vShadown.setVisibility(View.GONE);
                if (getItemViewType(position) == TYPE_PHOTO) {
                    MainApplication.getApplication().snapshot_list.get(position).setIsLastSelected(false);
                } else {
                    MainApplication.getApplication().record_list.get(position).setIsLastSelected(false);
                }
            } else {
                holder.ivPhotoCheaked.setImageResource(R.mipmap.img_checked);
                holder.vShadown.setVisibility(View.VISIBLE);
            }
        } else {
            holder.ivPhotoCheaked.setVisibility(View.GONE);
            holder.vShadown.setVisibility(View.GONE);
        }

        // Photos hide the play icon, bottom bar and add-music icon; videos show the bar with
        // length and date, plus the play icon.
        if (getItemViewType(position) == TYPE_PHOTO) {
            holder.iv_add_music.setVisibility(View.GONE);
            holder.ivPlay.setVisibility(View.GONE);
            holder.ll_buttom.setVisibility(View.GONE);
            Uri uri = fileInfo.getUri();
            // When the FileInfo has no Uri, its path is turned into a file Uri, so both branches
            // use the same loader.
            if (uri == null) {
                ImageLoaderUtils.displayLoactionPic(UIUtils.getContext(),
                        Uri.fromFile(new File(fileInfo.getPath())), holder.ivImage);
            } else {
                ImageLoaderUtils.displayLoactionPic(UIUtils.getContext(), uri, holder.ivImage);
            }
        } else {

            holder.ll_buttom.setVisibility(View.VISIBLE);
            holder.ivPlay.setVisibility(View.VISIBLE);
            if (isOpenAddMusic) {
                holder.iv_add_music.setVisibility(View.VISIBLE);
            } else {
                holder.iv_add_music.setVisibility(View.GONE);
            }

            // Duration and creation time are formatted by DateUtil.getTime and AppUtils.formatDate
            // for the bottom bar.
            holder.tv_length.setText(DateUtil.getTime(asessNodeVos.get(position).getDuration()));
            holder.tv_date.setText(AppUtils.formatDate(asessNodeVos.get(position).getCreateTime()));
            Uri uri = fileInfo.getUri();
            if (uri == null) {
                ImageLoaderUtils.displayLoactionVideoCover(UIUtils.getContext(),
                        Uri.fromFile(new File(fileInfo.getPath())), holder.ivImage);
            } else {
                ImageLoaderUtils.displayLoactionVideoCover(UIUtils.getContext(), uri, holder.ivImage);
            }
        }
        // The tags are rewritten on every bind because recycled holders move between positions;
        // the click handlers read the current position from them.
        holder.iv_add_music.setTag(R.id.tag_item, position);
        holder.ivImage.setTag(R.id.tag_item, position);
    }

    @Override
    public int getItemCount() {
        // Returns 0 whenever ListUtils.isEmpty reports the list empty, otherwise its size.
        return ListUtils.isEmpty(asessNodeVos) ? 0 : asessNodeVos.size();
    }

    /**
     * Only ivImage registers for long clicks. Returning true consumes the long press, so no
     * ordinary click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onLongClick((Integer) v.getTag(R.id.tag_item));
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The view id identifies which control was tapped; the row comes from its R.id.tag_item
        // tag.
        switch (v.getId()) {
            case R.id.iv_add_music:
                // Runs only with a listener registered and select mode off.
                if (mOnItemClickListener != null && !this.isShowSelect) {
                    mOnItemClickListener.onAddMusic((int) v.getTag(R.id.tag_item));
                }
                break;
            case R.id.ivImage:
                if (mOnItemClickListener != null) {
                    if (!isShowSelect) {
                        mOnItemClickListener.onItemClick((int) v.getTag(R.id.tag_item));
                    } else {
                        // Select mode: the tagged entry's isSelected is inverted in record_list or
                        // snapshot_list. notifyItemChanged then rebinds only that row, so its
                        // check mark and shadow are redrawn without refreshing the whole list.
                        if (isVideo) {
                            if (MainApplication.getApplication()
                                    .record_list.get((int) v.getTag(R.id.tag_item)).isSelected) {
                                MainApplication.getApplication()
                                        .record_list.get((int) v.getTag(R.id.tag_item)).setSelected(false);
                            } else {
                                MainApplication.getApplication()
                                        .record_list.get((int) v.getTag(R.id.tag_item)).setSelected(true);
                            }
                        } else {
                            if (MainApplication.getApplication()
                                    .snapshot_list.get((int) v.getTag(R.id.tag_item)).isSelected) {
                                MainApplication.getApplication()
                                        .snapshot_list.get((int) v.getTag(R.id.tag_item)).setSelected(false);
                            } else {
                                MainApplication.getApplication()
                                        .snapshot_list.get((int) v.getTag(R.id.tag_item)).setSelected(true);
                            }
                        }
                        notifyItemChanged((int) v.getTag(R.id.tag_item));

                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a cache path from PathUtil.CACHE_PATH, the camera folder for the file, a ".thumbnail"
     * folder and the thumbnail name. If that file exists, ThumbLoader loads it at 300 by 300 and
     * the bitmap is shown. The camera_defaut image is used when the file is missing or getBitmap
     * returns null.
     */
    private void getVideoThumb(ImageView ivCover, FileInfo fileInfo) {
        String saveUrl = AppUtils.splicingFilePath(PathUtil.CACHE_PATH, AppUtils.checkCameraDir(fileInfo), ".thumbnail",
                null) + File.separator + AppUtils.getVideoThumbName(fileInfo);
        if (AppUtils.checkFileExist(saveUrl)) {
            ThumbLoader.getInstance().loadLocalThumbnail(UIUtils.getContext(), saveUrl, 300, 300);
            Bitmap bitmap = ThumbLoader.getInstance().getBitmap(saveUrl);
            if (bitmap != null) {
                ivCover.setImageBitmap(bitmap);
            } else {
                ivCover.setImageResource(R.mipmap.camera_defaut);
            }
        } else {
            ivCover.setImageResource(R.mipmap.camera_defaut);
        }
    }

    //点击事件的接口
    public interface OnItemClickListener {
        /**
         * Each callback receives the adapter position read from the tapped view's tag.
         */
        void onItemClick(int position);

        void onLongClick(int position);

        void onAddMusic(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.ivImage)
        ImageView ivImage;
        @Bind(R.id.v_shadown)
        View vShadown;
        @Bind(R.id.ivPhotoCheaked)
        ImageView ivPhotoCheaked;
        @Bind(R.id.iv_play)
        ImageView ivPlay;
        @Bind(R.id.rl_root)
        CardView rlRoot;
        @Bind(R.id.ll_buttom)
        LinearLayout ll_buttom;
        @Bind(R.id.iv_add_music)
        ImageView iv_add_music;
        @Bind(R.id.tv_date)
        TextView tv_date;
        @Bind(R.id.tv_length)
        TextView tv_length;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
