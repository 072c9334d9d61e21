package com.calriria.mall.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.calriria.mall.MallRobolectricBase;
import com.calriria.mall.R;
import com.calriria.mall.app.MallApplication;
import com.calriria.mall.utils.JSInterface;
import com.calriria.mall.utils.LocalInfoUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = CommonH5ActivityTest.Loads.class)
public class CommonH5ActivityTest extends MallRobolectricBase {

    /** Keeps every URL a WebView is asked to load (ShadowWebView keeps the last one only). */
    @Implements(WebView.class)
    public static class Loads extends ShadowWebView {
        public final List<String> urls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }

        /** What the WebView is told to load when its client hears that the page at url finished. */
        public static List<String> loadsWhenFinished(WebView web, String url) {
            List<String> urls = ((Loads) Shadow.extract(web)).urls;
            urls.clear();
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            return new ArrayList<>(urls);
        }
    }

    /** The questionnaire as the product tab offers it to a user not yet evaluated. */
    private Intent questionnaire() {
        final MainActivity main = loginAs("13800000002", "abc123");
        waitFor("the user info", () -> main.leftTv.getVisibility() == android.view.View.VISIBLE);
        click(main.tabProduct);
        waitDialog(main.getString(R.string.lijiceping));
        click(dialog().findViewById(R.id.tv_right_button));
        return shadowOf(main).getNextStartedActivity();
    }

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
        CommonH5Activity h5 = (CommonH5Activity) open(questionnaire());
        WebView web = h5.findViewById(R.id.common_webview);
        assertEquals(server.h5Url() + "/webviews/questionnaire.html", shadowOf(web).getLastLoadedUrl());
        List<String> own = Loads.loadsWhenFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(server.h5Url() + "/webviews/questionnaire.html", h5.currentUrl);
        // the token goes to the own page only, not to a page of another site
        String token = LocalInfoUtils.getInstance().getToken();
        assertTrue(own.contains("javascript:getUserId('" + token + "');"));
        String other = Loads.loadsWhenFinished(web, "https://elsewhere.invalid/page.html").toString();
        assertFalse(other, other.contains(token));

        // the page: its form post with the token the app handed it, then its bridge calls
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

    @Test
    public void backClosesThePageUnlessThereIsAPageToGoBackTo() {
        Intent toH5 = questionnaire();
        String risk = server.h5Url() + "/webviews/risk.html";
        // back before the first page has finished
        CommonH5Activity h5 = (CommonH5Activity) open(toH5);
        h5.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(h5.isFinishing());
        // the start page redirected to another one: nothing to go back to
        h5 = (CommonH5Activity) open(toH5);
        WebView web = h5.findViewById(R.id.common_webview);
        shadowOf(web).getWebViewClient().onPageFinished(web, risk);
        click(h5.findViewById(R.id.actionbar_left_tv));
        assertTrue(h5.isFinishing());
        // a page followed from the start page: back steps back to the start page
        h5 = (CommonH5Activity) open(toH5);
        web = h5.findViewById(R.id.common_webview);
        shadowOf(web).pushEntryToHistory(toH5.getStringExtra(CommonH5Activity.URL));
        shadowOf(web).pushEntryToHistory(risk);
        shadowOf(web).getWebViewClient().onPageFinished(web, risk);
        h5.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(h5.isFinishing());
    }
}
