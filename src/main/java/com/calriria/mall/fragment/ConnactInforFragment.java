/*
 * Shows the user's contact details, the mailing address and a masked phone number, and lets the
 * address be added or changed. initData queries the user record, and onNetSuccess fills in the
 * address or shows an add prompt, then shows the masked phone. The address button toggles between
 * an edit state ("完成", which submits) and a read-only state ("变更", which re-enters editing) by
 * replacing its click listener each time. A successful address change sets the refresh flag in
 * LocalInfoUtils, and phone changes open ChangePhoneNOFragment.
 */
package com.calriria.mall.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity;
import com.calriria.mall.model.UserModel;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.StringUtils;
import com.calriria.mall.utils.ToastUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

/**
 * 联系信息（通讯地址、手机号码）
 * 
 */
public class ConnactInforFragment extends BaseFragment {
	/**
	 * llAddAddress is the prompt shown when the user has no address, and rlEditAddress is the row
	 * holding the address field and its button.
	 */
	private LinearLayout llAddAddress;
	private RelativeLayout rlEditAddress;
	private EditText etEditAddress, etEditPhone;
	private Button btEditAddress, btEditPhone;
	/**
	 * This holds the last submitted address; the regUserQuery branch of onNetSuccess declares a
	 * local of the same name that hides it.
	 */
	private String address;
	/**
	 * This stays true until the user query returns a non-empty address or an address is added. It
	 * only chooses between the "added" and "changed" toast texts.
	 */
	private boolean isAdd = true;

	@Override
	protected int setMyContentView() {
		return R.layout.fragment_connact_info;
	}

	@Override
	protected void initView() {
		llAddAddress = (LinearLayout) rootView.findViewById(R.id.ll_add_address);
		rlEditAddress = (RelativeLayout) rootView.findViewById(R.id.rl_edit_address);
		etEditAddress = (EditText) rootView.findViewById(R.id.et_edit_address);
		// Tapping the prompt swaps it for the address row and goes straight into edit mode, so the
		// next button tap submits.
		rootView.findViewById(R.id.ll_add_address).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llAddAddress.setVisibility(View.GONE);
				rlEditAddress.setVisibility(View.VISIBLE);
				editAddress();
			}
		});
		btEditAddress=(Button)rootView.findViewById(R.id.bt_edit_address);
		// The first listener only enters edit mode, and editAddress replaces it with the
		// submitting one.
		btEditAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editAddress();
			}
		});
		etEditPhone = (EditText) rootView.findViewById(R.id.et_edit_phone);
		btEditPhone=(Button)rootView.findViewById(R.id.bt_edit_phone);
		btEditPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editPhone();
			}
		});
	}

	@Override
	protected void initData() {
		Map<String, String> map = DataHandler.getParameters();
		// The query sends only the base parameters, and its reply is handled in the regUserQuery
		// branch of onNetSuccess.
		postDate(map, "/app/regUserQuery.action", "/app/regUserQuery.action");
	}

	/**
	 * 更换手机号码页面
	 */
	private void editPhone() {
		CommonFragmentActivity.switchFragment(mActivity, ChangePhoneNOFragment.class.getName(), "更换手机号码");
	}

	/**
	 * 变更通讯地址
	 */
	private void editAddress() {
		// Entering edit mode enables the field, gives it a bordered background, and relabels the
		// button. It then swaps the button's listener so the next click submits instead of
		// re-entering edit mode.
		etEditAddress.setEnabled(true);
		btEditAddress.setText("完成");
		etEditAddress.setBackgroundResource(R.drawable.white_bg_radius_4px_side_line);
		btEditAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestServerEditAddress();
			}
		});
	}

	/**
	 * 向服务器请求变更通讯地址
	 */
	private void requestServerEditAddress() {
		address = etEditAddress.getText().toString();
		// An empty address is refused locally with a fixed message, and no request is sent.
		if (StringUtils.checkStringEmpty(address)) {
			ToastUtils.showToast(mActivity, "地址输入不能为空");
			return;
		}
		Map<String, String> map = DataHandler.getParameters();
		map.put("new_addr", address);
		postDate(map, "/app/changeAddresss.action", "/app/changeAddresss.action");
	}

	@Override
	public void onNetSuccess(Request request, JSONObject jsonObject) {
		super.onNetSuccess(request, jsonObject);
		String tag = (String) request.getTag();
		switch (tag) {
		case "/app/changeAddresss.action":
			if (jsonObject.optString("status").equals("0")) {
				// On success the LocalInfoUtils refresh flag is set to true before the UI returns
				// to read-only.
				LocalInfoUtils.getInstance().setIfNeedRefresh(true);
				// isAdd only picks the toast text. After the first successful save it is false, so
				// every later save reports a change.
				if(isAdd){
					ToastUtils.showToast(mActivity, getString(R.string.address_added_success));
					isAdd = false;
				}else{
					ToastUtils.showToast(mActivity, getString(R.string.address_change_success));
				}
				// Back to read-only: the field is disabled and its background cleared, and the
				// button reads "变更" again with a listener that calls editAddress.
				etEditAddress.setEnabled(false);
				btEditAddress.setText("变更");
				etEditAddress.setBackground(null);
				btEditAddress.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editAddress();
					}
				});
			} else {
				ToastUtils.showToast(mActivity, "通讯地址变更失败！");
			}
			break;
		case "/app/regUserQuery.action":
			JSONObject object = jsonObject.optJSONObject("data");
			Gson gson = new Gson();
			// The data object is mapped onto UserModel with Gson, and only its address and
			// mobile_tel fields are used.
			UserModel user = gson.fromJson(object.toString(), UserModel.class);
			String address = user.address;
			// With an address, the prompt is hidden and the row shows the address read-only.
			// Without one, the prompt is made visible and the row keeps its existing visibility.
			if (!StringUtils.checkStringEmpty(address)) {
				isAdd = false;
				llAddAddress.setVisibility(View.GONE);
				rlEditAddress.setVisibility(View.VISIBLE);
				etEditAddress.setText(address);
				etEditAddress.setEnabled(false);
			}else{
				llAddAddress.setVisibility(View.VISIBLE);
			}
			String phone = user.mobile_tel;
			// The field shows the string returned by StringUtils.getHiddenPhone, not the raw
			// mobile_tel value.
			etEditPhone.setText(StringUtils.getHiddenPhone(phone));
			break;
		}
	}
	

	@Override
	public void onPause() {
		super.onPause();
		// The page name matches the one passed to onPageStart in onResume.
		MobclickAgent.onPageEnd("ConnactInforFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ConnactInforFragment");
	}
}
