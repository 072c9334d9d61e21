/*
 * Runs the first step of resetting a forgotten login password. The user picks a customer type from
 * a dropdown popup, enters a phone number, requests an SMS code and then submits the phone number
 * and code for checking. Click handlers set up in initView check the input on the device and send
 * the requests. Replies come back through onNetSuccess, which tells them apart by request tag.
 * When the code is accepted, the phone number, code and customer type are saved with SPUtils under
 * the public keys below, and the second step opens in a new screen that reads them back.
 */
package com.calriria.mall.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity2;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.SPUtils;
import com.calriria.mall.utils.StringUtils;
import com.calriria.mall.utils.ToastUtils;
import com.calriria.mall.widgets.MyTimeCount;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class ForgetPwdOneFragment extends BaseFragment {

    /**
     * Filled from the input fields on each click, then saved for the next step in onNetSuccess.
     */
    private String phoneNO;
    /**
     * The popup sets this to "1" or "0", but nextStep overwrites it with the label text, so the
     * value saved for step two is "个人" or "机构".
     */
    private String custType;
    private String SMSNO;

    /**
     * Keys shared with ForgetPwdTwoFragment, which reads the saved values back under the same
     * names.
     */
    public static final String PHONE_NO = "phoneNO";
    public static final String CODE = "code";
    public static final String CUST_TYPE = "custType";

    private TextView tvType; // 客户类型
    private ImageView ivType; // 客户类型图标
    private LinearLayout llType; // 客户类型布局
    private LinearLayout llPersonal; // 客户类型布局
    private EditText etPhoneNO; // 手机号
    private EditText etSMSNO; // 短信验证码
    private TextView tvGetCode; // 获取短信验证码
    private Button btNextStep; // 下一步OK按钮

    /**
     * Replaced by a new popup each time llType is clicked.
     */
    private PopupWindow mpw;

    @Override
    protected int setMyContentView() {
        return R.layout.fragment_forget_pwd_one;
    }

    @Override
    protected void initView() {
        // 客户类型
        tvType = (TextView) rootView.findViewById(R.id.tv_type);
        // This placeholder label also marks "nothing chosen", and nextStep compares against it, so
        // the two strings must stay identical.
        tvType.setText("个人/机构");
        ivType = (ImageView) rootView.findViewById(R.id.iv_type);
        // 点小箭头是弹出PopWindow
        llType = (LinearLayout) rootView.findViewById(R.id.ll_type);
        llType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prearepareWindow(llType);
            }
        });
        // 手机号
        etPhoneNO = (EditText) rootView.findViewById(R.id.et_phone_NO);
        // 短信验证码
        etSMSNO = (EditText) rootView.findViewById(R.id.et_code);
        // 获取验证码
        tvGetCode = (TextView) rootView.findViewById(R.id.tv_get_code);
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取短信验证码
                getVerificationCode();
            }
        });

        // 下一步ok
        btNextStep = (Button) rootView.findViewById(R.id.bt_next_step);
        btNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });

    }

    /**
     * Builds a new dropdown on every call, sized to the anchor's width and twice its height, and
     * shows it directly under the anchor. Choosing an item writes the label into tvType and plays
     * a shrink animation on the list.
     */
    private void prearepareWindow(View v) {
        final View contentView = View.inflate(mActivity, R.layout.layout_customer_type, null);
        final TextView tvPersonal = (TextView) contentView.findViewById(R.id.tv_personal);
        llPersonal = (LinearLayout) contentView.findViewById(R.id.ll_personal);
        // The last argument makes the popup focusable, so it takes touch and key input while it is
        // shown.
        mpw = new PopupWindow(contentView, v.getMeasuredWidth()
                , v.getMeasuredHeight() * 2, true);
        // Scales only vertically, from 0 to full height, with the pivot on the top edge, so the
        // list unrolls downward over 250 ms.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(250);
        contentView.startAnimation(animation);
        mpw.setOutsideTouchable(true);
        // A background is set so that touches outside the window can close it.
        mpw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int[] location = new int[2];
        v.getLocationInWindow(location);
        // The anchor's window position plus its height puts the popup's top on the anchor's
        // bottom; for example, an anchor at y=300 with height 120 gives y=420.
        mpw.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] + v.getMeasuredHeight());
        final ScaleAnimation animation2 = new ScaleAnimation(1.0f, 1.0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation2.setDuration(250);//动画时间
        llPersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvPersonal.setTextColor(getResources().getColor(R.color.orange_fcaa2f));
                tvPersonal.setBackgroundColor(getResources().getColor(R.color.white));
                contentView.startAnimation(animation2);
                // Fill-after keeps the list at zero height once the shrink ends, instead of
                // letting it spring back to full size.
                animation2.setFillAfter(true);
                llPersonal.setBackground(getResources().getDrawable(R.drawable.white_top_radius_bg));
                tvType.setText("个人");
                tvType.setTextColor(getResources().getColor(R.color.white));
                // This code lasts only until nextStep replaces it with the label text.
                custType = "1";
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
                tvType.setText("机构");
                tvType.setTextColor(getResources().getColor(R.color.white));
                custType = "0";
            }
        });

    }

    @Override
    protected void initData() {

    }

    /**
     * 获取短信认证码
     */
    private void getVerificationCode() {
        // Checks run in the order empty, then format, so an empty field shows only the
        // empty-number toast.
        phoneNO = etPhoneNO.getText().toString();
        if (StringUtils.checkStringEmpty(phoneNO)) {
            ToastUtils.showWhiteToast(mActivity, getResources().getString(R.string.phone_no_empty));
        } else if (!StringUtils.checkPhoneNumber(phoneNO)) {
            ToastUtils.showWhiteToast(mActivity, getResources().getString(R.string.please_input_the_right_phone_no));
        } else {
            Map<String, String> datamap = DataHandler.getParameters();
            // 短信验证码
            datamap.put("phone", phoneNO);
            // 图形验证码默认传空
            datamap.put("img_code", "");
            // 11 重置登录密码
            datamap.put("type", "11");
            // This tag string is the one onNetSuccess matches to start the resend countdown.
            performRequest(datamap, "getSpecialVerificationCode", "/app/messageCertSend.action");
        }
    }

    private void nextStep() {
        // Reads the chosen type from the label. If the placeholder is still shown, the user never
        // picked a type and nothing else is checked.
        custType = tvType.getText().toString();
        if (custType.equals("个人/机构")) {
            ToastUtils.showWhiteToast(mActivity, getResources().getString(R.string.customer_type_empty));
            return;
        }
        phoneNO = etPhoneNO.getText().toString();
        SMSNO = etSMSNO.getText().toString();

        // Checks stop at the first failure: empty phone, bad phone format, empty code, then a code
        // length other than 6. For example, "12345" passes the first three checks and gets the
        // six-digit toast.
        if (StringUtils.checkStringEmpty(phoneNO)) {
            ToastUtils.showWhiteToast(mActivity, getString(R.string.phone_no_empty));
        } else if (!StringUtils.checkPhoneNumber(phoneNO)) {
            ToastUtils.showWhiteToast(mActivity, getString(R.string.please_input_the_right_phone_no));
        } else if (StringUtils.checkStringEmpty(SMSNO)) {
            ToastUtils.showWhiteToast(mActivity, getString(R.string.verification_code_can_not_be_empty));
        } else if (SMSNO.length() != 6) {
            ToastUtils.showWhiteToast(mActivity, getString(R.string.please_input_six_sms_code));
        } else {
            Map<String, String> map = DataHandler.getParameters();
            // 手机号
            map.put("phone", phoneNO);
            // 短信验证码
            map.put("code", SMSNO);
            // 11 重置登录密码
            map.put("type", "11");
            // Both the tag and the path are the URL, so this reply lands in the default branch of
            // onNetSuccess.
            postDate(map, "/app/validateSmsCode.action", "/app/validateSmsCode.action");
        }
    }


    /**
     * Dispatches replies by request tag. The SMS request has its own branch, and every other tag
     * is handled as the code check. In both branches only status "0" counts as success.
     */
    @Override
    public void onNetSuccess(Request request, JSONObject json) {
        super.onNetSuccess(request, json);
        String tag = (String) request.getTag();
        String status = json.optString("status");
        String msg = json.optString("msg");
        switch (tag) {
            case "getSpecialVerificationCode":
                // 获取短信认证码
                switch (status) {
                    case "0":
                        // 倒计时
                        MyTimeCount myTimeCount = new MyTimeCount(mActivity, tvGetCode);
                        myTimeCount.start();
                        break;
                    default:
                        LogUtils.d("msg:" + msg);
                        // When the send fails, the server's own msg is shown.
                        ToastUtils.showWhiteToast(mActivity, msg);
                        break;
                }
                break;
            default:
                /**
                 * 下一步
                 * */
                if (json.optString("status").equals("0")) {
                    // 客户类型&&手机号传递到下个页面
                    CommonFragmentActivity2.switchFragment(mActivity, ForgetPwdTwoFragment.class.getName(), "重置登录密码");
                    // These values are stored right after switchFragment is called, within the
                    // same click reply. ForgetPwdTwoFragment reads them only when its submit
                    // button is pressed.
                    SPUtils.put(mActivity, PHONE_NO, phoneNO);
                    SPUtils.put(mActivity, CODE, SMSNO);
                    SPUtils.put(mActivity, CUST_TYPE, custType);
                    // Finishing this activity means step one is not returned to from step two.
                    mActivity.finish();
                } else {
                    // Any non-zero status shows the same fixed message, and the server's msg is
                    // not used here.
                    ToastUtils.showWhiteToast(mActivity, getString(R.string.verification_code_is_not_correct));
                }
                break;
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart so the analytics can pair the two
        // calls.
        MobclickAgent.onPageEnd("ForgetPwdOneFragment"); // 页面统计结束
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(getClass().getName() + ":onResume");
        MobclickAgent.onPageStart("ForgetPwdOneFragment"); // 页面统计开始

    }
}
