package com.evvenix.anzoplayer.parser;

import com.evvenix.anzoplayer.exception.ParseException;
import com.evvenix.anzoplayer.model.VideoInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads the server's reply to video.info: {"code":"0","data":{"id":..,"video_urls":{"sd","hd","shd"}}}.
 */
public class VideoInfoParser {

    /**
     * Throws ParseException when the reply isn't JSON, when code isn't "0", or when data isn't an
     * object. A missing video_urls or a missing quality only leaves that field null.
     */
    public VideoInfo parse(String response) throws ParseException {
        JsonObject data;
        try {
            JsonObject reply = JsonParser.parseString(response).getAsJsonObject();
            if (!"0".equals(text(reply, "code")) || !reply.has("data") || !reply.get("data").isJsonObject()) {
                throw new ParseException("video info refused: " + text(reply, "msg"));
            }
            data = reply.getAsJsonObject("data");
        } catch (RuntimeException e) {
            throw new ParseException("video info unreadable", e);
        }
        JsonObject urls = data.has("video_urls") && data.get("video_urls").isJsonObject()
                ? data.getAsJsonObject("video_urls") : new JsonObject();
        VideoInfo info = new VideoInfo();
        info.itemId = text(data, "id");
        info.sdUrl = text(urls, "sd");
        info.hdUrl = text(urls, "hd");
        info.shdUrl = text(urls, "shd");
        return info;
    }

    /** The field's text, null when it is missing. */
    private static String text(JsonObject object, String key) {
        // A JSON null counts as missing. A number comes back as its text, so a numeric code 0
        // still matches "0".
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }
}
