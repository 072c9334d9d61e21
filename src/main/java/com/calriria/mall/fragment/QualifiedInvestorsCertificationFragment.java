/*
 * Lets the user pick up to nine images and upload them as proof for the qualified-investor check.
 * initData asks the server for the current upload state, and onNetSuccess shows the add-file and
 * error sections based on the returned code. Tapping the add image checks the storage permission,
 * then opens the photo picker. onActivityResult stores the chosen paths in selectedPhotos, and the
 * upload button sends one request per path. upLoadImgSuccess counts successful replies in
 * uploadedCount and shows the success dialog once that count equals the size of selectedPhotos.
 */
package com.calriria.mall.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.ToastUtils;
import com.calriria.mall.webview.WebViewActivity;
import com.calriria.mall.widgets.AddPicLayout;
import com.calriria.mall.widgets.MallAlertDialog;
import com.calriria.mall.widgets.OnPreviewListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合格投资者认定上传
 */
public class QualifiedInvestorsCertificationFragment extends BaseFragment implements OnPreviewListener {
    /**
     * Picker request code. It has the same value as the permission code below, but the two come
     * back through separate callbacks (onActivityResult and onRequestPermissionsResult), so they
     * never meet.
     */
    public static final int REQUEST_CODE = 1;//选择图片
    private static final int MY_PERMISSIONS_READ_EXTERNAL_STORAGE = 1;//读取文件权限标识
    private LinearLayout llAddFile; //选择文件
    private ImageView ivAddView; //选择图片
    private LinearLayout llUploadFile; //已经选择图片
    private AddPicLayout addPicLayout; //已选图片列表
    private LinearLayout llUploadError; //显示上传失败问题
    private TextView tvStandardTips;
    private Button btUpload;
    /**
     * Replaced as a whole on each successful pick. Its size is the number of success replies an
     * upload attempt must reach.
     */
    ArrayList<String> selectedPhotos = new ArrayList<>();
    ArrayList<String> urls = new ArrayList<>();
    /**
     * Reset at the start of each attempt and raised only by replies whose status is "0".
     */
    int uploadedCount = 0;

    @Override
    protected int setMyContentView() {
        return R.layout.fragment_qualified_investor_certification;
    }

