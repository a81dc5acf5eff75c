/*
 * Item-click callback carrying a type and an id; AdminMessagesActivity routes on type.
 */
package com.evvenix.module.sns.topic.listener;

public interface ItemClickListener {
    void onItemClick(String type, String id);
}
