// Stand-in for the coverflow library's PagerContainer (the library is not served): the layout that
// holds a ViewPager as its child and reports each touch on it, with only what the app calls.
package me.crosswall.lib.coverflow.core;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PagerContainer extends FrameLayout {
    private PageItemClickListener listener;

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPager getViewPager() {
        return (ViewPager) getChildAt(0);
    }

    public void setPageItemClickListener(PageItemClickListener listener) {
        this.listener = listener;
    }

    /** Reports the start of each touch, then lets the ViewPager handle it as usual. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onTouch();
        }
        return super.dispatchTouchEvent(ev);
    }
}
