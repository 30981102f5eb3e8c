/*
 * One music list entry: a display name and a resource id that MusicCollectionAdapter shows as its
 * icon.
 */
package com.calbevik.common.model;

public class MusicData {
    private String musicName;
    private int resId;

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
