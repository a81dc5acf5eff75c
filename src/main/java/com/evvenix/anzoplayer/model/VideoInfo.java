package com.evvenix.anzoplayer.model;

/**
 * One video's id and its address per quality, from the video info request.
 */
public class VideoInfo {

    /**
     * Any of these fields is null when the reply lacks it.
     */
    public String itemId;
    public String sdUrl;
    public String hdUrl;
    public String shdUrl;
}
