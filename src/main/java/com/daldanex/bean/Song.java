package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A music track of the music library. It travels back to the video screens as the "data" extra
 * of an Intent, so it is Parcelable.
 */
public class Song implements Parcelable {
    public String songName;
    public String fileName;
    public String singer;
    public String path;
    public String album_id;
    /** Length as the scanner read it. */
    public int duration;
    public long size;

    public Song() {
    }

    protected Song(Parcel in) {
        songName = in.readString();
        fileName = in.readString();
        singer = in.readString();
        path = in.readString();
        album_id = in.readString();
        duration = in.readInt();
        size = in.readLong();
    }

    public long getSize() {
        return size;
    }

    public int getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(songName);
        dest.writeString(fileName);
        dest.writeString(singer);
        dest.writeString(path);
        dest.writeString(album_id);
        dest.writeInt(duration);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
