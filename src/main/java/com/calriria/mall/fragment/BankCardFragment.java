/*
 * Shows the user's bound bank card: holder name, bank name, card number and mobile number.
 * initData posts DataHandler's shared parameters to the user query endpoint under the init tag.
 * When BaseFragment hands the reply to onNetSuccess, its "data" JSON is parsed with Gson into a
 * UserModel whose client_name, bank_name, bank_account and mobile_tel fill the four views.
 */
package com.calriria.mall.fragment;

import android.widget.TextView;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.model.UserModel;
import com.calriria.mall.net.DataHandler;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

/**
 * 用户持有银行卡信息fragment类
 */
public class BankCardFragment extends BaseFragment {

    private TextView tvBankName;
    private TextView tvCardNO;
    private TextView tvName;
    private TextView tvPhoneNO;

    @Override
    protected int setMyContentView() {
        return R.layout.fragment_bank_card;
    }

    @Override
    protected void initView() {
        tvBankName = (TextView) rootView.findViewById(R.id.tv_bank_name);
        tvCardNO = (TextView) rootView.findViewById(R.id.tv_card_no);
        tvName = (TextView) rootView.findViewById(R.id.tv_name);
        tvPhoneNO = (TextView) rootView.findViewById(R.id.tv_phone_no);
    }

    @Override
    protected void initData() {
        Map<String,String> map = DataHandler.getParameters();
        // This is the only request this fragment sends, so onNetSuccess handles every reply the
        // same way without checking the tag.
        requestForInit(map,"/app/regUserQuery.action");
    }

    @Override
    public void onNetSuccess(Request request, JSONObject jsonObject) {
        super.onNetSuccess(request, jsonObject);
        // super has already closed the loading dialog before the reply is parsed.
        String result = jsonObject.optString("data");
        Gson gson = new Gson();
        UserModel model = gson.fromJson(result, UserModel.class);
        tvName.setText(model.client_name);
        tvBankName.setText(model.bank_name);
        tvCardNO.setText(model.bank_account);
        tvPhoneNO.setText(model.mobile_tel);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume under the same page name.
        MobclickAgent.onPageEnd("BankCardFragment"); //统计页面
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BankCardFragment");
    }
}
