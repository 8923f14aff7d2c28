package com.symetia.ceibaii.entity;

import java.io.Serializable;

/**
 * An alarm of a vehicle, with the time it was received and the vehicle's last position.
 */
public class AlarmEntity implements Serializable {
    private String devId;
    private String devName;
    private String time;
    private double lat;
    private double lng;

    public AlarmEntity(String devId, String devName, String time, double lat, double lng) {
        this.devId = devId;
        this.devName = devName;
        this.time = time;
        this.lat = lat;
        this.lng = lng;
    }

    public String getDevId() {
        return devId;
    }

    public String getDevName() {
        return devName;
    }

    public String getTime() {
        return time;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
