/*
 * Plain data holder for one goods record: public fields, no methods.
 */
package com.ixsario.kanghubao.model;

public class GoodModel {
    public String ID;
    public String sName;
    public String sIntroduce;
    public String sImage;
    public String uLiveSvcId;
    public double dPrice;
    public int iState;
}
