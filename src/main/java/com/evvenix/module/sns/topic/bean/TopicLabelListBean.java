package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.ListBean;

/**
 * The topic labels the recommendation tabs show.
 */
public class TopicLabelListBean extends ListBean<TopicLabelBean> {
}
