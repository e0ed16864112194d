/*
 * A mutable holder for an address picked on a map. Its seven string fields are filled one by one
 * through setters. Only address and poiName have getters, so the other parts are written through
 * this class but not read back through it.
 */
package com.alsabex.nj.sdgh.lct.entiy;

/**
 * 地图选点的地址信息
 */
public class TAddress {
    private String address;//地址
    private String addrPosition;//地址方位
    private String city;//城市
    private String fullName;//全称
    private String poiName;//兴趣点名称
    private String poiPosition;//兴趣点方位
    private String roadName;//道路名称

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddrPosition(String addrPosition) {
        this.addrPosition = addrPosition;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Returns null until setPoiName is called, because no field has a default value.
     */
    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setPoiPosition(String poiPosition) {
        this.poiPosition = poiPosition;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }
}
