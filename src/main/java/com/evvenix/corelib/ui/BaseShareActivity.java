package com.evvenix.corelib.ui;

import com.evvenix.model.ShareContent;
import com.evvenix.share.ShareHelper;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.support.component.util.LoadingProgress;
import com.evvenix.ui.BaseActivity;

/**
 * A screen that can share what it shows: it gives the content and hears the outcome.
 */
public abstract class BaseShareActivity extends BaseActivity {

    protected LoadingProgress loadingProgress;
    /**
     * Made with the activity itself when the activity is constructed, before onCreate runs.
     */
    protected ShareHelper shareHelper = new ShareHelper(this);

    /**
     * Hears each share action together with the platform it concerns.
     */
    public abstract void onPlatformAction(ShareEnum.ActionType actionType, ShareEnum.PlatformType type);

    /**
     * Asked per platform, so each platform may get its own content.
     */
    public abstract ShareContent getShareContent(ShareEnum.PlatformType type);
}
