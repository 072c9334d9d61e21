/*
 * Second step of real-name verification: the user asks for an SMS code and then submits it along
 * with the name, document type, ID number and card number passed from the previous step in the
 * intent bundle. The send and submit calls go through postDate with the endpoint path as tag, and
 * onNetSuccess picks its branch by that tag. A successful submit sends a user query whose reply
 * fills userModel, sets refresh flags, and then either offers the risk questionnaire or shows a
 * plain success dialog. Which of the two happens depends on isRegister, which a sticky UserModel
 * event on EventBus switches to false.
 */
package com.calriria.mall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonH5Activity;
import com.calriria.mall.activity.MainActivity;
import com.calriria.mall.model.UserModel;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.ActivityUtils;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.PublicUtils;
import com.calriria.mall.utils.StringUtils;
import com.calriria.mall.utils.ToastUtils;
import com.calriria.mall.widgets.MallAlertDialog;
import com.calriria.mall.widgets.MyTimeCount;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 用户实名认证短信验证页面
 */
public class AuthenticationTwoFragment extends BaseFragment {

    private EditText etSMSNO;
    private TextView tvGetVerificationCode;
    private Button btSubmit;
    private String name;  //姓名
    private String documentType;  //证件类型
    private String idNO;  //证件号
    private String cardNO;  //银行卡号
    private UserModel userModel;
    private boolean isRegister = true;  //判断是否是注册  true用户注册进来  false 直接进来
    private String phoneNO;

    @Override
    protected int setMyContentView() {
        // Registration happens inside onCreateView, before initView and initData; because onEvent
        // is a sticky subscriber, a UserModel already posted as sticky reaches it at this point.
        EventBus.getDefault().register(this);
        return R.layout.fragment_authentication_two;
    }

