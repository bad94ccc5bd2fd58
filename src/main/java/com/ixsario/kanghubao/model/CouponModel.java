/*
 * Plain data holder for a coupon record: public fields only, no behavior.
 */
package com.ixsario.kanghubao.model;

public class CouponModel {
    public String ID;
    public String sName;
    public int iType;
    public String iValue;
    public String iRequire;
    public int iState;
    public String iEffectDays;
}
