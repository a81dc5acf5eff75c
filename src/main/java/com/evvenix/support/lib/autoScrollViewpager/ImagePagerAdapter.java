/*
 * Builds pages on demand: instantiateItem picks an advert by position modulo the list size, loads
 * its picture through the shared ImageLoader into a new ImageView and wires its click to openLink,
 * and destroyItem removes that view again. getCount and the modulo together make looping work over
 * a short list. Returning POSITION_NONE makes a data-set change rebuild every page.
 */
package com.evvenix.support.lib.autoScrollViewpager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvenix.ImageDisplayOptions;
import com.evvenix.account.AccountManager;
import com.evvenix.bean.AdvertBean;
import com.evvenix.bean.MessageBean;
import com.evvenix.module.sns.topic.activity.SecondCommentListActivity;
import com.evvenix.module.sns.topic.activity.TopicDetailActivity;
import com.evvenix.support.component.util.ActivityLauncher;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The pages of an advert carousel: one picture per advert of the caller's list, whose tap opens
 * the advert's link. Looping, the pages repeat the adverts almost without end.
 */
public class ImagePagerAdapter extends PagerAdapter {

    /**
     * openLink casts this to Activity, so taps need the adapter to be given an Activity context.
     */
    private final Context mContext;
    private final ArrayList<AdvertBean> mAdverts;
    /**
     * False by default, so getCount is the plain advert count until setInfiniteLoop(true) is
     * called.
     */
    private boolean mInfiniteLoop;

    public ImagePagerAdapter(Context context, ArrayList<AdvertBean> adverts) {
        mContext = context;
        mAdverts = adverts;
    }

    public void setInfiniteLoop(boolean infiniteLoop) {
        mInfiniteLoop = infiniteLoop;
    }

    @Override
    public int getCount() {
        // Example: looping with 3 adverts reports Integer.MAX_VALUE pages; an empty list reports 0
        // even when looping, so instantiateItem never takes a position modulo 0.
        return mInfiniteLoop && !mAdverts.isEmpty() ? Integer.MAX_VALUE : mAdverts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the ImageView that instantiateItem returns.
        return view == object;
    }

    /** A refreshed list redraws every page. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 adverts, position 7 shows advert 7 % 3 = 1.
        final AdvertBean advert = mAdverts.get(position % mAdverts.size());
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(advert.getImage(), image, ImageDisplayOptions.imageOptions);
        // The listener holds this page's advert, so a tap opens the link of the advert it shows.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(advert.getLink());
            }
        });
        // The view must be in the container before it is returned, or the page stays blank.
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView from instantiateItem, so the cast to View holds.
        container.removeView((View) object);
    }

    /** The link types of the app's messages: 0 a topic, 2 a comment thread, 3 a view template, 100/101 a web page. */
    private void openLink(MessageBean.LinkBean link) {
        // An advert without a link does nothing on tap.
        if (link == null) {
            return;
        }
        Activity activity = (Activity) mContext;
        Bundle bundle = new Bundle();
        // Types are compared as strings; a type outside these branches opens nothing.
        if ("0".equals(link.getType())) {
            bundle.putString("topic_id", link.getData());
            ActivityLauncher.startActivity(activity, TopicDetailActivity.class, bundle);
        } else if ("2".equals(link.getType())) {
            bundle.putString("comment_id", link.getData());
            bundle.putBoolean("openFromNotify", true);
            ActivityLauncher.startActivity(activity, SecondCommentListActivity.class, bundle);
        } else if ("3".equals(link.getType())) {
            bundle.putString("VIEWTEMPLET_PARAM_ID", link.getData());
            AccountManager.getInstance().getPageRouter().openPage(activity, 103, bundle);
        } else if ("100".equals(link.getType()) || "101".equals(link.getType())) {
            bundle.putString("url", link.getData());
            AccountManager.getInstance().getPageRouter().openPage(activity, 2, bundle);
        }
    }
}
