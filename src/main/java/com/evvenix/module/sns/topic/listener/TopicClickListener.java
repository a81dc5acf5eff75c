/*
 * Callbacks for taps on a topic row or its user avatar, by position.
 */
package com.evvenix.module.sns.topic.listener;

public interface TopicClickListener {

    void onTopicItemClick(int position);

    void onUserAvatarClick(int position);
}
