package com.mirabex.al_classes.others;

/**
 * GPS part of the device status, holding a time, an enabled flag and satellite counts.
 */
public class ALGPSState {
    public int ffTime;
    public boolean isEnab;
    public int Sats;
    public int SatInFix;
}
