/*
 * Shows a list of ads as swipeable image pages in an animated dialog. showAdDailog builds the
 * pager and its indicator, then gives the ad area a 3:4 shape that fits the screen width minus
 * padding. Image loading and click handling go to the caller's listener. A tap closes the dialog
 * half a second later.
 */
package com.drabera.common.ad;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.flyco.pageindicator.indicator.FlycoPageIndicaor;

import java.util.List;

public class AdDialogHelper {
    private Activity context;
    private OnLoadAndClickListener listener;
    private List<AdBean> adList;
    private AdAdapter adAdapter;
    private int width, height;
    /**
     * Margin in dp for each side of the dialog; it is doubled when the ad area width is computed.
     */
    private static final int padding = 32;
    private AnimDialogUtils animDialogUtils;
    private View contentView;
    private View adRootContent;

    public AdDialogHelper(@NonNull Activity context, @NonNull List<AdBean> adList, @NonNull OnLoadAndClickListener listener) {
        this.adList = adList;
        this.context = context;
        this.listener = listener;
    }


    /**
     * Must run before any page can be tapped, because the click handler closes the dialog through
     * the animDialogUtils set here.
     */
    public void showAdDailog() {
        contentView = LayoutInflater.from(context).inflate(R.layout.ad_dialog_content_layout, null);
        ViewPager viewPager = contentView.findViewById(R.id.viewPager);
        FlycoPageIndicaor indicator = contentView.findViewById(R.id.indicator);
        adRootContent = contentView.findViewById(R.id.adRootContent);
        adAdapter = new AdAdapter();
        viewPager.setAdapter(adAdapter);
        indicator.setViewPager(viewPager);
        animDialogUtils = AnimDialogUtils.getInstance(context).initView(contentView, null);
        // Runs before show, so the ad area has its height set before the dialog appears.
        setRootContainerHeight();
        animDialogUtils.show();
    }


    private void setRootContainerHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int dialogPadding = (int) ScreenUtil.dp2px(context, padding * 2);
        this.width = screenWidth - dialogPadding;

        // Height is four thirds of the width. For example, with a 1080 px screen and 64 dp of
        // padding converting to 192 px, the width is 888 and the height is 888 / 3 * 4 = 1184.
        this.height = (int) (this.width / 3f * 4);
        adRootContent.getLayoutParams().height = this.height;
        adRootContent.requestLayout();
    }

    private class AdAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return adList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough to match a page to its view.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AdBean data = adList.get(position);
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The tag carries the AdBean, so the listener's onClick can tell which ad was tapped
            // from the view alone.
            imageView.setTag(data);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(view);
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animDialogUtils.closeImmediately();
                        }
                    }, 500L);
                }
            });
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(imageView, layoutParams);
            // The view is already in the container when the listener is asked to load the image
            // into it.
            listener.onLoadImage(imageView, data.getImageUrl());
            return imageView;
        }
    }


    public interface OnLoadAndClickListener {
        void onLoadImage(ImageView imageView, String url);

        void onClick(View v);
    }
}
