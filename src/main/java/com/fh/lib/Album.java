/*
 * Mutable record for one media entry: an image flag, date, byte size and path, plus UI state
 * (selection flag, bound ImageView, no_player flag), with a size formatter and a hand-written
 * copy.
 */
package com.fh.lib;

import android.widget.ImageView;

import java.util.Date;

public class Album {
	private boolean image;
	private Date data;
	private long size;
	private String path;
	public boolean selected = false;
	public ImageView image_view;
	public boolean no_player;
	public boolean getImage() {
		return image;
	}
	public void setImage(boolean image) {
		this.image = image;
	}
	public Date getDate() {
		return data;
	}
	public void setDate(Date data) {
		this.data = data;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}

    /**
     * Under 1 MiB the size is shown in KB, otherwise in MB, with one decimal: 1536 bytes gives
     * 1.5KB and 3145728 gives 3.0MB.
     */
    public String getDataSize() {
        if(size < 1024 * 1024) {
            return String.format("%.1fKB", (float) size / 1024);
        }

        return String.format("%.1fMB", (float) size / (1024 * 1024));
    }

    /**
     * Copies by hand without super.clone; selected and no_player are not copied, and the Date and
     * ImageView are shared, not duplicated.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Album clone = new Album();
        clone.setImage(image);
        clone.setSize(size);
        clone.setDate(data);
        clone.setPath(path);
        clone.image_view = image_view;
        return clone;
    }
}
