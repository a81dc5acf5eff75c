/*
 * Shows a user's profile in two modes chosen by fragment arguments: the signed-in user's own
 * centre, or another user's home page. onCreate reads the user id and the mode, onCreateView sets
 * up the banner for that mode, and onActivityCreated creates a UserRequester with this fragment as
 * its callback and chooses what to load. Responses come back in onSuccess keyed by request code
 * (100 other user, 103 self, 102 follow, 101 unfollow) and feed fillUserInfo, which binds every
 * profile view from the shared userInfo field. Clicks lead to login, follow lists, content lists
 * and settings, and onResume refreshes the own centre when it is shown again.
 */
package com.evvenix.module.user.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.evvenix.ImageDisplayOptions;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.UserBean;
import com.evvenix.account.AccountManager;
import com.evvenix.module.user.R;
import com.evvenix.module.user.account.LoginActivity;
import com.evvenix.module.user.account.RegisterActivity;
import com.evvenix.module.user.dao.UserRequester;
import com.evvenix.module.user.ui.activity.SettingActivity;
import com.evvenix.module.user.ui.activity.UserFanAndAttentionActivity;
import com.evvenix.module.user.ui.activity.UserGameInfoBindActivity;
import com.evvenix.module.user.ui.activity.UserInfoActivity;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.FileUtil;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseCallback;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseFragment;
import com.evvenix.ui.DefaultImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心和用户主页的fragment
 */
