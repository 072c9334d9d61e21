package com.calriria.mall.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A plain EditText subclass used by the app's layouts.
 */
public class MallEditText extends EditText {
    public MallEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
