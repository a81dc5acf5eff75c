/*
 * Shows a two-item list dialog and shares the chosen item's content. COPY_LINK puts the URL on the
 * clipboard, and MORE opens the system chooser with a text/plain intent. The activity supplies the
 * content for each platform through getShareContent and hears every outcome through
 * onPlatformAction.
 */
package com.evvenix.share;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.evvenix.corelib.R;
import com.evvenix.corelib.ui.BaseShareActivity;
import com.evvenix.model.ShareContent;
import com.evvenix.share.interfaces.ShareEnum;

/**
 * Shares a screen's content: the link to the clipboard, or text through the system share sheet.
 * Each outcome goes back to the screen.
 */
public class ShareHelper {

    private final BaseShareActivity mActivity;

    public ShareHelper(BaseShareActivity activity) {
        mActivity = activity;
    }

    /** The choice of where to share, in the order of the platforms. */
    public void show() {
        String[] items = {mActivity.getString(R.string.share_platform_copy_link),
                mActivity.getString(R.string.share_platform_more)};
        new AlertDialog.Builder(mActivity).setTitle(R.string.global_share)
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped item, so items must stay in the order
                        // of PlatformType: 0 is COPY_LINK and 1 is MORE.
                        share(ShareEnum.PlatformType.values()[which]);
                    }
                }).show();
    }

    private void share(ShareEnum.PlatformType type) {
        ShareContent content = mActivity.getShareContent(type);
        // Missing content or an empty URL ends here with ERROR_EMPTY_SHARE_DATA, on either
        // platform, before anything else is reported.
        if (content == null || TextUtils.isEmpty(content.getUrl())) {
            mActivity.onPlatformAction(ShareEnum.ActionType.ERROR_EMPTY_SHARE_DATA, type);
            return;
        }
        if (type == ShareEnum.PlatformType.COPY_LINK) {
            ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The title only labels the clip; the URL alone is the copied text.
            clipboard.setPrimaryClip(ClipData.newPlainText(content.getTitle(), content.getUrl()));
            mActivity.onPlatformAction(ShareEnum.ActionType.COMPLETE, type);
            return;
        }
        mActivity.onPlatformAction(ShareEnum.ActionType.START, type);
        // Text and URL go in one extra, joined by a space: text "Look" and URL "u" give "Look u".
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, content.getTitle())
                .putExtra(Intent.EXTRA_TEXT, content.getText() + " " + content.getUrl());
        try {
            mActivity.startActivity(Intent.createChooser(send, content.getTitle()));
            // COMPLETE follows the chooser opening, since startActivity returns at once; it does
            // not mean the chosen app finished sharing.
            mActivity.onPlatformAction(ShareEnum.ActionType.COMPLETE, type);
        } catch (ActivityNotFoundException e) {
            // No app can take the chooser intent, so the outcome is reported as ERROR instead of
            // COMPLETE.
            mActivity.onPlatformAction(ShareEnum.ActionType.ERROR, type);
        }
    }
}
