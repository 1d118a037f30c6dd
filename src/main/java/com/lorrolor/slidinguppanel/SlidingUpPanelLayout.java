package com.lorrolor.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The container of view_with_mini_player: the screen's layout goes in at index 0 and fills the
 * space above the mini player panel, which stays at the bottom.
 */
public class SlidingUpPanelLayout extends LinearLayout {

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (index == 0) {
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
        }
        super.addView(child, index, params);
    }
}
