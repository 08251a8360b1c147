/*
 * Full-width image carousel made of a pager of ImageViews loaded by Glide from a list of URLs,
 * plus a horizontal container anchored to the pager's bottom edge. setBannerData replaces the URL
 * list and makes the adapter rebuild every page. The view listens to its own pager to track the
 * current page, and a click on any page reports that tracked position to the IonBannerItemClick
 * listener.
 */
package com.brivirix.yxnovle.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.brivirix.yxnovle.R;
import com.brivirix.yxnovle.utils.DensityUtil;
import com.brivirix.yxnovle.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部banner模块
 * <p>
 * data格式：图片url列表
 */

public class BannerView extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private final String TAG = "BannerView";

    /**
     * Stays -1 until the pager sends its first scroll or select callback; until then clicks are
     * not reported.
     */
    int currentPostion = -1;

    LinearLayout indecaterContainer;
    BannerViewPager viewPager;

    /**
     * Backing list for the adapter; setBannerData replaces its contents in place and never swaps
     * the list object.
     */
    List<String> imgUrls = new ArrayList<>();
    BannerAdapter bannerAdapter = null;

    IonBannerItemClick bannerItemClickListner;

    public interface IonBannerItemClick {
        void onBannerItemClick(int position);
    }

    public BannerView(Context context) {
        super(context);
        init();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        // The pager must be added first, because the container's ALIGN_BOTTOM rule refers to the
        // pager's id.
        initviewPager();
        initIndicaterView();
    }


    void initviewPager() {
        viewPager = new BannerViewPager(getContext());
        // A fixed id gives the RelativeLayout rule in initIndicaterView a target to align to.
        viewPager.setId(R.id.banner_viewpager);
        viewPager.addOnPageChangeListener(this);
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(viewPager, params);
        bannerAdapter = new BannerAdapter();
        viewPager.setAdapter(bannerAdapter);
    }

    void initIndicaterView() {
        indecaterContainer = new LinearLayout(getContext());
        indecaterContainer.setOrientation(LinearLayout.HORIZONTAL);
        indecaterContainer.setPadding(0, 0, 0, DensityUtil.transDp2Px(6));
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Aligning bottoms overlays the container on the pager's lower edge instead of placing it
        // below.
        params.addRule(RelativeLayout.ALIGN_BOTTOM, viewPager.getId());
        addView(indecaterContainer, params);
    }

    public void setBannerData(List<String> lsUrls) {
        // Null or empty data throws at once, so the adapter never has zero pages after a call.
        if (lsUrls == null || lsUrls.size() == 0) {
            throw new IllegalArgumentException("banner数据为空");
        }
        imgUrls.clear();
        imgUrls.addAll(lsUrls);
        bannerAdapter.notifyDataSetChanged();
    }

    public void setBannerItemClickListner(IonBannerItemClick bannerItemClickListner) {
        this.bannerItemClickListner = bannerItemClickListner;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ViewPager passes the leftmost visible page here, so while a swipe is in progress the
        // tracked position is the page being left or entered from the left.
        currentPostion = position;
    }

    @Override
    public void onPageSelected(int position) {
        currentPostion = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is rebuilt when the data changes, so new image URLs replace the old ones.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView img = new ImageView(getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            img.setLayoutParams(layoutParams);
            // The placeholder shows until Glide finishes, and stays if the load fails.
            img.setImageResource(R.drawable.hm_banner1);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setAdjustViewBounds(true);
            LogUtil.e(TAG, imgUrls.get(position));
            // Glide decodes at 600x400 pixels, and FIT_XY then stretches the image to fill the
            // page.
            Glide.with(container.getContext()).load(imgUrls.get(position)).override(600, 400).into(img);
            container.addView(img);
            // Each page gets its own listener, but the click reports currentPostion rather than
            // the index captured here.
            img.setOnClickListener(new BannerItemClickListner(position));
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages built in instantiateItem are detached here, so the pager keeps only its cached
            // pages as children.
            container.removeView((View) object);
        }
    }

    class BannerItemClickListner implements OnClickListener {
        int postion = 0;

        BannerItemClickListner(int postion) {
            this.postion = postion;
        }

        @Override
        public void onClick(View v) {
            // Reports nothing when no listener is set or no page position has been tracked yet.
            if (bannerItemClickListner != null && currentPostion >= 0) {
                bannerItemClickListner.onBannerItemClick(currentPostion);
            }
        }
    }
}
