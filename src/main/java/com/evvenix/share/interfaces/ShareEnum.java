package com.evvenix.share.interfaces;

/**
 * The outcomes of a share and the places a page can be shared to.
 */
public interface ShareEnum {

    enum ActionType {
        START, COMPLETE, ERROR, ERROR_EMPTY_SHARE_DATA, ERROR_EMPYT_PLATFORM, ERROR_NO_WX_CLIENT
    }

    /**
     * Order matters: ShareHelper.show lists its items in this order and maps a tap back by
     * ordinal.
     */
    enum PlatformType {
        COPY_LINK, MORE
    }
}
