/*
 * Holds the six string fields of one click report. Each field can only be written through its own
 * setter, stays null until set, and is stored exactly as given, with no checking or conversion.
 */
package com.cyveto.mj.videoplugin.bean;

/**
 * Fields of one click report.
 */
public class ReportClickBean {

    private String etype;
    private String pagetype;
    private String clickpos;
    private String clicktype;
    private String videoid;
    private String title;

    public void setEtype(String etype) {
        this.etype = etype;
    }

    public void setPagetype(String pagetype) {
        this.pagetype = pagetype;
    }

    public void setClickpos(String clickpos) {
        this.clickpos = clickpos;
    }

    public void setClicktype(String clicktype) {
        this.clicktype = clicktype;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
