/*
 * Runs the second step of resetting a forgotten login password. The user types the new password
 * twice and submits it along with the phone number, SMS code and customer type that
 * ForgetPwdOneFragment saved through SPUtils. Watchers on both fields remove a trailing space as
 * it is typed. nextStep validates the input and sends the reset request, and onNetSuccess shows
 * either a success dialog that leads to the login screen or a failure toast.
 */
package com.calriria.mall.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.SPUtils;
import com.calriria.mall.utils.StringUtils;
import com.calriria.mall.utils.ToastUtils;
import com.calriria.mall.widgets.MallAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class ForgetPwdTwoFragment extends BaseFragment {

    private EditText etPwd; // 密码
    private EditText etConfirmPwd;// 相同密码二次确认
    private Button btNextStep;// nextstep
    private String pwd;
    private String confirmPwd;

    @Override
    protected int setMyContentView() {
        return R.layout.fragment_forget_pwd_two;
    }

    @Override
    protected void initView() {
        // 密码
        etPwd = (EditText) rootView.findViewById(R.id.et_pwd);
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Only text whose last character is a space is caught, which covers a space typed at
            // the end. trim also drops any leading whitespace, and the cursor is moved back to the
            // end. The setText call fires this watcher again, but the trimmed text no longer ends
            // in a space, so it stops there.
            @Override
            public void afterTextChanged(Editable s) {
                // 禁止输入空格
                String tempPwd = etPwd.getText().toString();
                if (tempPwd.endsWith(" ")) {
                    ToastUtils.showWhiteToast(mActivity, getString(R.string.pwd_can_not_contains_space));
                    etPwd.setText(tempPwd.trim());
                    etPwd.setSelection(etPwd.getText().length());
                }

            }
        });
        // 相同密码二次确认
        etConfirmPwd = (EditText) rootView.findViewById(R.id.et_confirm_pwd);
        etConfirmPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            // Follows the same trailing-space rule as the password field.
            @Override
            public void afterTextChanged(Editable s) {
                // 禁止输入空格
                String tempPwd = etConfirmPwd.getText().toString();
                if (tempPwd.endsWith(" ")) {
                    ToastUtils.showWhiteToast(mActivity, getString(R.string.pwd_can_not_contains_space));
                    etConfirmPwd.setText(tempPwd.trim());
                    etConfirmPwd.setSelection(etConfirmPwd.getText().length());
                }
            }
        });
        // nextstep
        btNextStep = (Button) rootView.findViewById(R.id.bt_next_step);
        btNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });


    }

    @Override
    protected void initData() {

    }

    /**
     * Checks stop at the first failure in the order empty, mismatch, password rule, so a mismatch
     * is reported before the rule is tested.
     */
    private void nextStep() {
        pwd = etPwd.getText().toString();
        confirmPwd = etConfirmPwd.getText().toString();
        // 密码判断
        if (StringUtils.checkStringEmpty(pwd)) {
            ToastUtils.showWhiteToast(mActivity, getResources().getString(R.string.pwd_empty));
        } else if (!pwd.equals(confirmPwd)) { // 不相等
            ToastUtils.showWhiteToast(mActivity, getResources().getString(R.string.twice_pwd_inconsistent));
        } else if (!StringUtils.checkPassword(pwd)) {
            ToastUtils.showWhiteToast(mActivity, getResources().getString(R.string.pwd_rule));
        } else {
            // 请求数据
            Map map = DataHandler.getParameters();
            // 获取的手机号
            map.put("phone", SPUtils.get(mActivity, ForgetPwdOneFragment.PHONE_NO, ""));
            // 短信验证码
            map.put("code", SPUtils.get(mActivity, ForgetPwdOneFragment.CODE, ""));
            // 客户类型
            String custType = SPUtils.get(mActivity, ForgetPwdOneFragment.CUST_TYPE, "个人").toString();
            // Maps the label text saved by step one back to a code. Anything containing 个 (for
            // example 个人) sends "1", and anything else (for example 机构) sends "0". A missing value
            // defaults to 个人 and so sends "1".
            if (custType.contains("个")) {
                map.put("custType", "1");
            } else {
                map.put("custType", "0");
            }
            // 密码
            map.put("newpassword", pwd);
            // The reply arrives in onNetSuccess below.
            requestForInit(map, "/app/resetPwd.action");
        }
    }

    @Override
    public void onNetSuccess(Request request, JSONObject json) {
        super.onNetSuccess(request, json);
        /**
         * status    0 成功   1  失败
         * */
        String result = json.optString("status");
        // Statuses other than "0" and "1" fall through and give the user no feedback.
        switch (result) {
            case "0":
                // The dialog's single button leads to LoginFragment.
                MallAlertDialog.showOneButtonSuccessDialog(mActivity, "登录密码重置成功", "立即登录", LoginFragment.class.getName(), "");
                break;
            case "1":
                ToastUtils.showWhiteToast(mActivity, "密码修改失败");
                break;

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart in onResume.
        MobclickAgent.onPageEnd("ForgetPwdTwoFragment"); // 页面统计结束
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ForgetPwdTwoFragment"); // 页面统计开始
    }

}
