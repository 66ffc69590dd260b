package com.zenlalia.simplesdk.bean;

/**
 * Public fields named after the token response keys; errcode and errmsg hold the failure fields.
 */
public class WXAuthBean {

    /**
     * access_token : ACCESS_TOKEN
     * expires_in : 7200
     * refresh_token : REFRESH_TOKEN
     * openid : OPENID
     * scope : SCOPE
     */

    public String access_token;
    /**
     * In seconds; 7200 means two hours.
     */
    public long expires_in;
    public String refresh_token;
    public String openid;
    public String scope;


    /**
     * 以下是错误信息
     */
    public int errcode;
    public String errmsg;
}
