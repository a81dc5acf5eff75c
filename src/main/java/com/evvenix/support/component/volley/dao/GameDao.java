package com.evvenix.support.component.volley.dao;

import android.content.Context;

import com.evvenix.bean.AdvertDataBean;
import com.evvenix.viewtemplet.bean.ViewTemplateBean;

import java.util.Map;

/**
 * Loads game content: the adverts of a slot and view templates.
 */
public class GameDao extends BaseDao {

    public GameDao(Context context) {
        super(context);
    }

    /** The adverts of params[position]; replies an AdvertDataBean. */
    public void getHeroAdvertList(Map<String, String> params, int requestCode, boolean isShowLoadingView) {
        // params must hold position. A caller's "api" key replaces advert.list.
        request("advert.list", params, requestCode, AdvertDataBean.class).send();
    }

    /** The view template params[id]; replies a ViewTemplateBean. */
    public void getViewTemplate(Map<String, String> params, int requestCode) {
        // Unlike the advert list, this request is marked requireData.
        request("viewtemplate.get", params, requestCode, ViewTemplateBean.class).requireData().send();
    }
}
