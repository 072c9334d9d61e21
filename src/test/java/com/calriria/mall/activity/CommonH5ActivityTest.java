package com.calriria.mall.activity;

import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.calriria.mall.MallRobolectricBase;
import com.calriria.mall.R;
import com.calriria.mall.app.MallApplication;
import com.calriria.mall.utils.JSInterface;
import com.calriria.mall.utils.LocalInfoUtils;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommonH5ActivityTest extends MallRobolectricBase {

    /** The questionnaire's form post, as the page sends it. */
    private void submit(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.h5Url() + "/webviews/riskSubmit.action").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        c.getResponseCode();
    }

    @Test
    public void evaluationPageSubmitsAndTheBridgeOpensTheProductTab() throws Exception {
        final MainActivity main = loginAs("13800000002", "abc123");
        waitFor("the user info", () -> main.leftTv.getVisibility() == android.view.View.VISIBLE);
        click(main.tabProduct);
        waitDialog(main.getString(R.string.lijiceping));
        click(dialog().findViewById(R.id.tv_right_button));
        CommonH5Activity h5 = (CommonH5Activity) next(main);
        WebView web = h5.findViewById(R.id.common_webview);
        assertEquals(server.h5Url() + "/webviews/questionnaire.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(server.h5Url() + "/webviews/questionnaire.html", h5.currentUrl);

        // the page: its form post with the token the app handed it, then its bridge calls
        String token = LocalInfoUtils.getInstance().getToken();
        submit("j=" + token + "&risk_level=4");
        final List<String> sent = new CopyOnWriteArrayList<>();
        MallApplication.requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                sent.add(request.getUrl());
            }
        });
        JSInterface bridge = (JSInterface) shadowOf(web).getJavascriptInterface("calriria");
        bridge.callNativeToWeb();
        waitFor("the m2s post", () -> sent.contains(server.apiUrl() + "/app/m2s.action"));
        assertTrue(LocalInfoUtils.getInstance().getIfNeedRefreshProduct());

        bridge.callNativeToProductList();
        assertTrue(h5.isFinishing());
        final MainActivity again = (MainActivity) next(h5);
        MainActivityTest.waitTab(again, MainActivity.TAB_PRODUCT);
        waitFor("the user info", () -> sent.contains(server.apiUrl() + "/app/regUserQuery.action"));
        pass(200);
        assertEquals(MainActivity.TAB_PRODUCT, again.tabHost.getCurrentTabTag());
    }
}
