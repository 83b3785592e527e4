package com.flyco.tablayout.listener;

/** Stand-in for FlycoTabLayout (not on Maven Central): reports tab taps. */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
