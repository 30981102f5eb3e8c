/*
 * Song record shared by the network layer, the LitePal tables and the screens. It is Serializable
 * so a whole song can travel in an Intent extra; the tests read it from "currentPlaying". The
 * isHistory, isDownload and isCollection flags are set here and found through LitePal queries such
 * as isHistory = 1.
 */
package com.vellador.mianfyqgq.model;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * One song: a LitePal row, filled by Gson from the server by field name. remark is the length in
 * seconds; the three flags are 1 when set.
 */
public class MusicDetailData extends LitePalSupport implements Serializable {

    private String name;
    private String mp3Url;
    private String pictureUrl;
    private String mp3Time;
    private int remark;
    /**
     * Category number, filled from the server JSON; it has no accessor here.
     */
    private int type;
    private int isHistory;
    private int isDownload;
    private int isCollection;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getMp3Time() {
        return mp3Time;
    }

    public void setMp3Time(String mp3Time) {
        this.mp3Time = mp3Time;
    }

    public int getRemark() {
        return remark;
    }

    public int getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(int isCollection) {
        this.isCollection = isCollection;
    }

    public void setIsHistory(int isHistory) {
        this.isHistory = isHistory;
    }

    public void setIsDownload(int isDownload) {
        this.isDownload = isDownload;
    }
}
