/*
 * Lets the user pick an exclusive finance adviser by job number. On load, initData posts a
 * relation query, and onNetSuccess fills a list of matching advisers when the reply has entries. A
 * tap on a list row, or the bind button, opens showDialog, whose confirm button posts a
 * maintenance request with that number. The same onNetSuccess then branches on the request tag to
 * handle that reply, showing a success dialog or a toast for each error code. The dialog field
 * holds the latest confirmation dialog so its own buttons can dismiss it.
 */
package com.calriria.mall.fragment;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.adapter.ServiceFinanceAdviserAdapter;
import com.calriria.mall.model.FinanceAdviserModel;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.StringUtils;
import com.calriria.mall.utils.ToastUtils;
import com.calriria.mall.widgets.MallAlertDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindFinanceAdviserFragment extends BaseFragment {
    private EditText etJobNO;//工号输入框
    private ListView lvServiceFinanceAdviser;//对应协理理财师列表
    private TextView tvServiceAdviser;//对应协理理财师
    private View vLine;//分隔线
    /**
     * Reassigned on every showDialog call, so it always refers to the most recently shown
     * confirmation dialog.
     */
    private Dialog dialog;//弹框
    TextWatcher watcher;

    @Override
    protected int setMyContentView() {

        return R.layout.fragment_bind_finance_adviser;
    }

    @Override
    protected void initView() {
        tvServiceAdviser = (TextView) rootView.findViewById(R.id.tv_service_adviser);
        vLine = rootView.findViewById(R.id.v_line);
        etJobNO = (EditText) rootView.findViewById(R.id.et_job_NO);
        //点击指定普通理财师
        rootView.findViewById(R.id.bt_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindFinanceAdviser();
            }
        });
        //对应协理理财师展示列表
        lvServiceFinanceAdviser = (ListView) rootView.findViewById(R.id.lv_service_finance_adviser);

        // The watcher puts "H" in front of a non-empty entry that lacks it and moves the caret to
        // the end.
        watcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.d("jack...after.:" + etJobNO.getText().toString());
                // For example, typing "123" gives "H123". The setText call fires afterTextChanged
                // again, and that nested call sees "H123" and changes nothing, so the edit does
                // not loop.
                if (!StringUtils.checkStringEmpty(etJobNO.getText().toString()) && !etJobNO.getText().toString().startsWith("H")) {
                    etJobNO.setText("H" + etJobNO.getText().toString());
                    // setText leaves the caret elsewhere, so it is moved after the last character
                    // to let typing continue at the end.
                    etJobNO.setSelection(etJobNO.getText().length());
                }
            }
        };
        etJobNO.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The hint is cleared when the field gains focus and is not restored when
                    // focus leaves.
                    etJobNO.setHint("");
                }
            }
        });
    }

    /**
     * Only an empty check happens here. The number goes to the confirmation dialog as typed, and
     * the server reply decides whether the adviser exists.
     */
    private void bindFinanceAdviser() {
        String jobNO = etJobNO.getText().toString();
        if (StringUtils.checkStringEmpty(jobNO)) {
            ToastUtils.showToast(mActivity, "请输入理财顾问工号！");
        } else {
            showDialog(jobNO);
        }

    }

    @Override
    protected void initData() {
        Map<String, String> map = DataHandler.getParameters();
        // The path is passed twice; the second copy matches the case label that onNetSuccess
        // switches on for this reply.
        postDate(map, "/app/custBroRelQuery.action", "/app/custBroRelQuery.action");

    }

    @Override
    public void onNetSuccess(Request request, JSONObject jsonObject) {
        super.onNetSuccess(request, jsonObject);
        // The tag is compared against the two path strings used in the posts; a reply with any
        // other tag falls through the switch with no effect.
        String tag = (String) request.getTag();
        switch(tag){
            //请求对应理财师结果
            case "/app/custBroRelQuery.action":
                JSONArray array = jsonObject.optJSONArray("data");
                List<FinanceAdviserModel> list = new ArrayList<>();
                // With a null or empty "data" array, the label, divider and list keep their layout
                // state, so no existing advisers are shown.
                if (array != null && array.length() > 0) {
                    //TextView显示出来
                    tvServiceAdviser.setVisibility(View.VISIBLE);
                    vLine.setVisibility(View.VISIBLE);

                    for (int i = 0; i < array.length(); i++) {
                        // An entry that is not a JSON object is skipped after printing the stack
                        // trace, so the list can be shorter than the array.
                        try {
                            JSONObject object = array.getJSONObject(i);

                            FinanceAdviserModel model = new Gson().fromJson(object.toString(), FinanceAdviserModel.class);
                            list.add(model);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    ServiceFinanceAdviserAdapter adviserAdapter = new ServiceFinanceAdviserAdapter(mActivity, list) {
                        //点击回调
                        @Override
                        public void getText(String jobNO) {
                            // Every "H" is removed because showDialog's message puts "H" before
                            // the number again. For example, "H1024" becomes "1024", is shown as
                            // "工号H1024", and "1024" is sent as broker_account.
                            showDialog(jobNO.replace("H", ""));

                        }
                    };
                    //展示列表
                    lvServiceFinanceAdviser.setAdapter(adviserAdapter);
                }
                break;
            //点击指定理财师请求结果
            case "/app/customerBrokerMaintenance.action":
                String status = (String) jsonObject.opt("status");
                // Status "0" means success. The shared refresh flag in LocalInfoUtils is set
                // before the success dialog is shown.
                if (status.equals("0")) {
                    LocalInfoUtils.getInstance().setIfNeedRefresh(true);
                    MallAlertDialog.showOneButtonSuccessToTab(mActivity, "专属理财师指定成功", "返回设置界面", "设置");
                } else {
                    String code = (String) jsonObject.opt("code");
                    // Codes "1", "-1" and "-2" get specific toasts; any other code gets the
                    // generic failure toast.
                    switch (code) {
                        case "1":
                            ToastUtils.showToast(mActivity, "此理财师不存在");
                            break;
                        case "-1":
                            ToastUtils.showToast(mActivity, "此理财师已离职");
                            break;
                        case "-2":
                            ToastUtils.showToast(mActivity, "此理财师被锁定");
                            break;
                        default:
                            ToastUtils.showToast(mActivity, "指定理财师失败");
                            break;
                    }
                }
                break;
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so each visit is recorded under the class name.
        MobclickAgent.onPageEnd("BindFinanceAdviserFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BindFinanceAdviserFragment");

    }

    /**
     * Both listeners read the dialog field when clicked, so they dismiss the most recently shown
     * dialog. Confirm sends broker_account set to jobNO and is_main set to "1".
     */
    public void showDialog(String jobNO) {
        dialog = MallAlertDialog.showTwoButtonDialog(mActivity,
                "您正在指定专属理财师(工号H" + jobNO + ")\n\n是否确认此操作？", "确认", "返回",
                new View.OnClickListener() {//确定

                    @Override
                    public void onClick(View v) {
                        Map<String, String> map = DataHandler.getParameters();
                        map.put("broker_account", jobNO);
                        map.put("is_main", "1");
                        // The reply arrives in onNetSuccess under this path's case, where status
                        // and code are read.
                        postDate(map, "/app/customerBrokerMaintenance.action", "/app/customerBrokerMaintenance.action");
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {//返回

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );

    }
}
