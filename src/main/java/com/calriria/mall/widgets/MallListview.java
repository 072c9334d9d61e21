/*
 * ListView subclass adding no behaviour; its two constructors let it be created in code or
 * inflated from a layout with attributes.
 */
package com.calriria.mall.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MallListview extends ListView {
    public MallListview(Context context){
        super(context);
    }
    public MallListview(Context context,AttributeSet attrs){
        super(context,attrs);
    }
}
