package com.evvenix.module.sns.topic.listener;

/**
 * Callbacks for the rows of a comment thread (the comment, then its replies), by row position.
 */
public interface CommentItemClickListener {

    /**
     * Position 0 is the comment itself; its replies follow from 1.
     */
    void onCommentItemClick(int position);

    void onCommentDelClick(int position);

    void onCommentItemLongClick(int position);
}
