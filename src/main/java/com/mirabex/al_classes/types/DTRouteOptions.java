package com.mirabex.al_classes.types;

/**
 * Route options holding a single integer animation interval.
 */
public class DTRouteOptions {
    public int m_Animation_Interval;
}
