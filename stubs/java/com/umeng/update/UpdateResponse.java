package com.umeng.update;

/**
 * Stand-in for Umeng's update response: the name and notes of a newer version.
 */
public class UpdateResponse {

    public final String version;
    public final String updateLog;

    public UpdateResponse(String version, String updateLog) {
        this.version = version;
        this.updateLog = updateLog;
    }
}
