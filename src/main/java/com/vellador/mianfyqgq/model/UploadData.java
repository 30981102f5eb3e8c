/*
 * Read by FeedbackActivity as getData().getUrl() to collect picture URLs.
 */
package com.vellador.mianfyqgq.model;

/**
 * Payload of an upload: the address of the uploaded file.
 */
public class UploadData {

    private String url;

    public String getUrl() {
        return url;
    }
}
