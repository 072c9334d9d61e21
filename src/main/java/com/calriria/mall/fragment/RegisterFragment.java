/*
 * Builds the registration screen: it collects a phone number, SMS code, a password typed twice, an
 * optional job number and an agreement checkbox, checks them locally, and then posts them to the
 * server. Asking for a code sends a request tagged "getSpecialVerificationCode", and registering
 * sends one tagged "/app/custRegist.action". onNetSuccess switches on that tag to start the
 * countdown or to handle the registration result. register() fills the phoneNO, smsno and pwd
 * fields, and the success handler and the resubmit listener read them back later. The job number
 * is held in jobNO, which a text watcher keeps current. Analytics page tracking starts in onResume
 * and ends in onPause.
 */
package com.calriria.mall.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity;
import com.calriria.mall.activity.MainActivity;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.StringUtils;
import com.calriria.mall.utils.ToastUtils;
import com.calriria.mall.widgets.MallAlertDialog;
import com.calriria.mall.widgets.MyTimeCount;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class RegisterFragment extends BaseFragment {

    private EditText etPhoneNO, etCode, etPwd, etConfirmPwd,etJobNO;
    private TextView tvEligilbeInvestorPromist, tvServiceProtocal, tvGetCode;
    private Button btRegister;
    private ImageView ivCheckBox;

    /**
     * Starts true, so the agreement is shown as accepted; register() refuses to submit while it is
     * false.
     */
    private boolean checkboxState = true;//勾选框状态
    /**
     * Kept equal to the job number field by its text watcher; an empty value means no broker
     * account is sent.
     */
    private String jobNO = "";
    /**
     * Set only in register(), so later readers (the success handler and the resubmit listener) see
     * the values from the last submit attempt, not the current field contents.
     */
    private String phoneNO, smsno, pwd, confirmPwd;
    /**
     * Held as fields because each dialog's button listeners are built before the dialog object is
     * returned, and they reach it through these fields to dismiss it.
     */
    AlertDialog dialog,authDialog;

    @Override
    protected int setMyContentView() {
        return R.layout.fragment_register;
    }

    @Override
    public void initView() {
        etPhoneNO = (EditText) rootView.findViewById(R.id.et_phone_NO);
        etCode = (EditText) rootView.findViewById(R.id.et_code);
        tvGetCode = (TextView) rootView.findViewById(R.id.tv_get_code);
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerificationCode();
            }
        });
        etPwd = (EditText) rootView.findViewById(R.id.et_pwd);
        etPwd.setHint(getString(R.string.pwd_rule));
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires only when the text ends with a space, e.g. "abc " becomes "abc". trim()
                // also strips leading whitespace but keeps inner spaces. The resulting setText
                // call triggers this watcher again, but the new text no longer ends with a space,
                // so it stops there. The cursor is then moved back to the end.
                String pwd = etPwd.getText().toString();
                if (pwd.endsWith(" ")) {
                    ToastUtils.showWhiteToast(mActivity , getString(R.string.pwd_can_not_contains_space));
                    etPwd.setText(pwd.trim());
                    etPwd.setSelection(etPwd.getText().length());
                }
            }
        });
        etConfirmPwd = (EditText) rootView.findViewById(R.id.et_confirm_pwd);
        etConfirmPwd.setHint(getString(R.string.please_enter_your_pwd_again));
        etConfirmPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same trailing-space rule as the password field, applied to the confirmation
                // field.
                String pwd = etConfirmPwd.getText().toString();
                if (pwd.endsWith(" ")) {
                    ToastUtils.showWhiteToast(mActivity , getString(R.string.pwd_can_not_contains_space));
                    etConfirmPwd.setText(pwd.trim());
                    etConfirmPwd.setSelection(etConfirmPwd.getText().length());
                }
            }
        });
        etJobNO = (EditText) rootView.findViewById(R.id.et_job_NO);
        etJobNO.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.d("jack...after.:"+etJobNO.getText().toString());
                // Copies the text on every edit, so register() and the resubmit path read jobNO
                // instead of the view.
                jobNO = etJobNO.getText().toString();
            }
        });
        etJobNO.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is cleared on focus and is not restored when focus is lost.
                if (hasFocus) {
                    etJobNO.setHint("");
                }
            }
        });
        btRegister = (Button) rootView.findViewById(R.id.bt_register);
        btRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        ivCheckBox = (ImageView) rootView.findViewById(R.id.iv_checkbox);
        ivCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the icon are switched together, so the image always matches the
                // state that register() checks.
                if (checkboxState) {
                    ivCheckBox.setImageResource(R.mipmap.checkbox_not_checked);
                    checkboxState = false;
                } else {
                    ivCheckBox.setImageResource(R.mipmap.checkbox_checked);
                    checkboxState = true;
                }
            }
        });
        tvServiceProtocal = (TextView) rootView.findViewById(R.id.tv_service_protocal);
        // The string resource is parsed as HTML, so any markup in it shows as styled text; tapping
        // it opens the protocol dialog.
        Spanned protocolText = Html.fromHtml(getResources().getString(R.string.confirm_service_protocal));
        tvServiceProtocal.setText(protocolText);
        tvServiceProtocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MallAlertDialog.showServiceProtocalDialog(mActivity);
            }
        });
        tvEligilbeInvestorPromist = (TextView) rootView.findViewById(R.id.tv_eligible_investors_promise);
        Spanned promiseText = Html.fromHtml(getResources().getString(R.string.confirm_eligible_investors_promise));
        tvEligilbeInvestorPromist.setText(promiseText);
        tvEligilbeInvestorPromist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MallAlertDialog.showEligibleInvestorsPromiseDialog(mActivity);
            }
        });
    }


    @Override
    protected void initData() {

    }

    private void getVerificationCode() {
        // The number is checked for emptiness first and then for format; only a number that passes
        // both sends a request.
        String phoneNO = etPhoneNO.getText().toString();
        if (StringUtils.checkStringEmpty(phoneNO)) {
            ToastUtils.showWhiteToast(
                    mActivity,
                    getResources().getString(R.string.phone_no_empty));
        } else if (!StringUtils.checkPhoneNumber(phoneNO)) {
            ToastUtils
                    .showWhiteToast(
                            mActivity,
                            getResources().getString(R.string.please_input_the_right_phone_no));
        } else {
            Map<String, String> dataMap = DataHandler.getParameters();
            dataMap.put("phone", phoneNO);
            // The type value "10" is sent exactly as written.
            dataMap.put("type", "10");
            // This tag is what onNetSuccess matches to start the resend countdown.
            performRequest(dataMap, "getSpecialVerificationCode",
                    "/app/messageCertSend.action");
        }
    }

    private void register() {
        LogUtils.d("jobNO......:"+etJobNO.getText().toString());
        phoneNO = etPhoneNO.getText().toString();
        smsno = etCode.getText().toString();
        pwd = etPwd.getText().toString();
        confirmPwd = etConfirmPwd.getText().toString();
        // The checks run in order and stop at the first failure, showing a single toast. For
        // example, a 5-digit code together with mismatched passwords reports only the code length.
        if (StringUtils.checkStringEmpty(phoneNO)) {
            ToastUtils.showWhiteToast(mActivity, getString(R.string.phone_no_empty));
        } else if (!StringUtils.checkPhoneNumber(phoneNO)) {
            ToastUtils.showWhiteToast(mActivity, getString(R.string.please_input_the_right_phone_no));
        } else if (smsno.length() != 6) {
            ToastUtils.showWhiteToast(mActivity, getString(R.string.please_input_six_sms_code));
        } else if (StringUtils.checkStringEmpty(smsno)) {
            ToastUtils.showWhiteToast(mActivity, getResources().getString(R.string.verification_code_can_not_be_empty));
        } else if (StringUtils.checkStringEmpty(pwd) || StringUtils.checkStringEmpty(confirmPwd)) {
            ToastUtils.showWhiteToast(mActivity, getResources().getString(R.string.pwd_empty));
        } else if (!pwd.equals(confirmPwd)) {
            ToastUtils.showWhiteToast(mActivity, getResources().getString(R.string.twice_pwd_inconsistent));
        } else if (!StringUtils.checkPassword(pwd)) {
            ToastUtils.showWhiteToast(mActivity, getResources().getString(R.string.pwd_rule));
        } else if (!checkboxState) {
            ToastUtils.showWhiteToast(mActivity, getResources().getString(R.string.checkbox_tips));
        } else {
            Map<String, String> map = DataHandler.getParameters();
            map.put("mobile_tel", phoneNO);
            map.put("code", smsno);
            map.put("password", pwd);
            // An empty job number sends is_check "0" with no broker_account. A non-empty one sends
            // is_check "1" together with broker_account.
            if (StringUtils.checkStringEmpty(jobNO)){
                map.put("is_check","0");
            }else {
                map.put("is_check","1");
                map.put("broker_account", jobNO);
            }
            // The request tag is the same as the path, and onNetSuccess matches on that string.
            postDate(map, "/app/custRegist.action", "/app/custRegist.action");
        }
    }

    @Override
    public void onNetSuccess(Request request, JSONObject response) {
        super.onNetSuccess(request, response);
        String tag = (String)request.getTag();
        String status = response.optString("status");
        String msg = response.optString("msg");
        switch (tag) {
            case "getSpecialVerificationCode":
                LogUtils.d("status:" + status);
                // Status "0" maps to codeResult 0, which starts the countdown on the get-code
                // text. Any other status, including a missing one, shows the server's msg instead.
                int codeResult = -1;
                switch (status) {
                    case "0":
                        codeResult = 0;
                        break;
                }
                switch (codeResult) {
                    case 0:
                        // A new countdown is created for each successful send.
                        MyTimeCount myTimeCount = new MyTimeCount(mActivity, tvGetCode);
                        myTimeCount.start();
                        break;
                    default:
                        LogUtils.d("msg:" + msg);
                        ToastUtils.showWhiteToast(mActivity, msg);
                        break;
                }
                break;

            case "/app/custRegist.action":
                int registerResult = -1;
                switch (status) {
                    case "0":
                        //存userId
                        try {
                            // The token is read from data.userIdEncry. If data or that field is
                            // missing, the exception is caught, no token is stored, and the steps
                            // below still run.
                            String token = response.getJSONObject("data").getString("userIdEncry");
                            LocalInfoUtils.getInstance().putToken(token);
                            LogUtils.d("login.....token saved");
                        } catch (Exception e) {
                        }
                        // Records the customer type and stores phoneNO as it was when register()
                        // last ran.
                        LocalInfoUtils.getInstance().putCustType(true);
                        LocalInfoUtils.getInstance().setPhone(phoneNO);

                        // The result is kept in authDialog so that both listeners can dismiss it.
                        // The first listener opens MainActivity with the "main_tab" extra and
                        // records the same tag. The second opens AuthenticationFragment through
                        // CommonFragmentActivity.
                        authDialog = MallAlertDialog.showTwoButtonDialog(mActivity,
                                getResources().getString(R.string.register_success_prompt),
                                "暂不认证",
                                "立即实名认证",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //跳转到我的账户，并设置新的标签
                                        Intent intent = new Intent(mActivity, MainActivity.class);
                                        intent.putExtra("main_tab", "我的帐户");
                                        LocalInfoUtils.getInstance().putActivityTag("我的帐户");
                                        startActivity(intent);
                                        authDialog.dismiss();
                                        // Finishing the host activity takes the registration
                                        // screen away after either choice.
                                        getActivity().finish();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //跳转到实名认证
                                        CommonFragmentActivity.switchFragment(mActivity,  AuthenticationFragment.class.getName(), "实名认证");
                                        authDialog.dismiss();
                                        getActivity().finish();
                                    }
                                });

                        break;
                    default:
                        // When status is not "0", codes "1" to "4" map to 0 to 3, and any other
                        // code leaves -1, which gives the generic failure toast. For example, code
                        // "2" maps to 1 and shows the incorrect-verification-code toast.
                        String code = response.optString("code");
                        switch (code) {
                            case "1":
                                registerResult = 0;
                                break;
                            case "2":
                                registerResult = 1;
                                break;
                            case "3":
                                registerResult = 2;
                                break;
                            case "4":
                                registerResult = 3;
                                break;
                        }
                        switch(registerResult) {
                            case 0:
                                ToastUtils.showWhiteToast(mActivity, "手机号码不正确");
                                break;
                            case 1:
                                ToastUtils.showWhiteToast(mActivity, getString(R.string.verification_code_is_not_correct));
                                break;
                            case 2:
                                ToastUtils.showWhiteToast(mActivity, getString(R.string.the_phone_no_has_registered));
                                break;
                            case 3:
                                // Code "4" asks about the job number. The first listener only
                                // dismisses the dialog so the user can edit the field, and the
                                // second resubmits.
                                dialog = MallAlertDialog.showTwoButtonDialog(
                                        mActivity,
                                        getResources().getString(R.string.job_no_tip), "返回修改", "继续完成注册",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //继续完成注册
                                                dialog.dismiss();
                                                // Resends the saved phone, code and password with
                                                // is_check "0" while still including broker_account,
                                                // using the same tag. Its response therefore comes
                                                // back through this same branch.
                                                Map<String, String> map = DataHandler.getParameters();
                                                map.put("mobile_tel", phoneNO);
                                                map.put("code", smsno);
                                                map.put("password", pwd);
                                                map.put("broker_account", jobNO);
                                                map.put("is_check","0");
                                                postDate(map, "/app/custRegist.action", "/app/custRegist.action");

                                            }
                                        });

                                break;
                            default:
                                ToastUtils.showWhiteToast(mActivity, "注册失败");
                                break;
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that onResume started, using the same "registerFragment" name.
        MobclickAgent.onPageEnd("registerFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("registerFragment");
    }
}
