/*
 * Serializable holder of a province code, a province name and a citys string, with plain accessors
 * and a debug toString.
 */
package com.almerex.obd.client.domain;

import java.io.Serializable;

public class Province implements Serializable {

    private String provinceCode;
    private String province;
    private String citys;

    /**
     * Accessors use the province_code spelling, matching the toString label, while the field is
     * provinceCode; citys stays one String with no parsing here.
     */
    public String getProvince_code() {
        return provinceCode;
    }

    public void setProvince_code(String province_code) {
        this.provinceCode = province_code;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCitys() {
        return citys;
    }

    public void setCitys(String citys) {
        this.citys = citys;
    }

    @Override
    public String toString() {
        return "Province{" +
                "province_code='" + provinceCode + '\'' +
                ", province='" + province + '\'' +
                ", citys='" + citys + '\'' +
                '}';
    }
}
