/*
 * Topic-row callbacks by list position; the up and down callbacks also pass a boolean state.
 */
package com.evvenix.module.sns.topic.listener;

public interface TopicActionListener {

    void onTopicItemClick(int position);

    void onTopicDownClick(int position, boolean isDown);

    void onTopicUpClick(int position, boolean isUp);

    void onUserAvatarClick(int position);

    void onTopicCommentClick(int position);

    void onTopicDelClick(int position);
}
