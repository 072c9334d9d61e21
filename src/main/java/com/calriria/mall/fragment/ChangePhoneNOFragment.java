/*
 * Lets the user change the contact phone number in two steps: first request an SMS verification
 * code for the number typed in, then submit that number together with the code. getSMSNO and
 * confirm each read and check the inputs before sending a request through postDate. onNetSuccess
 * tells the replies apart by the request tag, which it compares with the same path strings passed
 * to postDate. A successful code request starts a MyTimeCount on the get-code view, and a
 * successful submit shows a dialog leading to AccountSecurityFragment.
 */
package com.calriria.mall.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.StringUtils;
import com.calriria.mall.utils.ToastUtils;
import com.calriria.mall.widgets.MallAlertDialog;
import com.calriria.mall.widgets.MyTimeCount;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

/**
 * 更换手机号码
 * 
 */
public class ChangePhoneNOFragment extends BaseFragment {
	private EditText etPhoneNO, etSMSNO;
	private TextView tvGetSMSNO;
	private Button btConfirm;
	/**
	 * Both hold the values read on the latest getSMSNO or confirm call and are overwritten on
	 * every click.
	 */
	private String phoneNO, SMSNO;

	@Override
	protected int setMyContentView() {
		return R.layout.fragment_change_phone_no;
	}

	@Override
	protected void initView() {
		etPhoneNO = (EditText) rootView.findViewById(R.id.et_phone_no);
		etSMSNO = (EditText) rootView.findViewById(R.id.et_sms_no);
		tvGetSMSNO = (TextView) rootView.findViewById(R.id.tv_get_SMS_NO);
		tvGetSMSNO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSMSNO();
			}
		});
		btConfirm = (Button) rootView.findViewById(R.id.bt_confirm);
		// The button is looked up again by id here rather than through btConfirm, and both refer
		// to the same view.
		rootView.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	private void getSMSNO() {
		// The empty check runs before the format check, so blank input gets its own message rather
		// than the invalid-number one.
		phoneNO = etPhoneNO.getText().toString();
		if (StringUtils.checkStringEmpty(phoneNO)) {
			ToastUtils.showToast(mActivity, getString(R.string.phone_no_empty));
			return;
		} else if (!StringUtils.checkPhoneNumber(phoneNO)) {
			ToastUtils.showToast(mActivity, getString(R.string.please_input_the_right_phone_no));
			return;
		}
		Map<String, String> map = DataHandler.getParameters();
		map.put("phone", phoneNO);
		// The base parameter map from DataHandler.getParameters is extended with the phone number
		// and a type value of "1".
		map.put("type", "1");
		postDate(map, "/app/messageCertSend.action", "/app/messageCertSend.action");
	}

	private void confirm() {
		// The phone field is read again here, so the number submitted is whatever the field holds
		// now, not necessarily the one the code was sent to.
		phoneNO = etPhoneNO.getText().toString();
		if (StringUtils.checkStringEmpty(phoneNO)) {
			ToastUtils.showToast(mActivity, getString(R.string.phone_no_empty));
			return;
		} else if (!StringUtils.checkPhoneNumber(phoneNO)) {
			ToastUtils.showToast(mActivity, getString(R.string.please_input_the_right_phone_no));
			return;
		}
		// The code is only checked for being non-empty, and the server decides whether it is
		// correct.
		SMSNO = etSMSNO.getText().toString();
		if (StringUtils.checkStringEmpty(SMSNO)) {
			ToastUtils.showToast(mActivity, getString(R.string.verification_code_can_not_be_empty));
			return;
		}
		Map<String, String> map = DataHandler.getParameters();
		map.put("phone", phoneNO);
		map.put("code", SMSNO);
		postDate(map, "/app/phoneCertSubmit.action", "/app/phoneCertSubmit.action");
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onNetSuccess(Request request, JSONObject jsonObject) {
		super.onNetSuccess(request, jsonObject);
		String tag = (String) request.getTag();
		switch (tag) {
		case "/app/messageCertSend.action":
			String status = jsonObject.optString("status");
			String msg = jsonObject.optString("msg");
			// optString returns an empty string when status is missing, which falls to the default
			// branch and shows the server's msg.
			switch (status) {
			case "0":
				// A new MyTimeCount bound to tvGetSMSNO is created and started for each successful
				// send.
				MyTimeCount timeCount = new MyTimeCount(mActivity, tvGetSMSNO);
				timeCount.start();
				break;
			default:
				ToastUtils.showWhiteToast(mActivity, msg);
				break;
			}
			break;
		case "/app/phoneCertSubmit.action":
			String status2 = jsonObject.optString("status");
			// Any status other than "0", including a missing one, is reported as a wrong
			// verification code.
			if (status2.equals("0")) {
				MallAlertDialog.showOneButtonSuccessDialog(mActivity, "联系手机号更换成功", "返回账户安全", AccountSecurityFragment.class.getName(),
						"账户安全");
			}else{
				ToastUtils.showToast(mActivity, getString(R.string.verification_code_is_not_correct));
			}
			break;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// The page name matches the one passed to onPageStart in onResume, so each analytics start
		// is paired with an end.
		MobclickAgent.onPageEnd("ChangePhoneNOFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChangePhoneNOFragment");
	}
}
