package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.ListBean;

/**
 * A page of reply notices.
 */
public class TopicTipListBean extends ListBean<TopicTip> {
}