public class UserFragment extends BaseFragment implements
        View.OnClickListener, ResponseCallback {

    public static final String TAG = "UserFragment";
    /**
     * Profile currently bound to the views, taken from a response or from the session cache; it
     * must be non-null before fillUserInfo or any click that reads counts runs.
     */
    private UserBean.UserMasterBean userInfo;
    private UserRequester requester;
    private TextView userReplyText;
    private TextView userTopicText;
    private ImageView avatar;
    private ImageView sexIcon;
    private TextView nickname;
    private TextView age;
    private TextView signature;
    private TextView fans;
    private TextView attention;
    private TextView userReplyCount;
    private TextView userTopicCount;
    private TextView favCount;
    private WebView gameInfoView;
    private LinearLayout sexWrap;
    /**
     * Starts true and is cleared in fillUserInfo only when userId equals the signed-in user's id;
     * it decides the follow button, the content list types, avatar editing and whether the
     * JavaScript bridge is attached.
     */
    private boolean isOtherUser = true;
    /**
     * Read from the is_personal_center argument; true for the own user centre, which shows
     * settings, and the login page when signed out.
     */
    private boolean isPersonalCenter = false;
    /**
     * Lets onResume skip its reload on the first resume of the personal centre, because
     * onActivityCreated already loads data at that point.
     */
    private boolean firstLoad = true;
    /**
     * Id of the profile shown, from the user_id argument; it may be empty for a signed-out
     * personal centre and is replaced by the session id after login.
     */
    private String userId;
    private TextView attentionButton;
    private ActionBar actionBar;
    /**
     * Child 0 is the profile page; child 1 is shown when the personal centre has no signed-in
     * user.
     */
    private ViewAnimator animator;

    /**
     * 用户中心
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // 个人中心和用户主页都用的这个
        mView = inflater.inflate(R.layout.fragment_user, container, false);
        animator = (ViewAnimator) mView.findViewById(R.id.animator_container);
        // Attention button
        attentionButton = (TextView) mView.findViewById(R.id.attention_operate);

        // 区别用户中心页和用户主页
        if (isPersonalCenter) {
            // In the own centre there is no back button, and the settings entry opens
            // SettingActivity.
            mView.findViewById(R.id.banner_back).setVisibility(View.GONE);
            mView.findViewById(R.id.setting).setOnClickListener(this);
        } else {
            // Another user's page hides settings, icon and title, and its back button closes the
            // hosting activity.
            mView.findViewById(R.id.setting).setVisibility(View.GONE);
            mView.findViewById(R.id.icon).setVisibility(View.GONE);
            mView.findViewById(R.id.banner_title).setVisibility(View.GONE);
            mView.findViewById(R.id.banner_back).setOnClickListener(this);
        }

        return mView;
    }

    /**
     * 加载用户信息
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 请求数据
        requester = new UserRequester();
        // The requester reports every request to onSuccess or onError with the code passed to get
        // or post, so the listener must be set before loadUserState sends anything.
        requester.setListener(this);
        loadUserState();
    }

    /**
     * Chooses the page and the data source. With a user id, another user's data is fetched as
     * request 100, while the own centre fetches as request 103 when online and otherwise binds the
     * cached session profile if signed in. With no id, a signed-out own centre hides the follow
     * button and shows page 1; in any other case the animator keeps its current child.
     */
    private void loadUserState() {
        // The login and register buttons are wired here whichever page ends up shown.
        mView.findViewById(R.id.login).setOnClickListener(this);
        mView.findViewById(R.id.register).setOnClickListener(this);
        if (!TextUtils.isEmpty(userId)) {
            showPage(0);
            if (!isPersonalCenter) {
                // Favourites belong to the own centre only, so another user's page hides that
                // entry.
                mView.findViewById(R.id.my_fav).setVisibility(View.GONE);
                requestOtherUserInfo();
            } else {
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    requestMyUserInfo();
                } else {
                    if (AccountManager.getInstance().getSession().isLoggedIn()) {
                        userInfo = AccountManager.getInstance().getSession().getUserInfo();
                        fillUserInfo();
                    }
                }
            }
        } else {
            // 此处为个人中心
            if (isPersonalCenter && !AccountManager.getInstance().getSession().isLoggedIn()) {
                attentionButton.setVisibility(View.GONE);
                showPage(1);
            }
        }
    }

    private void showPage(int position) {
        animator.setDisplayedChild(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them userId stays null and isPersonalCenter stays false,
        // and loadUserState then loads nothing.
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("user_id");
            isPersonalCenter = bundle.getBoolean("is_personal_center");
        }
    }

    /**
     * 填充用户信息控件
     */
    private void fillUserInfo() {
        // Responses can arrive after the fragment is detached; returning here stops getActivity()
        // from being null and getString from throwing for a fragment that is not added.
        if (!isAdded()) {
            return;
        }
        // This only ever clears isOtherUser; an id that does not match leaves the current value in
        // place.
        if (!TextUtils.isEmpty(userId)
                && AccountManager.getInstance().getSession().isLoggedIn()
                && AccountManager.getInstance().getSession().getUserId()
                        .equals(userId)) {
            isOtherUser = false;
        }

        // Views are looked up again on every call, so fillUserInfo can run many times (after
        // login, on resume, on each response) and rebinds everything each time.
        mView.findViewById(R.id.homepage_fan_layout).setOnClickListener(this);
        mView.findViewById(R.id.homepage_attention_layout).setOnClickListener(
                this);
        mView.findViewById(R.id.user_topic).setOnClickListener(this);
        mView.findViewById(R.id.user_reply).setOnClickListener(this);
        mView.findViewById(R.id.my_fav).setOnClickListener(this);
        attentionButton.setOnClickListener(this);
        avatar = (ImageView) mView.findViewById(R.id.avatar);
        sexIcon = (ImageView) mView.findViewById(R.id.sex);
        nickname = (TextView) mView.findViewById(R.id.nickname);
        age = (TextView) mView.findViewById(R.id.age);
        signature = (TextView) mView.findViewById(R.id.signature);
        fans = (TextView) mView.findViewById(R.id.fans);
        attention = (TextView) mView.findViewById(R.id.attention);
        sexWrap = (LinearLayout) mView.findViewById(R.id.sex_wrap);
        userTopicText = (TextView) mView.findViewById(R.id.user_topic_tv);
        userReplyText = (TextView) mView.findViewById(R.id.user_reply_tv);
        userReplyCount = (TextView) mView.findViewById(R.id.user_reply_count_tv);
        userTopicCount = (TextView) mView.findViewById(R.id.user_topic_count_tv);
        favCount = (TextView) mView.findViewById(R.id.fav_count_tv);
        gameInfoView = (WebView) mView.findViewById(R.id.user_game_info);
        // The bundled appConfig.json can hide the game card when user_game_info is hide; INVISIBLE
        // keeps its space in the layout. If the JSON cannot be parsed, the card stays visible.
        String configJson = FileUtil.readAssetFile(getActivity(),
                "appConfig.json");
        try {
            JSONObject object = new JSONObject(configJson);
            String userGameInfo = object.optString("user_game_info");
            if ("hide".equals(userGameInfo)) {
                gameInfoView.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        gameInfoView.getSettings().setJavaScriptEnabled(true);
        gameInfoView.setWebChromeClient(new WebChromeClient());
        // The android bridge is exposed to page script only on the viewer's own profile; on
        // another user's page any earlier registration under that name is removed before loading.
        if (isOtherUser) {
            gameInfoView.removeJavascriptInterface("android");
        } else {
            gameInfoView.addJavascriptInterface(new JavaScriptInterface(
                    getActivity()), "android");
        }
        // Consuming ACTION_MOVE stops drag gestures from reaching the WebView, so the card does
        // not scroll; taps and other events still pass through.
        gameInfoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
        // The game card URL is loaded only when present; an empty value leaves the WebView as it
        // was.
        if (!TextUtils.isEmpty(userInfo.getGamecard())) {
            gameInfoView.loadUrl(userInfo.getGamecard());
        }
        ImageLoader.getInstance().displayImage(userInfo.getAvatar(), avatar,
                ImageDisplayOptions.defaultOptions, new DefaultImageLoadingListener());
        avatar.setOnClickListener(this);
        nickname.setText(userInfo.getNickName());
        signature.setText(userInfo.getSignature());
        fans.setText(userInfo.getFans());
        attention.setText(userInfo.getAttentions());
        userReplyCount.setText(userInfo.getUser_reply());
        userTopicCount.setText(userInfo.getUser_topic());
        // An empty favourites count keeps the text already in favCount instead of clearing it.
        if (!TextUtils.isEmpty(userInfo.getUser_fav())) {
            favCount.setText(userInfo.getUser_fav());
        }

        // Sex code 1 selects the male icon and background, 2 the female ones, and any other value
        // hides the whole badge.
        if (userInfo.getSex() == 1) {
            sexWrap.setVisibility(View.VISIBLE);
            sexIcon.setVisibility(View.VISIBLE);
            sexIcon.setImageResource(R.drawable.male_white);
            sexWrap.setBackgroundResource(R.drawable.fan_sex_bg_m);
        } else if (userInfo.getSex() == 2) {
            sexWrap.setVisibility(View.VISIBLE);
            sexIcon.setVisibility(View.VISIBLE);
            sexIcon.setImageResource(R.drawable.female_white);
            sexWrap.setBackgroundResource(R.drawable.fan_sex_bg_w);
        } else {
            sexIcon.setVisibility(View.GONE);
            sexWrap.setVisibility(View.GONE);
        }
        // Age is the difference between the year fields of today and of the parsed yyyy-MM-dd
        // birth, so month and day are ignored: birth year X and current year X+30 show 30 even
        // before the birthday. A negative result or an unparseable date leaves the age text
        // unchanged.
        if (!TextUtils.isEmpty(userInfo.getBirth())) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = sdf.parse(userInfo.getBirth());
                Date curDate = new Date();
                int userAge = curDate.getYear() - date.getYear();
                if (userAge >= 0) {
                    age.setText(String.valueOf(userAge));
                }
            } catch (ParseException e) {
            }
        } else {
            age.setText("");
        }
        // 其他用户
        if (isOtherUser) {
            // Theme colours come from EvvenixTheme, with the plain t_1/t_4 colour resources as
            // the fallback. The array stays null when the fragment has no activity, and then the
            // text colour is not touched.
            TypedArray attributes = null;
            if (getActivity() != null) {
                attributes = getActivity().obtainStyledAttributes(null,
                        R.styleable.EvvenixTheme);
            }
            // An Attented_user value of "1" means already followed, so the button offers unfollow
            // in theme colour t_1 on the white background; otherwise it offers follow in t_4 on
            // the common background. onSuccess switches between these looks after a follow request
            // succeeds.
            if (userInfo.getAttented_user() != null
                    && userInfo.getAttented_user().equals("1")) {
                attentionButton.setText("取消关注");
                if (attributes != null) {
                    int t1Color = attributes.getColor(R.styleable.EvvenixTheme_t_1,
                            getActivity().getResources().getColor(R.color.t_1));
                    attentionButton.setTextColor(t1Color);
                }
                attentionButton
                        .setBackgroundResource(R.drawable.btn_white_selector);
            } else {
                attentionButton.setText("关注TA");
                if (attributes != null) {
                    int t4Color = attributes.getColor(R.styleable.EvvenixTheme_t_4,
                            getActivity().getResources().getColor(R.color.t_4));
                    attentionButton.setTextColor(t4Color);
                }

                attentionButton
                        .setBackgroundResource(R.drawable.btn_common_selector);
            }
            // The styled attributes are recycled only after both branches have read their colour.
            if (attributes != null) {
                attributes.recycle();
            }
            userTopicText.setText(getString(R.string.user_topic));
            userReplyText.setText(getString(R.string.user_reply));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 100 means a login finished, so the session now holds the user and the profile
        // page is shown and bound from the cache. Result 200 switches to page 1.
        if (resultCode == 100) {
            userId = AccountManager.getInstance().getSession().getUserId();
            userInfo = AccountManager.getInstance().getSession().getUserInfo();
            showPage(0);
            fillUserInfo();
        } else if (resultCode == 200) {
            showPage(1);
        }
    }

    @Override
    public void onClick(View v) {
        // One bundle is shared by the branches below, and each puts in its own keys.
        Bundle bundle = new Bundle();
        int id = v.getId();
        // 登录按钮
        if (id == R.id.login) {
            MobclickAgent.onEvent(getActivity(), "userCenter_login");
            Intent intent = new Intent();
            intent.setClass(getActivity(), LoginActivity.class);
            // Login is started with request code 101 and a from extra of 100.
            intent.putExtra("from", 100);
            ActivityLauncher
                    .startActivityForResult(getActivity(), intent, 101);
        // 注册按钮
        } else if (id == R.id.register) {
            MobclickAgent.onEvent(getActivity(), "userCenter_register");
            Intent intent_register = new Intent();
            intent_register.setClass(getActivity(), RegisterActivity.class);
            ActivityLauncher
                    .startActivityForResult(getActivity(), intent_register, 101);
        // 粉丝按钮
        } else if (id == R.id.homepage_fan_layout) {
            MobclickAgent.onEvent(getActivity(), "userCenter_fans");
            // Fans and follow lists share one activity; isMyFans picks which list, and the count
            // already shown is passed along.
            bundle.putString("user_id", userId);
            bundle.putBoolean("isMyFans", true);
            bundle.putString("count", userInfo.getFans());
            ActivityLauncher
                    .startActivity(getActivity(), UserFanAndAttentionActivity.class, bundle);
        // 关注按钮
        } else if (id == R.id.homepage_attention_layout) {
            MobclickAgent.onEvent(getActivity(), "userCenter_attention");
            bundle.putString("user_id", userId);
            bundle.putBoolean("isMyFans", false);
            bundle.putString("count", userInfo.getAttentions());
            ActivityLauncher
                    .startActivity(getActivity(), UserFanAndAttentionActivity.class, bundle);
        // 关注操作
        } else if (id == R.id.attention_operate) {
            // Signed-out users are sent to login instead. On the own profile the button does
            // nothing, and on another user's page the follow state picks cancel (101) or follow
            // (102).
            if (!AccountManager.getInstance().getSession().isLoggedIn()) {
                ActivityLauncher.startActivity(getActivity(), LoginActivity.class);
            } else {
                if (isOtherUser) {
                    if (userInfo.getAttented_user() != null
                            && userInfo.getAttented_user().equals("1")) {
                        cancelAttention();
                    } else {
                        attentionUser();
                    }
                }
            }
        // 用户发帖
        } else if (id == R.id.user_topic) {
            MobclickAgent.onEvent(getActivity(), "userCenter_topic");
            // The entry is disabled so repeated taps cannot launch twice; onResume enables it
            // again.
            v.setEnabled(false);
            bundle.putString("user_id", userId);
            // The type value differs for the owner's topics and another user's topics.
            if (isOtherUser) {
                bundle.putString("type", "other_topic");
            } else {
                bundle.putString("type", "my_topic");
            }
            bundle.putString("count", userInfo.getUser_topic());
            AccountManager.getInstance().getUserContentModule()
                    .startActivity(getActivity(), 1, bundle);
        // 用户回复
        } else if (id == R.id.user_reply) {
            MobclickAgent.onEvent(getActivity(), "userCenter_reply");
            bundle.putString("user_id", userId);
            if (isOtherUser) {
                bundle.putString("type", "user_reply");
            } else {
                bundle.putString("type", "my_reply");
            }
            bundle.putString("count", userInfo.getUser_reply());
            AccountManager.getInstance().getUserContentModule()
                    .startActivity(getActivity(), 2, bundle);
        // 我的收藏
        } else if (id == R.id.my_fav) {
            MobclickAgent.onEvent(getActivity(), "userCenter_fav");
            if (!AccountManager.getInstance().getSession().isLoggedIn()) {
                ActivityLauncher.startActivity(getActivity(), LoginActivity.class);
            } else {
                // Disabled for the same reason as the topic entry and enabled again in onResume.
                v.setEnabled(false);
                bundle.putString("type", "fav");
                bundle.putString("user_id", userId);
                bundle.putString("count", userInfo.getUser_fav());
                AccountManager.getInstance().getUserContentModule()
                        .startActivity(getActivity(), 1, bundle);
            }
        // 用户资料
        } else if (id == R.id.avatar) {
            // 如果是本人点击头像进入编辑页面
            if (!isOtherUser) {
                // Only the owner, while signed in, opens the profile editor from the avatar; taps
                // on other users' avatars do nothing.
                if (AccountManager.getInstance().getSession().isLoggedIn()) {
                    ActivityLauncher.startActivity(getActivity(), UserInfoActivity.class);
                }
            }
        // 返回上页
        } else if (id == R.id.banner_back) {
            ActivityLauncher.finishActivity(getActivity());
        // 设置
        } else if (id == R.id.setting) {
            MobclickAgent.onEvent(getActivity(), "setting");
            Intent settingIntent = new Intent();
            settingIntent.setClass(getActivity(), SettingActivity.class);
            ActivityLauncher
                    .startActivityForResult(getActivity(), settingIntent, 103);
        }
    }

    /**
     * 添加关注
     */
    private void attentionUser() {
        // Sends the follow request as code 102 with the target id; onSuccess case 102 then updates
        // the button and the cached follow flag. Does nothing on the owner's page.
        if (isOtherUser) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("params[touserid]", userId);
            map.put("api", "user.setuserattention");
            requester.post(102, map);
        }
    }

    /**
     * 取消关注
     */
    private void cancelAttention() {
        // Sends the unfollow request as code 101; onSuccess case 101 restores the follow look and
        // records "0".
        if (isOtherUser) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("params[touserid]", userId);
            map.put("api", "user.canceluserattention");
            requester
                    .post(101,
                            map);
        }
    }

    /**
     * Fetches another user's profile by GET as code 100; userId must already be set.
     */
    public void requestOtherUserInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("params[touserid]", userId);
        map.put("api", "user.getotheruserinfo");
        requester.get(100, map);
    }

    /**
     * The own profile needs no target id; getSelf is used with code 103, and the result also
     * refreshes the session cache.
     */
    private void requestMyUserInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("api", "user.getuserinfo");
        requester.getSelf(103, map);
    }

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onSuccess(int requestCode, BaseBean baseBean) {
        // A null bean is ignored, leaving the page as it was.
        if (baseBean == null) {
            return;
        }
        switch (requestCode) {
            // 其他用户信息
            case 100:
                userInfo = ((UserBean) baseBean).getData();
                fillUserInfo();
                break;
            // 本人信息
            case 103:
                userInfo = ((UserBean) baseBean).getData();
                // 更新用户信息缓存
                AccountManager.getInstance().getSession()
                        .setUserInfo(userInfo);
                fillUserInfo();
                break;
            // 添加关注
            case 102:
                attentionButton.setBackgroundResource(R.drawable.btn_white_selector);
                // Follow success switches the button to the unfollow look and records "1", so the
                // next tap cancels.
                attentionButton.setTextColor(getResources().getColor(R.color.t_1));
                attentionButton.setText(getString(R.string.cancel_attention));
                ToastUtil.showToast(getActivity(), getString(R.string.attention_success));
                userInfo.setAttented_user("1");
                break;
            // 取消关注
            case 101:
                attentionButton.setBackgroundResource(R.drawable.btn_common_selector);
                attentionButton.setTextColor(getResources().getColor(R.color.white));
                attentionButton.setText(getString(R.string.attention));
                // Recording "0" makes the next tap on the button follow again.
                userInfo.setAttented_user("0");
                ToastUtil.showToast(getActivity(), getString(R.string.cancel_attention_success));
                break;
        default:
        	break;
        }
    }

    /**
     * Failed requests are dropped, so the page keeps whatever it showed last.
     */
    @Override
    public void onError(VolleyError error, int requestCode) {

    }

    /**
     * 重新加载当前登录用户信息
     */
    public void reloadSelfInfo() {
        // Rebinds the own centre from the session cache without a network call; it is ignored for
        // other users' pages and when signed out.
        if (isPersonalCenter) {
            if (AccountManager.getInstance().getSession().isLoggedIn()) {
                userId = AccountManager.getInstance().getSession().getUserId();
                userInfo = AccountManager.getInstance().getSession().getUserInfo();
                showPage(0);
                fillUserInfo();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On later resumes of the own centre the avatar is first redrawn from the cached profile,
        // and any exception there is swallowed so the refresh below still runs; then data is
        // fetched as code 103, or rebound from the cache when offline.
        if (isPersonalCenter && !firstLoad) {
            if (AccountManager.getInstance().getSession().isLoggedIn()) {
                try {
                    userInfo = AccountManager.getInstance().getSession().getUserInfo();
                    avatar = (ImageView) mView.findViewById(R.id.avatar);
                    ImageLoader.getInstance().displayImage(userInfo.getAvatar(), avatar);
                } catch (Exception e) {

                }
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    requestMyUserInfo();
                } else {
                    if (AccountManager.getInstance().getSession().isLoggedIn()) {
                        userInfo = AccountManager.getInstance().getSession().getUserInfo();
                        fillUserInfo();
                    }
                }
            }
        }
        // The first resume follows the load in onActivityCreated, so it only clears the flag.
        if (isPersonalCenter && firstLoad) {
            firstLoad = false;
        }
        // Enables again the entries that onClick disabled before launching content screens.
        mView.findViewById(R.id.user_topic).setEnabled(true);
        mView.findViewById(R.id.my_fav).setEnabled(true);
    }

    /**
     * Object exposed to the game card page under the name android; its context is the hosting
     * activity, cast back to Activity to launch the binding screen.
     */
    public class JavaScriptInterface {
        private Context context;

        public JavaScriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void bindGameInfo() {
            // Acts only when the loaded profile belongs to the signed-in user; any other call does
            // nothing.
            if (userInfo != null
                    && AccountManager.getInstance().getSession().isLoggedIn()
                    && userInfo.getUser_id().equals(AccountManager.getInstance()
                            .getSession().getUserId())) {
                ActivityLauncher.startActivity((Activity) context, UserGameInfoBindActivity.class);
            }
        }
    }
}
