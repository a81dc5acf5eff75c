package com.evvenix.bean;

/**
 * A list of user profiles, such as a user's fans.
 */
public class UserListBean extends ListBean<UserBean.UserMasterBean> {
}
