package com.cyveto.mj.videoplugin.bean;

/**
 * One video of the list, as read from the list data file.
 */
public class ContentInfo {

    private String title;
    private String subtitle;
    private String pic_url;
    private String res_id;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getRes_id() {
        return res_id;
    }

    public String getUrl() {
        return url;
    }
}
