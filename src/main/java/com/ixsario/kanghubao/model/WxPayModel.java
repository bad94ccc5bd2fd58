/*
 * Plain holder for six string payment-request fields, with no logic.
 */
package com.ixsario.kanghubao.model;

public class WxPayModel {
    public String prepayid;
    public String appid;
    public String partnerid;
    public String noncestr;
    public String timestamp;
    public String paySign;
}
