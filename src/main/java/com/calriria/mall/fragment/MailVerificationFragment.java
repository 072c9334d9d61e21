/*
 * Shows the user's current mailbox and sends a verification mail to a newly entered address.
 * initData asks the server for the user record; onNetSuccess uses the request tag to tell that
 * reply from the reply to the mail request sent by confirm. The address is checked locally for
 * emptiness and format before anything is posted.
 */
package com.calriria.mall.fragment;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.model.UserModel;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.StringUtils;
import com.calriria.mall.utils.ToastUtils;
import com.calriria.mall.widgets.MallAlertDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class MailVerificationFragment extends BaseFragment {
    private TextView tvEmail;
    private TextView tvEmailTip;
    private TextView tvEmailVerificationTip;
    private EditText etEmail;
    private Button btConfirm;
    private LinearLayout llChangeEmail;

    @Override
    protected int setMyContentView() {
        return R.layout.fragment_mailbox_verification;
    }

    @Override
    protected void initView() {
        llChangeEmail = (LinearLayout) rootView.findViewById(R.id.ll_change_email);
        tvEmail = (TextView) rootView.findViewById(R.id.tv_email);
        tvEmailTip = (TextView) rootView.findViewById(R.id.tv_email_tip);
        etEmail = (EditText) rootView.findViewById(R.id.et_email);
        btConfirm = (Button) rootView.findViewById(R.id.bt_confirm);
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        tvEmailVerificationTip = (TextView) rootView.findViewById(R.id.tv_email_verification_tip);
        // The tip string holds HTML markup, so it is parsed into styled text before it is shown.
        Spanned tips = Html.fromHtml(getString(R.string.email_verification_tips));
        tvEmailVerificationTip.setText(tips);
    }


    /**
     * An empty address and a badly formed one each get their own toast; only an address that
     * passes both checks is posted.
     */
    private void confirm() {
        String email = etEmail.getText().toString();
        if (StringUtils.checkStringEmpty(email)) {
            ToastUtils.showToast(mActivity, getString(R.string.email_empty_tips));
        } else if (!StringUtils.checkEmail(email)) {
            ToastUtils.showToast(mActivity, getString(R.string.the_mailbox_format_is_incorrect));
        } else {
            Map<String, String> map = DataHandler.getParameters();
            map.put("mail", email);
            postDate(map, "/app/sendCertificationMail.action", "/app/sendCertificationMail.action");

        }
    }

    @Override
    public void onNetSuccess(Request request, JSONObject jsonObject) {
        super.onNetSuccess(request, jsonObject);
        String contextPath = (String) request.getTag();
        // The cases match the same paths that initData and confirm pass to postDate, so each reply
        // is handled by the branch for the request that produced it.
        switch (contextPath) {
            case "/app/regUserQuery.action":
                JSONObject object = jsonObject.optJSONObject("data");
                // The "data" object is mapped onto UserModel with Gson, which matches the JSON
                // keys to the field names e_mail and mail_outdate.
                UserModel userModel = new Gson().fromJson(object.toString(), UserModel.class);
                String email = userModel.e_mail;
                // The current-address row stays hidden unless the user already has an address on
                // record.
                if (!StringUtils.checkStringEmpty(email)) {
                    llChangeEmail.setVisibility(View.VISIBLE);
                    tvEmail.setText(userModel.e_mail);
                }
                // A mail_outdate of "2" makes the extra mailbox tip visible.
                if (userModel.mail_outdate.equals("2")) {
                    tvEmailTip.setVisibility(View.VISIBLE);
                }
                break;
            case "/app/sendCertificationMail.action":

                // Status "0" shows a success dialog that closes this screen; any other status
                // shows only a failure toast.
                if (jsonObject.optString("status").equals("0")) {
                    MallAlertDialog.showSuccessAndFinish(mActivity, getString(R.string.email_has_sent), "返回账户安全页面");
                } else {
                    ToastUtils.showToast(mActivity, "绑定邮箱失败");
                }
                break;

        }

    }

    @Override
    protected void initData() {
        // The user query sends just the common parameters from getParameters, with nothing added.
        Map<String, String> map = DataHandler.getParameters();
        postDate(map, "/app/regUserQuery.action", "/app/regUserQuery.action");
    }

    @Override
    public void onPause() {
        super.onPause();
        //统计页面
        MobclickAgent.onPageEnd("MailVerificationFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        //统计页面
        MobclickAgent.onPageStart("MailVerificationFragment");
    }

}
