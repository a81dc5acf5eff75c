package com.evvenix.support.component.volley.dao;

import android.content.Context;

import com.evvenix.bean.AdvertDataBean;

import java.util.Map;

/**
 * Loads the adverts of a slot.
 */
public class GameDao extends BaseDao {

    public GameDao(Context context) {
        super(context);
    }

    /** The adverts of params[position]; replies an AdvertDataBean. */
    public void getHeroAdvertList(Map<String, String> params, int requestCode, boolean isShowLoadingView) {
        request("advert.list", params, requestCode, AdvertDataBean.class).send();
    }
}
