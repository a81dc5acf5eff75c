package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.ListBean;

/**
 * A page of comments, or a comment followed by its replies.
 */
public class CommentListBean extends ListBean<CommentBean> {
}
