/*
 * Holds one trajectory-status report that RetrofitUtil fills and serializes with Gson. Gson reads
 * fields, not accessors, so the JSON keys are billCode, carrierTel and isOk. A null string field
 * is left out of the JSON under Gson's default settings.
 */
package com.pritenia.yingyanlirary.net;

public class ReportTrajectoryBean {

    private String billCode;
    private String carrierTel;
    private boolean isOk;

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public String getCarrierTel() {
        return carrierTel;
    }

    public void setCarrierTel(String carrierTel) {
        this.carrierTel = carrierTel;
    }

    public boolean isOk() {
        return isOk;
    }

    public void setOk(boolean ok) {
        isOk = ok;
    }

    @Override
    public String toString() {
        return "ReportTrajectoryBean{" +
                "billCode='" + billCode + '\'' +
                ", carrierTel='" + carrierTel + '\'' +
                ", isOk=" + isOk +
                '}';
    }
}
