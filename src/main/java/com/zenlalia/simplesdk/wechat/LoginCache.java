/*
 * Holds one user's WeChat login credentials in memory: the access token and the refresh token,
 * each with an expiry time in epoch seconds, plus the openid.
 */
package com.zenlalia.simplesdk.wechat;

/**
 * 微信授权登录以及用户信息的缓存
 */
public class LoginCache {

    public String token;            // 接口调用凭证
    public long expiresTime;       // token的过期时间
    public String refreshToken;     // 用户刷新access_token
    public long rtExpiresTime;     // 刷新token的过期时间
    public String openid;           // 授权用户唯一标识


    @Override
    public String toString() {
        return "token=" + token +",openid=" + openid;
    }
}
