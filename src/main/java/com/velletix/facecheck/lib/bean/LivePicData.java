/*
 * Plain holder for five string fields, code, desc, trans_id, trade_no and fee, each with a getter
 * and setter, and a toString that prints all five. The field names keep their underscores, so a
 * field-based mapper such as Gson matches JSON keys with exactly those names without annotations.
 */
package com.velletix.facecheck.lib.bean;

public class LivePicData {

    private String code;
    private String desc;
    private String trans_id;
    private String trade_no;
    private String fee;

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getFee() {
        return fee;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public String getTrans_id() {
        return trans_id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public void setTrans_id(String trans_id) {
        this.trans_id = trans_id;
    }

    @Override
    public String toString() {
        return "LivePicData{" +
                "code='" + code + '\'' +
                ", desc='" + desc + '\'' +
                ", trans_id='" + trans_id + '\'' +
                ", trade_no='" + trade_no + '\'' +
                ", fee='" + fee + '\'' +
                '}';
    }

}
