/*
 * Collects the first step of real-name authentication: name, document type, document number, bank
 * card, and a phone number prefilled from LocalInfoUtils. The document type comes from a popup
 * list, and tapping an item stores both its label and a matching code. nextStep checks the fields
 * in order and, once all are filled, passes them in a Bundle to AuthenticationTwoFragment. Both
 * the title back button and finishFragment leave by opening MainActivity on the "我的帐户" tab and
 * finishing the host.
 */
package com.calriria.mall.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity;
import com.calriria.mall.activity.MainActivity;
import com.calriria.mall.adapter.DocumentTypeAdapter;
import com.calriria.mall.app.MallApplication;
import com.calriria.mall.model.BaseModel;
import com.calriria.mall.model.DocumentTypeModel;
import com.calriria.mall.utils.ActivityUtils;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.StringUtils;
import com.calriria.mall.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationFragment extends BaseFragment {

    private EditText etName;
    private EditText etDocumentNO;
    private EditText etBankCardNO;
    private Button btNextStep;
    private PopupWindow mpw;
    private List<BaseModel> documentTypeList;
    private TextView tvDocumentType;
    /**
     * Label of the picked type; it stays unset until a popup item is tapped.
     */
    private String documentType;
    private EditText etPhoneNO;
    /**
     * Code sent onward under the key "documentType", taken from idTypes at the tapped position.
     */
    private String idType;

    @Override
    protected int setMyContentView() {
        return R.layout.fragment_authentication;
    }

    @Override
    protected void initView() {
        ((MallApplication) mActivity.getApplication()).activitys.add(mActivity);
        etName = (EditText) rootView.findViewById(R.id.et_name);
        etDocumentNO = (EditText) rootView.findViewById(R.id.et_document_NO);
        tvDocumentType = (TextView) rootView.findViewById(R.id.tv_document_type);
        tvDocumentType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prearepareWindow(tvDocumentType);
            }
        });
        etBankCardNO = (EditText) rootView.findViewById(R.id.et_bank_card_NO);
        //显示预留手机号码，用户可更改手机号码
        etPhoneNO = (EditText) rootView.findViewById(R.id.et_phone_no);
        String phone = LocalInfoUtils.getInstance().getPhone();
        etPhoneNO.setText(phone);
        btNextStep = (Button) rootView.findViewById(R.id.bt_next_step);
        btNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });
        doBack();
    }

    /**点击标题返回主界面
     *
     */
    private void doBack() {
        // The host must be a CommonFragmentActivity, or this cast throws ClassCastException.
        CommonFragmentActivity hostActivity = (CommonFragmentActivity) getActivity();
        hostActivity.setLeftTvDrawable(R.mipmap.back_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MainActivity.class);
                intent.putExtra("main_tab", "我的帐户");
                AuthenticationFragment.this.startActivity(intent);
                getActivity().finish();
            }
        });
    }

    //准备好PopuWindow数据
    private void prearepareWindow(View v) {
        View view = View.inflate(mActivity, R.layout.layout_document_type, null);
        ListView lvDocumentType = (ListView) view.findViewById(R.id.lv_document_type);
        // The list is rebuilt each time the popup opens.
        documentTypeList = new ArrayList<>();
        documentTypeList.add(new DocumentTypeModel("身份证"));
        documentTypeList.add(new DocumentTypeModel("军官证"));
        documentTypeList.add(new DocumentTypeModel("护照"));
        documentTypeList.add(new DocumentTypeModel("回乡证"));
        documentTypeList.add(new DocumentTypeModel("台胞证"));
        documentTypeList.add(new DocumentTypeModel("警官证"));
        documentTypeList.add(new DocumentTypeModel("士兵证"));
        documentTypeList.add(new DocumentTypeModel("其他证件"));
        // The codes line up with documentTypeList by index, so both must keep the same order and
        // eight entries: position 0 gives "01" and position 7 gives "99".
        final String[] idTypes = {"01", "02", "03", "04", "05", "06", "07", "99"};
        DocumentTypeAdapter adapter = new DocumentTypeAdapter(mActivity, documentTypeList);
        lvDocumentType.setAdapter(adapter);

        // The popup is as wide as the anchor and five anchor heights tall, so an anchor measured
        // at 300 by 80 px gives a 300 by 400 px popup; the final true makes it focusable.
        mpw = new PopupWindow(view, v.getMeasuredWidth(), 5 * v.getMeasuredHeight(), true);
        lvDocumentType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mpw.dismiss();
                DocumentTypeModel model = (DocumentTypeModel) documentTypeList.get(position);
                tvDocumentType.setText(model.type);
                // The highlighted background is applied only on API 16 and above, where
                // setBackground exists; older devices just get the new text.
                Drawable drawable = getResources().getDrawable(R.drawable.orange_bg_style_radius_10px);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    tvDocumentType.setBackground(drawable);
                }
                idType = idTypes[position];
                documentType = ((DocumentTypeModel) documentTypeList.get(position)).type;
            }
        });
        // Making the popup outside-touchable, together with the non-null background set next, lets
        // a tap outside the popup dismiss it.
        mpw.setOutsideTouchable(true);
        mpw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int[] location = new int[2];
        v.getLocationInWindow(location);
        // Places the popup just below the anchor: an anchor at window position (40, 500) with
        // height 80 puts the popup's corner at (40, 580).
        mpw.showAtLocation(v, Gravity.NO_GRAVITY, location[0],location[1]+v.getMeasuredHeight());

    }

    /**
     * 下一步
     */
    private void nextStep() {
        // Registers the host with ActivityUtils on every tap, before any field is checked.
        ActivityUtils.addActivity(mActivity);
        String name = etName.getText().toString();
        String idNO = etDocumentNO.getText().toString();
        String cardNO = etBankCardNO.getText().toString();

        // Fields are checked in this order and only the first empty one raises a toast, so the
        // user sees one message per tap.
        if (StringUtils.checkStringEmpty(name)) {
            ToastUtils.showToast(mActivity, getResources().getString(R.string.name_empty));
        } else if (StringUtils.checkStringEmpty(documentType)) {
            ToastUtils.showToast(mActivity, getString(R.string.document_type_tip));
        } else if (StringUtils.checkStringEmpty(idNO)) {
            ToastUtils.showToast(mActivity, getResources().getString(R.string.ID_card_NO_empty_tips));
        } else if (StringUtils.checkStringEmpty(cardNO)) {
            ToastUtils.showToast(mActivity, getResources().getString(R.string.bank_card_NO_empty_tips));
        } else if (StringUtils.checkStringEmpty(etPhoneNO.getText().toString())) {
            ToastUtils.showToast(mActivity, getString(R.string.phone_no_empty));
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            // The key "documentType" carries the code from idTypes, not the visible label.
            bundle.putString("documentType", idType);
            bundle.putString("idNO", idNO);
            bundle.putString("cardNO", cardNO);
            // The phone is read from the field at tap time, so an edited number replaces the
            // prefilled one.
            bundle.putString("phoneNo", etPhoneNO.getText().toString());
            CommonFragmentActivity.switchFragment(mActivity, AuthenticationTwoFragment.class.getName(), bundle, "实名认证");
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AuthenticationFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AuthenticationFragment");
    }

    @Override
    public void finishFragment() {
        Intent intent = new Intent(mActivity, MainActivity.class);
        intent.putExtra("main_tab", "我的帐户");
        AuthenticationFragment.this.startActivity(intent);
        getActivity().finish();
    }
}
