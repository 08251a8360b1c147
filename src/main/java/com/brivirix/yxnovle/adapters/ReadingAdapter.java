/*
 * Pages through a book with a PagerAdapter, one PaperPageItem per page. Ad pages show an image
 * that reports exposure and opens the ad when tapped, and all other pages show text with a page
 * counter. The view that instantiateItem adds is itself the key object: isViewFromObject compares
 * against it and destroyItem removes it. After each page is created, the IPageIndexChangeListner
 * set with setChangeListner is told that page's position.
 */
package com.brivirix.yxnovle.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivirix.yxnovle.R;
import com.brivirix.yxnovle.beans.BaseItemBean;
import com.brivirix.yxnovle.beans.PaperPageItem;
import com.brivirix.yxnovle.net.NetWorkUtil;
import com.brivirix.yxnovle.net.ads.AdClient;

import java.util.List;

public class ReadingAdapter extends PagerAdapter{

    List<PaperPageItem> bookContent;
    IPageIndexChangeListner changeListner;

    public void setChangeListner(IPageIndexChangeListner changeListner) {
        this.changeListner = changeListner;
    }

    public ReadingAdapter(List<PaperPageItem> content) {
        this.bookContent = content;
    }

    @Override
    public int getCount() {
        // The list is used as given, and its full size, ad pages included, is the page count.
        return bookContent.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the very view it added to
        // the container.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        View childView;
        final PaperPageItem itemBean = bookContent.get(position);

        if(itemBean.getNatvieType() == BaseItemBean.ITEM_TYPE_AD){
            childView = LayoutInflater.from(container.getContext()).inflate(R.layout.reading_item_ad,container,false);
            ImageView imgAd = (ImageView)childView.findViewById(R.id.reading_img_ad);
            Glide.with(container.getContext()).load(NetWorkUtil.getNetWorkImageUrl(itemBean.getAdBean().getAdi())).into(imgAd);
            container.addView(childView);
            // Exposure is reported each time the pager creates this page, including when it comes
            // back into range after being destroyed.
            AdClient adClient = new AdClient(itemBean.getAdBean());
            adClient.exposureAdShowing();
            imgAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new AdClient for the same bean handles the tap, using the container's
                    // context.
                    AdClient adClient = new AdClient(itemBean.getAdBean());
                    adClient.jumpToAdDetaile(container.getContext());
                }
            });
        }else{
            childView = LayoutInflater.from(container.getContext()).inflate(R.layout.reading_item,container,false);
            TextView tvChapterContent = (TextView)childView.findViewById(R.id.chapter_content);
            TextView  tvPageIndex = (TextView) childView.findViewById(R.id.tv_pageindex);
            // The total counts every page, ad pages included: a current index of 3 in a list of 10
            // shows "3/10".
            tvPageIndex.setText(itemBean.getCurrentIndex() + "/" + bookContent.size());
            tvChapterContent.setText(bookContent.get(position).getContent());
            container.addView(childView);
        }
        // Runs whenever a page is created, not only when it is shown, so if the pager builds
        // neighbouring pages ahead of time, their positions are reported too.
        if(changeListner != null){
            changeListner.onPageChanged(position);
        }
        return  childView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    public interface IPageIndexChangeListner{
        void onPageChanged(int currenIndex);
    }

}
