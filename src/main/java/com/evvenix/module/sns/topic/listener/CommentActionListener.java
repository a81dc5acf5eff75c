package com.evvenix.module.sns.topic.listener;

/**
 * Callbacks for comment rows; in the paired methods, position is the comment and replyPosition the
 * reply inside it.
 */
public interface CommentActionListener {

    void onCommentItemClick(int position);

    void onSecondCommentItemClick(int position, int replyPosition);

    void onCommentUpClick(int position);

    void onUserAvatarClick(int position);

    void onCommentDelClick(int position);

    void onSecondCommentDelClick(int position, int replyPosition);

    void onCommentCountClick(int position);

    void onImageClick(int pos, int type);

    void onCommentItemLongClick(int position);

    void onSecondCommentLongClick(int position, int replyPosition);

}
