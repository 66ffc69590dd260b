/*
 * Plain holder that the game fills through setters and hands to the share code; it holds no logic
 * and checks nothing, so any field may be null until set.
 */
package com.zenlalia.simplesdk.bean;

/**
 * What the game shares: a web page (url, title, desc, with picPath as its thumbnail) or, with
 * shareWay "way_wechat_large_image", the picture at picPath. shareType picks the chat or the
 * timeline.
 */
public class AppShare {

    private String url;
    private String title;
    private String desc;
    /**
     * A file path that is read when sharing; WeChatShareTest shows that a missing file or a file
     * that is not an image makes the share fail.
     */
    private String picPath;
    private String shareWay;
    private String shareType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getShareWay() {
        return shareWay;
    }

    public void setShareWay(String shareWay) {
        this.shareWay = shareWay;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    /**
     * Joins all six fields for log output; a field that was never set prints as null.
     */
    @Override
    public String toString() {
        return "url=" + url + ",title=" + title + ",desc=" + desc + ",picPath=" + picPath
                + ",shareWay=" + shareWay + ",shareType=" + shareType;
    }
}
