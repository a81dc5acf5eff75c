/*
 * Static wrappers around the Umeng analytics, update and feedback agents, plus a cache lookup that
 * only runs while the network is up. Page tracking comes in start/end pairs keyed by the caller's
 * simple class name. The update checks configure the shared UmengUpdateAgent and register a
 * listener that decides what the user sees. getCachedString reads through CacheHelper before
 * falling back to AnzoTool.
 */
package com.evvenix;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evvenix.cache.CacheHelper;
import com.evvenix.support.component.util.AnzoTool;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

public class UmengHelper {

	public static void updateOnlineConfig(Context context) {
		MobclickAgent.updateOnlineConfig(context);
	}

	/**
	 * Pairs a named page start with a session resume; call trackPageEnd with a context of the same
	 * class so the page names match.
	 */
	public static void trackPageStart(Context context) {
		MobclickAgent.onPageStart(context.getClass().getSimpleName());
		MobclickAgent.onResume(context);
	}

	public static void trackPageEnd(Context context) {
		MobclickAgent.onPageEnd(context.getClass().getSimpleName());
		MobclickAgent.onPause(context);
	}

	/**
	 * Fragments record only the page name; session resume and pause come from the host's
	 * trackPageStart and trackPageEnd.
	 */
	public static void trackFragmentStart(Fragment fragment) {
		MobclickAgent.onPageStart(fragment.getClass().getSimpleName());
	}

	public static void trackFragmentEnd(Fragment fragment) {
		MobclickAgent.onPageEnd(fragment.getClass().getSimpleName());
	}

	/**
	 * Allows checks on any network type, and the listener shows the dialog only for
	 * UpdateStatus.Yes, so every other status is silent.
	 */
	public static void checkUpdateWithPopup(final Context context) {
		UmengUpdateAgent.update(context);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case UpdateStatus.Yes: // has update
					UmengUpdateAgent.showUpdateDialog(context, updateInfo);
					break;
				}
			}
		});
	}

	/**
	 * With the automatic popup turned off, the listener handles four statuses itself: a dialog for
	 * Yes and NoneWifi, a toast for No and Timeout, and nothing for any other status.
	 */
	public static void checkUpdateManually(final Context context) {
		UmengUpdateAgent.update(context);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case UpdateStatus.Yes: // has update
					UmengUpdateAgent.showUpdateDialog(context, updateInfo);
					break;
				case UpdateStatus.No: // has no update
					ToastUtil.showToast(context, "已经是最新的了");
					break;
				case UpdateStatus.NoneWifi: // none wifi
					UmengUpdateAgent.showUpdateDialog(context, updateInfo);
					break;
				case UpdateStatus.Timeout: // time out
					ToastUtil.showToast(context, "网络连接错误");
					break;
				}
			}
		});
	}

	public static void openFeedback(Context context) {
		FeedbackAgent agent = new FeedbackAgent(context);
		agent.startFeedbackActivity();
	}

	/**
	 * Returns null when offline, without touching the cache. An empty or null cached value counts
	 * as a miss. On a miss, a non-null result from AnzoTool.test is stored under the same key,
	 * with no position, and then returned.
	 */
	public static String getCachedString(String str, int position, Context context) {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			return null;
		}
		String key = str.toString();
		String cachedString = CacheHelper.getCache(key, position, context);
		if (TextUtils.isEmpty(cachedString)) {
			String string = AnzoTool.test(context);
			if (string != null) {
				CacheHelper.putCache(key, string, context);
			}
			return string;
		} else {
			return cachedString;
		}
	}
}