    @Override
    protected void initView() {
        llAddFile = rootView.findViewById(R.id.ll_add_file);
        ivAddView = rootView.findViewById(R.id.iv_add_file);
        ivAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPick();
            }
        });
        llUploadFile = rootView.findViewById(R.id.ll_upload_file);
        addPicLayout = rootView.findViewById(R.id.addPicLayout);
        addPicLayout.setOnPreviewListener(this);
        llUploadError = rootView.findViewById(R.id.ll_upload_error);
        tvStandardTips = rootView.findViewById(R.id.tv_standard_tips);
        // Html.fromHtml renders the markup in the string resource, so the tips can show styled
        // text.
        Spanned tipsText = Html.fromHtml(getString(R.string.qualified_investors_tips));
        tvStandardTips.setText(tipsText);
        tvStandardTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("title", "合格投资者证明标准");
                // The page address is the H5 base URL from DataHandler plus a fixed path.
                intent.putExtra("url", DataHandler.URL_H5+"/webviews/checkout.html");
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.tv_model_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("url", DataHandler.URL_H5+"/webviews/promise.html");
                intent.putExtra("title", "承诺函和收入证明模板");
                startActivity(intent);
            }
        });
        btUpload = rootView.findViewById(R.id.bt_upload);
        btUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUploadClick();
            }
        });
    }

    /**
     * 文件上传
     */
    private void onUploadClick() {
        // A single map is shared by every request in the loop below, and "type" stays the same for
        // all of them.
        Map<String, String> datas = DataHandler.getParameters();
        datas.put("type", "1");
        // With nothing picked, only a toast is shown and no request is sent.
        if (selectedPhotos.size() == 0 ){
            ToastUtils.showToast(mActivity,"请您选择图片上传");
        }else{
            // Each attempt counts its own replies.
            uploadedCount = 0;
            // One request per picked path. For example, three photos mean three uploads, and the
            // success dialog waits for the third "0" reply. "id" is overwritten on each pass so
            // the map holds the current path when that upload is started.
            for (String path : selectedPhotos){
                datas.put("id",path);
                LogUtils.d("test....onclick..path.:"+path);
                performImgUpload("/app/upload.action", path, datas);
            }
        }
    }

    @Override
    public void upLoadImgSuccess(String string) {
        super.upLoadImgSuccess(string);
        // Runs for every reply, so the loading dialog is closed after the first one comes back,
        // even when more uploads are still pending.
        dismissLoadingDialog();
        // Set for every reply, whatever its status.
        LocalInfoUtils.getInstance().setIfNeedRefresh(true);
        JSONObject jo = null;
        try {
            jo = new JSONObject(string);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If parsing fails, jo stays null and status becomes "", which matches no case, so nothing
        // is shown to the user.
        String status = jo == null ? "" : jo.optString("status");
        LogUtils.d("上传结果：" + status);
        switch (status) {
            case "0":
                //上传成功
                uploadedCount = uploadedCount + 1;
                LogUtils.d("uploadedCount:" + uploadedCount);
                // Equality rather than a threshold, so the dialog appears exactly once per
                // attempt. With two photos, the first "0" gives 1 and does nothing; the second
                // gives 2 and shows the dialog. A "1" reply adds nothing, so after any failure
                // that attempt can never reach the count.
                if (uploadedCount == selectedPhotos.size()) {
                    MallAlertDialog.showSuccessAndFinish(mActivity, "上传成功", "返回账户安全界面");
                }
                break;
            // Status "1" shows the retry dialog. Any other status is ignored.
            case "1":
                MallAlertDialog.showOneButtonFailureDialog(mActivity, "上传失败", "重新上传", QualifiedInvestorsCertificationFragment.class.getName(), "合格投资人认定");
                break;
        }
    }

    @Override
    public void uploadImgError() {
        super.uploadImgError();
        dismissLoadingDialog();
        // A transport error leads to the same retry dialog as a status "1" reply.
        MallAlertDialog.showOneButtonFailureDialog(mActivity, "上传失败", "重新上传", QualifiedInvestorsCertificationFragment.class.getName(), "合格投资人认定");
    }

    @Override
    protected void initData() {
        checkUploadState();
    }

    /**
     * 检查上传状态
     */
    private void checkUploadState() {
        Map<String, String> map = DataHandler.getParameters();
        // The action path also serves as the request tag, which onNetSuccess switches on to
        // recognise this reply.
        postDate(map, "/app/uploadInfo.action", "/app/uploadInfo.action");
    }

    @Override
    public void onNetSuccess(Request request, JSONObject obj) {
        super.onNetSuccess(request, obj);
        String url = (String) request.getTag();
        switch (url) {
            case "/app/uploadInfo.action":
                String code = obj.optString("code");
                // Codes "0", "1" and "99" show only the add section. "3" shows both the error and
                // add sections. "4" changes nothing. Any other code shows only the error section.
                // These branches only make views visible and never hide them.
                switch (code) {
                    case "0":
                        llAddFile.setVisibility(View.VISIBLE);
                        break;
                    case "1":
                        llAddFile.setVisibility(View.VISIBLE);
                        break;
                    case "3":
                        llUploadError.setVisibility(View.VISIBLE);
                        llAddFile.setVisibility(View.VISIBLE);
                        break;
                    case "4":
                        break;
                    case "99":
                        llAddFile.setVisibility(View.VISIBLE);
                        break;
                    default:
                        llUploadError.setVisibility(View.VISIBLE);
                        break;
                }
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that onResume starts under the same name.
        MobclickAgent.onPageEnd("QualifiedInvestorsCertificationFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("QualifiedInvestorsCertificationFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These visibility changes run for every result, including a cancelled picker or another
        // request code, because they come before the result check.
        llAddFile.setVisibility(View.GONE);
        llUploadFile.setVisibility(View.VISIBLE);
        llUploadError.setVisibility(View.GONE);
        List<String> photos = null;
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            // A new pick replaces the earlier selection instead of adding to it. A RESULT_OK with
            // no data or no list leaves the selection empty.
            selectedPhotos.clear();
            if (photos != null) {
                selectedPhotos.addAll(photos);
            }
            addPicLayout.setPaths(selectedPhotos);
        }
    }

    @Override
    public void onPreview(int pos, boolean isDelete) {

    }

    /**
     * 检查读写文件权限
     */
    @Override
    public void onPick() {
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Denied once before: the picker still waits for the permission.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_READ_EXTERNAL_STORAGE);
            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_READ_EXTERNAL_STORAGE);
            }
        } else {
            // If the permission is already granted, the picker opens straight away. Otherwise it
            // opens only from onRequestPermissionsResult.
            pickView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {

                    // Only one permission is requested, so only the first entry is checked.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickView();
                    } else {
                        ToastUtils.showToast(mActivity, "权限被拒绝");
                    }
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void pickView() {
        PhotoPickerIntent intent = new PhotoPickerIntent(mActivity);
        // Limits the picker to nine photos, offers the camera and hides GIFs.
        intent.setPhotoCount(9);
        intent.setShowCamera(true);
        intent.setShowGif(false);
        // The chosen paths come back through onActivityResult under REQUEST_CODE.
        startActivityForResult(intent, REQUEST_CODE);
    }

}
