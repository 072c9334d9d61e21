/*
 * Counts down three minutes in one-second steps on a verification-code TextView: each tick
 * disables it, swaps to the 10px-radius background and shows the seconds left, and finishing
 * restores the default label, enabled state and 5px-radius background. Call the inherited start()
 * to begin.
 */
package com.calriria.mall.widgets;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.calriria.mall.R;

public class MyTimeCount extends CountDownTimer {
    private TextView button;
    public static final int TIME_COUNT=180000,DUANXIN=1,YUYIN=2;
    private Context mContext;
    String defaultStr = "获取验证码";
    public MyTimeCount(Context context, TextView btn) {// 在这里设置倒计时时间
        super(TIME_COUNT, 1000);// 参数millisInFuture
        // 单位为毫秒，用来控制总时间；参数countDownInterval，单位也为毫秒，是用来控制OnTickListener()的调用间隔
        button = btn;
        mContext=context;
    }
    @Override
    public void onFinish() {// 重写父类的方法 时间到了的回调方法
        button.setText(defaultStr);
        button.setEnabled(true);
        button.setClickable(true);
        button.setFocusable(true);

        button.setBackgroundResource(R.drawable.orange_bg_style_radius_5px);
    }
    public void onTick(long millisUntilFinished) {// 重写父类的方法，其作用是控制CountDownTimer中总时间millisInFuture倒计时过程中的每一步的显示内容
        button.setEnabled(false);
        button.setClickable(false);
        button.setFocusable(false);
        button.setBackgroundResource(R.drawable.orange_bg_style_radius_10px);

        // Integer division truncates, so 179400 ms left shows 179s.
        button.setText("稍后("+millisUntilFinished / 1000 + "s)");
    }
}
