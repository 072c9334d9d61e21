/*
 * Shows the PDF jifenguize.pdf, bundled in the app's assets, in a PDFView. initView finds the
 * view, and initData then loads the file into it, so this order is needed. Page start and end are
 * reported to MobclickAgent.
 */
package com.calriria.mall.fragment;

import com.calriria.mall.R;
import com.joanzapata.pdfview.PDFView;
import com.umeng.analytics.MobclickAgent;

public class PdfViewFragment extends BaseFragment{

    PDFView mPdfView;
    @Override
    protected int setMyContentView() {
        return R.layout.jifenguizeshuoming_layout;
    }

    @Override
    protected void initView() {
        mPdfView = (PDFView)rootView.findViewById(R.id.pdf_view);
    }

    @Override
    protected void initData() {
        // fromAsset reads the file from the app's assets folder, and load starts the rendering.
        mPdfView.fromAsset("jifenguize.pdf").load();
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PdfViewFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PdfViewFragment");
    }
}
