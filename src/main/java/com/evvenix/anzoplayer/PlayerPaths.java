/*
 * Shared constants for the player: working directories under the external storage root, the base
 * address of a local HTTP server on port 18888, and the file name of an index playlist.
 */
package com.evvenix.anzoplayer;

import android.os.Environment;

public class PlayerPaths {

    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/AnZoLOL/";
    public final static String VIDEO_DIR = ROOT_DIR + "video/";
    public final static String VCACHE_DIR = ROOT_DIR + "vcache/";
    public final static String M3U8_DIR = ROOT_DIR + "m3u8/";

    // 本地HTTP服务器地址
    public static final String LOCAL_SERVER_URL = "http://localhost:18888/";

    // 索引文件
    public static final String INDEX_M3U8_NAME = "index.m3u8";
}
