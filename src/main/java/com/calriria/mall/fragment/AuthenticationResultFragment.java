/*
 * Shows a user's real-name verification result: the name, an ID-type label and the ID number.
 * initData takes a UserModel from the host activity's intent bundle. onNetSuccess renders a
 * UserModel parsed from a server reply through the same branches. LocalInfoUtils.getCustType picks
 * between personal and agency ID-type labels, and only a personal customer whose id_kind_gb is "0"
 * gets a masked ID number.
 */
package com.calriria.mall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.model.UserModel;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.StringUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

/**
 * 用户实名认证结果fragment类
 */
public class AuthenticationResultFragment extends BaseFragment {
    private TextView tvName;
    private TextView tvIDType;
    private TextView tvIDNO;

    @Override
    protected int setMyContentView() {
        return R.layout.fragment_authentication_result;
    }

    @Override
    protected void initView() {
        tvName = (TextView) rootView.findViewById(R.id.tv_name);
        tvIDType = (TextView) rootView.findViewById(R.id.tv_id_type);
        tvIDNO = (TextView) rootView.findViewById(R.id.tv_id_no);
    }

    @Override
    protected void initData() {
        // The intent must carry a bundle under "bundle_flag" holding the UserModel as "model".
        // initData runs after initView, so the three TextViews are already found when this fills
        // them.
        Intent intent = mActivity.getIntent();
        Bundle bundle = intent.getBundleExtra("bundle_flag");
        UserModel model = (UserModel) bundle.get("model");
        LogUtils.d(model.toString());
        // true selects the personal label lookup getpersonalCustType and false the agency lookup
        // getAgencyCustType; both take the id_kind_gb code.
        if (LocalInfoUtils.getInstance().getCustType()) {
            tvName.setText(model.client_name);
            tvIDType.setText(LocalInfoUtils.getInstance().getpersonalCustType(model.id_kind_gb));
            LogUtils.d(model.id_no);
            // Only this kind code shows the number through StringUtils.getHiddenIDNO; other
            // personal kinds and every agency kind show it unchanged.
            if (model.id_kind_gb.equals("0")) {
                tvIDNO.setText(StringUtils.getHiddenIDNO(model.id_no));
            } else {
                tvIDNO.setText(model.id_no);
            }
        } else {
            tvName.setText(model.client_name);
            tvIDType.setText(LocalInfoUtils.getInstance().getAgencyCustType(model.id_kind_gb));
            LogUtils.d(model.id_no);
            tvIDNO.setText(model.id_no);
        }

    }

    /**
     * 查询用户信息
     */
    private void regUserQuery() {
        Map<String, String> map = DataHandler.getParameters();
        requestForInit(map, "/app/regUserQuery.action");
    }


    @Override
    public void onNetSuccess(Request request, JSONObject jsonObject) {
        super.onNetSuccess(request, jsonObject);
        // The reply's "data" field is read as a JSON string and mapped by Gson onto UserModel
        // before the same rendering as initData.
        String result = jsonObject.optString("data");
        Gson gson = new Gson();
        UserModel model = gson.fromJson(result, UserModel.class);
        if (LocalInfoUtils.getInstance().getCustType()) {
            tvName.setText(model.client_name);
            tvIDType.setText(LocalInfoUtils.getInstance().getpersonalCustType(model.id_kind_gb));
            LogUtils.d(model.id_no);
            if (model.id_kind_gb.equals("0")) {
                tvIDNO.setText(StringUtils.getHiddenIDNO(model.id_no));
            } else {
                tvIDNO.setText(model.id_no);
            }
        } else {
            tvName.setText(model.client_name);
            tvIDType.setText(LocalInfoUtils.getInstance().getAgencyCustType(model.id_kind_gb));
            LogUtils.d(model.id_no);
            tvIDNO.setText(model.id_no);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageEnd here pairs with onPageStart in onResume under the same page name, so the Umeng
        // page is counted from resume to pause.
        MobclickAgent.onPageEnd("AuthenticationResultFragment"); //统计页面
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AuthenticationResultFragment");
    }
}
