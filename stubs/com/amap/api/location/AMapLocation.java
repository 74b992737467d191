/*
 * Stand-in for the AMap location SDK's AMapLocation (not served by any registry).
 * Only the members the app calls: a Location that also carries province, city, district and
 * area code.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private String province;
    private String city;
    private String district;
    private String adCode;

    public AMapLocation(String provider) {
        super(provider);
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Always null in this stub, which never sets district or area code.
     */
    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }
}
