/*
 * Holds one location sample as public fields; the constructor formats the millisecond timestamp
 * with the app-wide date-time format, so t holds text, not a number.
 */
package com.mirabex.mirabex;

import java.util.Date;

public class LocationPoint {
    public double lat;
    public double lng;
    public String t;
    public double alt;
    public double acc;
    public double spd;
    public String dsc;
    public int src;
    public LocationPoint(double _lat, double _lng, long _timestamp, double _alt,double _speed, double _accuracy,String _description, int _src) {
        lat = _lat;
        lng = _lng;
        t = ALApp.getDateTimeFormat().format(new Date(_timestamp));
        alt = _alt;
        spd=_speed;
        acc = _accuracy;
        dsc=_description;
        src =_src;
    }
}
