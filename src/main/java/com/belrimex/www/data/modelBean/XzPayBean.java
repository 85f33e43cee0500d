/*
 * Holds one payment request as six strings, amount and order number included, with no parsing or
 * checks.
 */
package com.belrimex.www.data.modelBean;

public class XzPayBean {
    private String reamount;

    private String resources;

    private String paytype;

    private String orderNum;
    private String type;
    private String typeUrl;
    /**
     * Short form sets only paytype and typeUrl; reamount, resources, orderNum and type stay null
     * until their setters run.
     */
    public XzPayBean(String paytype,String typeUrl){
        this.paytype=paytype;
        this.typeUrl = typeUrl;
    }
    /**
     * Full form takes six strings in the order reamount, resources, paytype, orderNum, type,
     * typeUrl; since all share one type, swapped arguments still compile, so call sites must keep
     * this order.
     */
    public XzPayBean(String reamount,String resources,String paytype, String orderNum, String type, String typeUrl) {
        this.reamount=reamount;
        this.resources=resources;
        this.paytype = paytype;
        this.orderNum = orderNum;
        this.type = type;
        this.typeUrl = typeUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeUrl() {
        return typeUrl;
    }

    public void setTypeUrl(String typeUrl) {
        this.typeUrl = typeUrl;
    }

    public String getReamount() {
        return reamount;
    }

    public void setReamount(String reamount) {
        this.reamount = reamount;
    }

    public String getResources() {
        return resources;
    }

    public void setResources(String resources) {
        this.resources = resources;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }
}