    @Override
    protected void initView() {
        etSMSNO = (EditText) rootView.findViewById(R.id.et_SMS_NO);
        tvGetVerificationCode = (TextView) rootView.findViewById(R.id.tv_get_verification_code);
        tvGetVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerificationCode();
            }
        });
        btSubmit = (Button) rootView.findViewById(R.id.bt_submit);
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void initData() {
        // The keys must match what the previous step put into the "bundle_flag" bundle; every
        // value here is read as a String.
        Intent intent = mActivity.getIntent();
        Bundle bundle = intent.getBundleExtra("bundle_flag");
        name = bundle.getString("name");
        documentType = bundle.getString("documentType");
        idNO = bundle.getString("idNO");
        cardNO = bundle.getString("cardNO");
        // The key is spelled "phoneNo". This number is where the SMS code is sent, while submit
        // sends the phone stored in LocalInfoUtils as cardPhone.
        phoneNO = bundle.getString("phoneNo");
    }

    /**
     * 请求秘钥token
     */
    private void queryAuthToken() {
        Map<String, String> map = new HashMap<>();
        map.put("j", LocalInfoUtils.getInstance().getToken());
        performRequest(map, "/app/m2sUnion.action", "/app/m2sUnion.action");
    }


    private void queryUserInfo(){
        Map<String, String> map = DataHandler.getParameters();
        performRequest(map,"/app/regUserQuery.action","/app/regUserQuery.action");
    }

    /**
     * 获取手机验证码
     */
    private void getVerificationCode() {
        // Starts from DataHandler's shared parameters and adds the target phone and the fixed
        // fields this endpoint takes. The reply comes back under the endpoint tag.
        Map<String, String> map = DataHandler.getParameters();
        map.put("phone", phoneNO);
        map.put("img_code", "");
        map.put("type", "14");
        postDate(map, "/app/messageCertSend.action", "/app/messageCertSend.action");
    }

    private void submit() {
        String SMSNO = etSMSNO.getText().toString();
        // An empty code is rejected with a toast and no request is sent.
        if (StringUtils.checkStringEmpty(SMSNO)) {
            ToastUtils.showOrangeToast(mActivity, getString(R.string.verification_code_can_not_be_empty));
            return;
        }
        // The user fields come from the bundle read in initData. The token and cardPhone are read
        // from LocalInfoUtils at the moment of submitting.
        Map<String, String> dataMap = DataHandler.getParameters();
        dataMap.put("usrName", name);
        dataMap.put("cardNo", cardNO);
        dataMap.put("certType", documentType);
        dataMap.put("certNo", idNO);
        dataMap.put("j", LocalInfoUtils.getInstance().getToken());
        dataMap.put("cardPhone", LocalInfoUtils.getInstance().getPhone());
        dataMap.put("smsCode", SMSNO);
        // Tag and URL are the same string, and that string is the case label onNetSuccess matches.
        postDate(dataMap, "/app/unionCertification/toUnionCertification.action", "/app/unionCertification/toUnionCertification.action");
    }

    @Override
    public void onNetSuccess(Request request, JSONObject jsonObject) {
        super.onNetSuccess(request, jsonObject);
        // Every request in this fragment is sent with its endpoint path as tag, so the tag selects
        // the branch. A tag with no case does nothing beyond super closing the loading dialog.
        String tag = (String) request.getTag();
        switch (tag) {
            case "/app/m2sUnion.action":
                break;
            case "/app/messageCertSend.action":
                String status = jsonObject.optString("status");
                String msg = jsonObject.optString("msg");
                // Status "0" starts a countdown bound to the get-code view. Any other status shows
                // the server's msg as a toast.
                switch (status) {
                    case "0":  //发送短信验证码成功
                        MyTimeCount timeCount = new MyTimeCount(mActivity, tvGetVerificationCode);
                        timeCount.start();
                        break;
                    default:
                        ToastUtils.showWhiteToast(mActivity, msg);
                        break;
                }
                break;
            case "/app/unionCertification/toUnionCertification.action":  //提交数据成功  弹出对话框，完成实名认证
                String result = jsonObject.optString("status");
                if (result.equals("0")) {
                    // Fires a second request whose reply fills userModel in the regUserQuery case.
                    // The dialog below is shown without waiting for that reply, so the
                    // questionnaire button passes whatever userModel holds when it is tapped.
                    queryUserInfo();
                    LogUtils.d("跳转逻辑isRegister："+isRegister);
                    // Both refresh flags are set and the stored risk evaluation value is emptied
                    // before either dialog is shown.
                    LocalInfoUtils.getInstance().setIfNeedRefresh(true);
                    LocalInfoUtils.getInstance().setIfNeedRefreshProduct(true);
                    LocalInfoUtils.getInstance().putUserIsRiskEvaluation("");
                    // isRegister stays true unless onEvent received a UserModel. true offers the
                    // questionnaire with two buttons; false shows a single success dialog.
                    if(isRegister) {
                        MallAlertDialog.showTwoButtonDialog(mActivity, getString(R.string.fengxianceping_one_info), getString(R.string.zanbuceping), getString(R.string.lijiceping), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Deferring the assessment opens MainActivity with the
                                        // account tab named in the "main_tab" extra. It then
                                        // finishes this activity and calls
                                        // ActivityUtils.closeActivities.
                                        Intent intent = new Intent(mActivity, MainActivity.class);
                                        intent.putExtra("main_tab", "我的帐户");  //跳转到我的帐户页
                                        startActivity(intent);
                                        getActivity().finish();
                                        //关吧所有的activity
                                        ActivityUtils.closeActivities();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 进入H5页面
                                        Intent toH5 = new Intent(getActivity(), CommonH5Activity.class);
                                        toH5.putExtra("title","风险测评");
                                        toH5.putExtra("risk_level_type",true);
                                        toH5.putExtra("risk_level_button_name","查看产品列表");
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("model", userModel);
                                        LogUtils.d("userModel://" + userModel);
                                        toH5.putExtras(bundle);
                                        toH5.putExtra("url", DataHandler.URL_H5 + "/webviews/questionnaire.html");
                                        startActivity(toH5);

                                        //关闭当前自己的Activity
                                        mActivity.finish();
                                        //关吧所有的activity
                                        ActivityUtils.closeActivities();
                                    }
                                }
                        );
                    }else{
                        MallAlertDialog.showSuccessAndFinish(mActivity, "实名认证成功", "确定");
                        // finishAuthActivitys runs right after the dialog is shown, without
                        // waiting for its button.
                        PublicUtils.finishAuthActivitys();
                    }
                } else {
                    // On any non-"0" status the four listed codes show the server's msg text.
                    // Every other code, including a missing one (optString returns an empty
                    // string), shows the fixed failure toast.
                    String code = jsonObject.optString("code");
                    String msg1 = jsonObject.optString("msg");
                    switch (code) {
                        case "CF0008":
                            ToastUtils.showToast(mActivity, msg1);
                            break;
                        case "UF0002":
                            ToastUtils.showToast(mActivity, msg1);
                            break;
                        case "UF0003":
                            ToastUtils.showToast(mActivity, msg1);
                            break;
                        case "UF0001":
                            ToastUtils.showToast(mActivity, msg1);
                            break;
                        default:
                            ToastUtils.showToast(mActivity, "实名认证失败");
                            break;
                    }
                }
                break;
            case "/app/regUserQuery.action":
                String data = jsonObject.optString("data");
                LogUtils.d("auth.....UserModel json...:" + data);
                Gson gson = new Gson();
                // The parsed model is kept in the field so the questionnaire button can send it to
                // the H5 page.
                userModel = gson.fromJson(data, UserModel.class);
                LogUtils.d("userModel://" + userModel.toString());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(UserModel userModel) {
        isRegister = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume under the same page name for Umeng page tracking.
        MobclickAgent.onPageEnd("AuthenticationTwoFragment"); //统计页面
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AuthenticationTwoFragment");
    }
}
