/*
 * Runs the sign-in screen. initView clears the stored cookie and requests a picture captcha, whose
 * bytes are decoded on Volley's worker thread and handed to the main-thread handler for display,
 * while the response's Set-Cookie is saved. login checks the phone number, password and captcha
 * locally before posting them together with the account type picked in the popup. onNetSuccess
 * saves the returned token, then either opens MainActivity and closes this screen or shows a toast
 * for the server's error code. The back key exits the app only when it is pressed twice within two
 * seconds.
 */
package com.calriria.mall.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity2;
import com.calriria.mall.activity.MainActivity;
import com.calriria.mall.app.MallApplication;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.PublicUtils;
import com.calriria.mall.utils.StringUtils;
import com.calriria.mall.utils.ToastUtils;
import com.calriria.mall.utils.UpdateUtils;
import com.calriria.mall.widgets.MallToast;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {

    private EditText etPhoneNO, etPwd, etVerficationCode;
    private LinearLayout llPhone, llPhones, llCode, llPersonal, llType;
    private TextView tvForgetPwd, tvRegister, tvType;
    private ImageView ivVerificationCode, ivType;
    private Button btLogin;
    private PopupWindow mpw;
    /**
     * loginType is the value sent as login_type: "1" for the personal account type (the default
     * set in initView) and "0" for the organization type chosen in the popup.
     */
    private String loginType, type;
    private boolean loginError = false;
    private static final int SHOW_CODE = 1;
    private boolean isFirstLogin = true;//第一次进入标志位
    /**
     * Written on Volley's network thread in parseNetworkResponse and read on the main thread by
     * handler, so it holds the most recently decoded captcha.
     */
    Drawable codeDrawable;
    /**
     * Kept as a field so a successful login can store the same phone number that was submitted.
     */
    String name;//登录名

    @Override
    protected int setMyContentView() {
        return R.layout.fragment_login;
    }

    /**
     * 初始化view
     */
    @Override
    protected void initView() {
        // Cleared before the first captcha request below, so no stored cookie is sent with it;
        // the cookie in that request's response replaces it (in parseNetworkResponse).
        LocalInfoUtils.getInstance().putCookie("");
        LocalInfoUtils.getInstance().putUserIsRiskEvaluation("");

        // The first captcha is requested before the views are set up, so its image and cookie are
        // on their way before the user can submit.
        getVerificationCode();
        tvType = (TextView) rootView.findViewById(R.id.tv_type);
        tvType.setText("个人");
        tvType.setTextColor(getResources().getColor(R.color.white));
        loginType = "1";
        ivType = (ImageView) rootView.findViewById(R.id.iv_type);
        llType = (LinearLayout) rootView.findViewById(R.id.ll_type);
        llType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prearepareWindow(llType);
            }
        });
        etPhoneNO = (EditText) rootView.findViewById(R.id.et_phone_NO);
        etPhoneNO.setText(LocalInfoUtils.getInstance().getPhone());
        // Puts the cursor after the prefilled phone number so the user can edit from its end.
        etPhoneNO.setSelection(LocalInfoUtils.getInstance().getPhone().length());
        etPwd = (EditText) rootView.findViewById(R.id.et_pwd);
        etPwd.setHint("请输入您的密码");
        tvForgetPwd = (TextView) rootView.findViewById(R.id.tv_forget_pwd);
        tvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFragmentActivity2.switchFragment(mActivity, ForgetPwdOneFragment.class.getName(), "手机验证");
            }
        });
        llCode = (LinearLayout) rootView.findViewById(R.id.ll_code);
        etVerficationCode = (EditText) rootView.findViewById(R.id.et_verification_code);
        ivVerificationCode = (ImageView) rootView.findViewById(R.id.iv_verification_code);
        ivVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerificationCode();
            }
        });
        btLogin = (Button) rootView.findViewById(R.id.bt_login);
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        tvRegister = (TextView) rootView.findViewById(R.id.tv_regeister);
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFragmentActivity2.switchFragment(mActivity, RegisterFragment.class.getName(), "");
            }
        });
    }

    /**
     * Builds a new popup on every tap, anchored under the given view, whose two entries set the
     * type label and loginType and then close the popup.
     */
    private void prearepareWindow(final View view) {
        final View contentView = View.inflate(mActivity, R.layout.layout_customer_type, null);
        final TextView tvPersonal = (TextView) contentView.findViewById(R.id.tv_personal);
        llPersonal = (LinearLayout) contentView.findViewById(R.id.ll_personal);
        // The popup is as wide as the anchor and twice its measured height, e.g. a 300x40 px
        // anchor gives a 300x80 px popup.
        mpw = new PopupWindow(contentView, view.getMeasuredWidth(), view.getMeasuredHeight() * 2, true);
        // Y scale goes from 0 to 1 with the pivot at the top edge (pivotY 0), so the list unrolls
        // downward; X stays at 1, so pivotX has no effect.
        ScaleAnimation animation = new ScaleAnimation(1f, 1f, 0, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(250);
        contentView.startAnimation(animation);
        mpw.setOutsideTouchable(true);
        mpw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int location[] = new int[2];
        view.getLocationInWindow(location);   //获取当前View的坐标
        // Window coordinates of the anchor plus its height place the popup's top-left corner right
        // under the anchor.
        mpw.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] + view.getMeasuredHeight());
        // The reverse of the opening animation: the list shrinks from full height toward its top
        // edge over 250 ms.
        final ScaleAnimation animation2 = new ScaleAnimation(1f, 1f, 1f, 0, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation2.setDuration(250);
        llPersonal.setOnClickListener(new View.OnClickListener() {//点击个人
            @Override
            public void onClick(View v) {
                tvPersonal.setTextColor(getResources().getColor(R.color.orange_fcaa2f));
                tvPersonal.setBackgroundColor(getResources().getColor(R.color.white));
                contentView.startAnimation(animation2);
                animation2.setFillAfter(true);
                mpw.dismiss();
                llPersonal.setBackground(getResources().getDrawable(R.drawable.white_top_radius_bg));
                tvType.setText("个人");
                tvType.setTextColor(getResources().getColor(R.color.white));
                loginType = "1";
            }
        });

        final TextView tvOrgnzation = (TextView) contentView.findViewById(R.id.tv_organization);
        tvOrgnzation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvOrgnzation.setTextColor(getResources().getColor(R.color.orange_fcaa2f));
                tvOrgnzation.setBackgroundColor(getResources().getColor(R.color.white));
                contentView.startAnimation(animation2);
                animation2.setFillAfter(true);
                mpw.dismiss();
                tvType.setText("机构");
                tvType.setTextColor(getResources().getColor(R.color.white));
                loginType = "0";
            }
        });
    }

    /**
     * 检查更新
     */
    @Override
    protected void initData() {
        UpdateUtils.checkForUpdaters(mActivity);
    }

    /**
     * Fetches a captcha image with the stored cookie attached; the response is consumed entirely
     * inside parseNetworkResponse, and deliverResponse ignores its argument.
     */
    private void getVerificationCode() {
        String url = DataHandler.URL_DOMAIN + "/app/imgCode.action?type=2";
        Request<Byte> request = new Request<Byte>(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onCodeFailed(volleyError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-Requested-With", "XMLHttpRequest");
                headers.put("Accept", "application/json");
                // On the first call this is the empty cookie stored in initView; on later
                // refreshes it is the Set-Cookie saved from an earlier captcha response.
                headers.put("cookie", LocalInfoUtils.getInstance().getCookie());
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("connection", "close");

                return headers;
            }

            @Override
            protected Response<Byte> parseNetworkResponse(NetworkResponse response) {
                ByteArrayInputStream bais = new ByteArrayInputStream(response.data);
                // createFromStream decodes the raw image bytes; the "image" string is only a
                // source name, not a format.
                codeDrawable = Drawable.createFromStream(bais, "image");

                Message msg = Message.obtain();
                msg.what = SHOW_CODE;
                // parseNetworkResponse runs off the main thread, so the view is updated by posting
                // SHOW_CODE to handler instead of touching ivVerificationCode here.
                handler.sendMessage(msg);

                LogUtils.e("jack.log", "http...response.header.cookie..:" + (response.headers.get("Set-Cookie") != null ? "received" : "none"));
                // The cookie is saved only when the response carries one, so a response without
                // Set-Cookie leaves the earlier value in place.
                if (response.headers.get("Set-Cookie") != null) {
                    LocalInfoUtils.getInstance().putCookie(response.headers.get("Set-Cookie"));
                }
                // 图片已通过handler显示，不需要分发结果
                return null;
            }

            @Override
            protected void deliverResponse(Byte aByte) {
            }
        };

        // A maxNumRetries of -1 means a failed captcha request is never retried.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(0, -1, 0f);
        request.setRetryPolicy(policy);
        MallApplication.requestQueue.add(request);
    }

    private void onCodeFailed(VolleyError error) {
        // 加载验证码错误
    }


    /**
     * Checks run in order: empty phone, phone format, empty password, then empty captcha. Only the
     * first failing check shows a toast, e.g. an empty phone with an empty password reports only
     * the phone, and no request is sent unless all four pass.
     */
    private void login() {
        name = etPhoneNO.getText().toString();
        String pwd = etPwd.getText().toString();

        if (StringUtils.checkStringEmpty(name)) {
            ToastUtils.showWhiteToast(mActivity, getResources().getString(R.string.phone_no_empty));
        } else if (!StringUtils.checkPhoneNumber(name)) {
            ToastUtils.showWhiteToast(mActivity, getResources().getString(R.string.please_input_the_right_phone_no));
        } else if (StringUtils.checkStringEmpty(pwd)) {
            ToastUtils.showWhiteToast(mActivity, getResources().getString(R.string.pwd_empty));
        } else {

            Map<String, String> dataMap = DataHandler.getParameters();
            dataMap.put("phone_no", name);
            dataMap.put("password", pwd);
            dataMap.put("login_type", loginType);

            String code = etVerficationCode.getText().toString();
            if (StringUtils.checkStringEmpty(code)) {
                ToastUtils.showWhiteToast(mActivity, "图片验证码不能为空");
            } else {
                dataMap.put("img_code", code);
                requestForInit(dataMap, "/app/loginCheck.action");
            }
        }

    }


    @Override
    public void onNetSuccess(Request request, JSONObject jsonObject) {
        super.onNetSuccess(request, jsonObject);
        String contextPath = (String) request.getTag();
        String status = jsonObject.optString("status");

        try {
            String token = jsonObject.getJSONObject("data").getString("userIdEncry");
            LocalInfoUtils.getInstance().putToken(token);
            LogUtils.d("login.....token saved");
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (status.equals("0")) {
                // The customer type is saved as a boolean: true for personal ("1"), false for
                // anything else.
                if (loginType.equals("1")) {
                    LocalInfoUtils.getInstance().putCustType(true);
                } else {
                    LocalInfoUtils.getInstance().putCustType(false);
                }
                Intent intent = new Intent(mActivity, MainActivity.class);
                intent.putExtra("main_tab", "我的帐户");
                startActivity(intent);

                // The phone is saved only on success; initView reads it back to prefill the phone
                // field next time.
                LocalInfoUtils.getInstance().setPhone(name);
                mActivity.finish();
            } else {
                String result = jsonObject.optString("code");
                LogUtils.d("login.....result:" + result);
                switch (result) {
                    // Code "0" with a non-zero status shows nothing.
                    case "0":
                        break;
                    case "1"://用户名或密码错误
                        ToastUtils.showWhiteToast(mActivity, getResources().getString(R.string.pwd_error));
                        break;
                    case "2"://密码输入错误次数超过5次，请重设密码
                        ToastUtils.showWhiteToast(mActivity, getString(R.string.pwd_input_error_more_than_5_times));
                        break;
                    case "5"://密码输入错误次数超过5次，请重设密码
                        ToastUtils.showWhiteToast(mActivity, getString(R.string.pwd_input_error_more_than_5_times));
                        break;
                    case "6"://手机号未注册
                        ToastUtils.showWhiteToast(mActivity, getString(R.string.the_phone_no_not_registered));
                        break;
                    case "10"://图片验证码错误
                        ToastUtils.showWhiteToast(mActivity, "图片验证码错误");
                        // A new captcha is fetched so the rejected one cannot be submitted again.
                        getVerificationCode();
                        break;

                    default:
                        ToastUtils.showWhiteToast(mActivity, "登录失败");
                        break;
                }
            }
        }


    }

    /**
     * Created while the fragment is being built, so it handles messages on the main thread, where
     * the captcha ImageView can be updated; FIT_XY stretches the image to the view's size.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_CODE:
                    ivVerificationCode.setScaleType(ImageView.ScaleType.FIT_XY);
                    ivVerificationCode.setImageDrawable(codeDrawable);
                    break;
            }
        }

    };

    @Override
    public void onPause() {
        super.onPause();
        //统计页面
        MobclickAgent.onPageEnd("LoginFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        isFirstLogin = false;
        //统计页面
        MobclickAgent.onPageStart("LoginFragment");
    }

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    long exitTime = 0;

    @Override
    public void finishFragment() {
        // Exits only if the previous toast was under 2000 ms ago, e.g. presses at 10000 and 11500
        // ms differ by 1500, so the second press exits; presses at 10000 and 12500 ms differ by
        // 2500, so the toast is shown again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            MallToast.showToast(getActivity(), "再按一次退出");
            exitTime = System.currentTimeMillis();
        } else {
            PublicUtils.finishAllActivitys();
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
            mActivity.moveTaskToBack(true);
        }
    }
}
