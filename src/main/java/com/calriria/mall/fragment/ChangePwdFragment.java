/*
 * Changes the login password. The user enters the current password and the new one twice. confirm
 * checks them locally and then sends both passwords through requestForInit, and onNetSuccess turns
 * the reply's status and code into a dialog or a toast. While the user types, watchers on both
 * new-password fields strip a trailing space. A link-styled text opens the forgot-password flow.
 */
package com.calriria.mall.fragment;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity2;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.StringUtils;
import com.calriria.mall.utils.ToastUtils;
import com.calriria.mall.widgets.MallAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

/**
 * 更换登陆密码
 *
 */
public class ChangePwdFragment extends BaseFragment {
	private EditText etOrignalPwd, etNewPwd, etConfirmNewPwd;
	private TextView tvClickToFindPwd;

	@Override
	protected int setMyContentView() {
		return R.layout.fragment_change_pwd;
	}

	@Override
	protected void initView() {
		etOrignalPwd = (EditText) rootView.findViewById(R.id.et_orignal_pwd);
		tvClickToFindPwd = (TextView) rootView.findViewById(R.id.tv_find_pwd);
		// The string resource holds HTML markup, and Html.fromHtml turns it into styled spans for
		// the TextView.
		Spanned spanned = Html.fromHtml(getString(R.string.cick_to_find_pwd));
		tvClickToFindPwd.setText(spanned);
		tvClickToFindPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens ForgetPwdOneFragment through CommonFragmentActivity2 with the title
				// "找回密码".
				CommonFragmentActivity2.switchFragment(mActivity, ForgetPwdOneFragment.class.getName(), "找回密码");
			}
		});
		etNewPwd = (EditText) rootView.findViewById(R.id.et_new_pwd);
		etNewPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String pwd = etNewPwd.getText().toString();
				// Only a trailing space triggers this. trim also drops leading whitespace, so " ab
				// " becomes "ab" and the cursor moves to the end, position 2. setText fires this
				// watcher again, but the new text no longer ends in a space, so it stops there.
				if (pwd.endsWith(" ")) {
					ToastUtils.showWhiteToast(mActivity, getString(R.string.pwd_can_not_contains_space));
					etNewPwd.setText(pwd.trim());
					etNewPwd.setSelection(etNewPwd.getText().length());
				}
			}
		});
		etConfirmNewPwd = (EditText) rootView.findViewById(R.id.et_confirm_new_pwd);
		etConfirmNewPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String pwd = etConfirmNewPwd.getText().toString();
				// Same trailing-space stripping as for the new-password field.
				if (pwd.endsWith(" ")) {
					ToastUtils.showWhiteToast(mActivity, getString(R.string.pwd_can_not_contains_space));
					etConfirmNewPwd.setText(pwd.trim());
					etConfirmNewPwd.setSelection(etConfirmNewPwd.getText().length());
				}
			}
		});
		rootView.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	private void confirm() {
		String orignalPwd = etOrignalPwd.getText().toString();
		String newPwd = etNewPwd.getText().toString();
		String confirmPwd = etConfirmNewPwd.getText().toString();
		// The checks run in order: all fields filled, the two new entries equal, no spaces, then
		// the password rule. The first one that fails shows its toast and ends the method.
		if (StringUtils.checkStringEmpty(orignalPwd) || StringUtils.checkStringEmpty(newPwd)
				|| StringUtils.checkStringEmpty(confirmPwd)) {
			ToastUtils.showToast(mActivity, getString(R.string.pwd_empty));
			return;
		}
		if (!newPwd.equals(confirmPwd)) {
			ToastUtils.showToast(mActivity, getString(R.string.twice_pwd_inconsistent));
			return;
		}
		// This catches inner spaces the watchers miss, such as "a b". Checking newPwd alone is
		// enough because it already equals confirmPwd.
		if (newPwd.contains(" ")) {
			ToastUtils.showToast(mActivity, getString(R.string.pwd_can_not_contains_space));
			return;
		}
		if (!StringUtils.checkPassword(newPwd)) {
			ToastUtils.showToast(mActivity, getString(R.string.pwd_rule));
			return;
		}
		Map<String, String> map = DataHandler.getParameters();
		map.put("old_password", orignalPwd);
		map.put("new_password", newPwd);
		// Unlike the other requests here, no tag string is passed, and onNetSuccess treats every
		// reply as the reply to this request.
		requestForInit(map, "/app/modifyPassword.action");
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onNetSuccess(Request request, JSONObject jsonObject) {
		super.onNetSuccess(request, jsonObject);
		String status = jsonObject.optString("status");
		String code = jsonObject.optString("code");
		// optString yields an empty string for a missing key. A status other than "0" or "1", or a
		// code other than "1" to "3", matches no case, and nothing is shown.
		switch (status) {
		case "0"://修改成功
			// The success dialog is given LoginFragment's class name and an empty title along with
			// its message and button text.
			MallAlertDialog.showOneButtonSuccessDialog(mActivity, "密码修改成功", "重新登陆", LoginFragment.class.getName(), "");
			break;
		case "1":
			switch (code) {
			case "1":
				ToastUtils.showToast(mActivity, getString(R.string.the_original_login_password_entered_is_incorrect));
				break;
			case "2":
				ToastUtils.showToast(mActivity, "密码输入错误超过5次，请操作“点击找回”");
				break;
			case "3":
				ToastUtils.showToast(mActivity,"修改失败");
				break;
			}
			break;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangePwdFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChangePwdFragment");
	}
}
