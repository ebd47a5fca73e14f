package com.mirabex.al_classes.others;

/**
 * Snapshot of device status. The nested location and GPS state objects are created at
 * construction, so callers can fill them directly without null checks.
 */
public class ALDeviceStatus {
    public boolean Active;
    public boolean OnLine;
    public boolean isTraking;
    public boolean isAccm;
    public ALLastLocState LocState = new ALLastLocState();
    public String sysTime;
    public ALGPSState GPSState = new ALGPSState();
    public int batLevel;
}
