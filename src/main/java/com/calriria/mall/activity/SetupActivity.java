/*
 * Splash screen that runs a timer countdown while two server requests are in flight, then moves on
 * to the guide, login or main screen. onCreate starts the timer, then asks for update info and for
 * login state. onNetSuccess stores the update model in UpdateUtils and sets isLogin from the login
 * reply. The timer thread only counts totalTimer down and posts message 101. mHandler was created
 * while the activity was constructed, so it handles that message on that thread. It reads isLogin
 * as it stands at that moment, so a login reply that arrives later is not seen.
 */
package com.calriria.mall.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.fragment.LoginFragment;
import com.calriria.mall.model.UpdateInfoModel;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.PublicUtils;
import com.calriria.mall.utils.UpdateUtils;
import com.google.gson.Gson;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SetupActivity extends BaseActivity {
    /***是否登录***/
    public static final String IF_LOGIN = "if_login";
    Timer mTimer;
    /**
     * Ticks left before the redirect. The first tick comes after one second and the rest follow
     * each second, so 3 goes to 2, 1 and then 0. The fourth tick, about four seconds in, sends
     * 101.
     */
    int totalTimer = 3;
    private AlertDialog dialog;//Dialog选择框
    /**
     * Set only to true, by a login reply whose code is not CF0004. It stays false if that reply
     * has not arrived when the timer fires.
     */
    private boolean isLogin = false;

    private Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    LogUtils.d("SetupActivity..isLogin:" + isLogin);
                    boolean ifGuideShow = LocalInfoUtils.getInstance().getGuideShow();
                    // If the guide was shown before, go to main when logged in and to the login
                    // fragment otherwise. Each branch finishes this activity so Back does not
                    // return to it.
                    if (ifGuideShow) {
                        if (isLogin) {
                            Intent main = new Intent(SetupActivity.this, MainActivity.class);
                            startActivity(main);
                            finish();
                        } else {
                            CommonFragmentActivity2.switchFragment(SetupActivity.this, LoginFragment.class.getName(), "", "login");
                            finish();
                        }

                    } else {
                        // 引导页尚未展示过，先进入引导页
                        Intent guide = new Intent(SetupActivity.this, GuideActivity.class);
                        guide.putExtra(IF_LOGIN, isLogin);
                        startActivity(guide);
                        finish();
                    }

                    break;
                case 102:
                    // 重新开始计时
                    if (totalTimer >= 2) {
                        totalTimer = 1;
                        // The old timer is cancelled first, or two timers would count down the
                        // same totalTimer.
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        startTimer();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublicUtils.mAllActivitys.add(this);
        setContentView(R.layout.activity_setup);
        // The timer starts before either request, so the redirect happens on schedule whether or
        // not the replies come back.
        startTimer();
        checkVersion();
        checkLoginState();
    }

    /**
     * 请求服务器，查询当前是否已登录
     */
    private void checkLoginState() {
        Map<String, String> map = DataHandler.getParameters();
        // onNetSuccess tells the two replies apart by comparing the request tag with this path.
        postDate(map, "/isLogin.action"
                , "/isLogin.action");
    }

    private void startTimer() {
        mTimer = new Timer();
        mTimer.schedule(new StartTimerTask(), 1000, 1000);
    }

    /**
     * 请求服务器，查看版本更新信息
     */
    private void checkVersion() {
        Map<String, String> map = DataHandler.getParameters();
        map.put("type", "1");
        postDate(map, "/app/appUpdateQuery.action"
                , "/app/appUpdateQuery.action");
    }

    @Override
    public void onNetSuccess(Request request, JSONObject data) {
        super.onNetSuccess(request, data);
        LogUtils.d("setup activity tag:" + (String) request.getTag());
        if(((String) request.getTag()).equals("/app/appUpdateQuery.action")) {
            // A reply without a "data" object leaves the model held by UpdateUtils as it is;
            // otherwise the parsed model replaces it.
            JSONObject dataJO = data.optJSONObject("data");
            if (dataJO == null) {
                return;
            }
            UpdateInfoModel model = new UpdateInfoModel();
            Gson gson = new Gson();
            model = gson.fromJson(dataJO.toString(), UpdateInfoModel.class);
            UpdateUtils.setModel(model);

            LogUtils.d("setModel:" + model.toString());
        } else if (((String) request.getTag()).equals("/isLogin.action")) {
            try {
                // Any code other than CF0004 counts as logged in. A reply without a code throws
                // here and is swallowed, which leaves isLogin false.
                String code = data.getString("code");
                if (!code.equals("CF0004")) {
                    isLogin = true;
                    LogUtils.d("SetupActivity.........code:" + data.getString("code"));

                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void tokenRight() {
        super.tokenRight();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开启动页后不再计时跳转
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private class StartTimerTask extends TimerTask {
        @Override
        public void run() {
            LogUtils.d("SetupActivity......run...totalTimer:" + totalTimer);
            // The tick that finds 0 sends 101 and cancels its own timer, so the redirect is posted
            // once.
            if (totalTimer > 0) {
                totalTimer--;
            } else {
                mHandler.sendEmptyMessage(101);
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        }
    }

}
