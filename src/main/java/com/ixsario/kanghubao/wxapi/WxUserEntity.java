/*
 * Plain public-field holder for a WeChat user's openid, nickname, headimgurl and unionid.
 */
package com.ixsario.kanghubao.wxapi;

public class WxUserEntity {

    public String openid;
    public String nickname;
    public String headimgurl;
    public String unionid;
}
