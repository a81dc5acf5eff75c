package com.umeng.update;

/**
 * Stand-in for Umeng's update listener: hears the outcome of UmengUpdateAgent.update.
 */
public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
