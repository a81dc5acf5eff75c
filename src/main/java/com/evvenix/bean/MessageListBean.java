package com.evvenix.bean;

/**
 * A page of announcements.
 */
public class MessageListBean extends ListBean<MessageBean> {
}
