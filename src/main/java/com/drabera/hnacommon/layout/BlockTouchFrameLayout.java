/*
 * FrameLayout subclass with only a code constructor and no added behaviour.
 */
package com.drabera.hnacommon.layout;

import android.content.Context;
import android.widget.FrameLayout;

public class BlockTouchFrameLayout extends FrameLayout {


    public BlockTouchFrameLayout(Context context) {
        super(context);
    }
}
