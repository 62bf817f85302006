// Stand-in for SwipeBackLayout's empty listener base (not served here).
package me.imid.swipebacklayout.lib;

public class SimpleSwipeListener implements SwipeBackLayout.SwipeListener {
    @Override
    public void onScrollStateChange(int state, float scrollPercent) {
    }

    @Override
    public void onEdgeTouch(int edgeFlag) {
    }

    @Override
    public void onScrollOverThreshold() {
    }
}
