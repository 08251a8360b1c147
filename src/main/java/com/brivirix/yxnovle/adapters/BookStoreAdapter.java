/*
 * Builds the book store page as a RecyclerView of BookStoreCategory rows, and each row's native
 * type picks one of four layouts: an ad image, a category with three book slots and a "more" link,
 * a banner, or a five-button menu. onBindViewHolder dispatches on the same type to one binder
 * method per layout, and each binder casts the holder that onCreateViewHolder made for that type.
 * All clicks go to the single IBookInfoItemClick set by setItemClick. Banner clicks reach this
 * adapter first through BannerView.IonBannerItemClick and are forwarded from onBannerItemClick.
 */
package com.brivirix.yxnovle.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivirix.yxnovle.R;
import com.brivirix.yxnovle.beans.BaseItemBean;
import com.brivirix.yxnovle.beans.BookInfoItem;
import com.brivirix.yxnovle.beans.BookStoreCategory;
import com.brivirix.yxnovle.net.NetWorkUtil;
import com.brivirix.yxnovle.net.ads.AdClient;
import com.brivirix.yxnovle.utils.LogUtil;
import com.brivirix.yxnovle.view.BannerView;

import java.util.List;

public class BookStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BannerView.IonBannerItemClick{

    /**
     * Log tag for the image URL logged in renderCategoryItem.
     */
    private final String TAG = "BookShelvesAdapter";
    /**
     * The caller's list is kept by reference, not copied.
     */
    private List<BookStoreCategory> lsdatas = null;
    /**
     * Every click handler checks this when the click happens, so clearing it later stops the
     * callbacks. Category rows also check it when binding.
     */
    private IBookInfoItemClick itemClick = null;

    public BookStoreAdapter(List<BookStoreCategory> lsdatas) {
        this.lsdatas = lsdatas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View childView = null;
        switch (viewType) {
            case BaseItemBean.ITEM_TYPE_AD:{
                childView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_addata_item, parent, false);
                holder = new ListAdItemHolder(childView);
            } break;
            case BaseItemBean.ITEM_TYPE_DATA: {
                childView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookstore_category, parent, false);
                holder = new BookStoreCategoryholder(childView);
            }break;
            case BaseItemBean.ITEM_TYPE_STORE_BANNER:{
                // The banner has no layout file. It is built in code, as wide as the list and as
                // tall as its content.
                childView = new BannerView(parent.getContext());
                childView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new BannerHolder(childView);
            }break;
            case BaseItemBean.ITEM_TYPE_STORE_MENU:{
                childView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookstore_menu, parent, false);
                holder = new StoreMenuHolder(childView);
            }break;
            // Unknown types fall back to the category layout.
            default: {
                childView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookstore_category, parent, false);
                holder = new BookStoreCategoryholder(childView);
            }break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return lsdatas.get(position).getNatvieType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final BookStoreCategory itemBean = lsdatas.get(position);
        // The type is read from the item, as getItemViewType gave it when the holder was made. A
        // type that no case matches gets no binding here, so its category holder stays as inflated
        // or as last bound.
        final int viewType = getItemViewType(position);
        switch (viewType){
            case BaseItemBean.ITEM_TYPE_AD:{
                binderAdData(itemBean, holder, position);
            }break;
            case BaseItemBean.ITEM_TYPE_DATA:{
                binderDataItem(position, itemBean, holder);
            }break;
            case BaseItemBean.ITEM_TYPE_STORE_BANNER:{
                binderBannerData(itemBean, holder);
            }break;
            case BaseItemBean.ITEM_TYPE_STORE_MENU:{
                binderMenu(itemBean, holder);
            }break;
        }
    }

    /**
     * A click reports the adapter position and the category item this row was bound with.
     */
    private void binderAdData(final BookStoreCategory itemBean, RecyclerView.ViewHolder holder, final int position) {
        // With no ad bean or an empty image key, nothing is reported, and the row is cleared of
        // what it last showed. Otherwise exposure is counted on every bind, before the image loads.
        if (itemBean.getAdBean() != null && !TextUtils.isEmpty(itemBean.getAdBean().getAdi())) {
            //广告数据统计
            AdClient adClient = new AdClient(itemBean.getAdBean());
            adClient.exposureAdShowing();

            //数据渲染
            ListAdItemHolder itemHolder = (ListAdItemHolder) holder;
            final String imageUrl = NetWorkUtil.getNetWorkImageUrl(itemBean.getAdBean().getAdi());
            Glide.with(itemHolder.adImage.getContext()).load(imageUrl).into(itemHolder.adImage);
            //点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClick != null){
                        itemClick.onItemClickListner(position, itemBean);
                    }
                }
            });
        } else {
            Glide.clear(((ListAdItemHolder) holder).adImage);
            holder.itemView.setOnClickListener(null);
        }
    }

    private void binderDataItem(final int pos, final BookStoreCategory itemBean, RecyclerView.ViewHolder holder) {
        BookStoreCategoryholder categoryHolder = (BookStoreCategoryholder) holder;
        categoryHolder.categoryName.setText(itemBean.getName());
        List<BookInfoItem> lsbooks = itemBean.getBooks();
        int bookCount = lsbooks == null ? 0 : lsbooks.size();
        // Only the first three books are shown and extra entries are ignored. Slots beyond a
        // shorter, empty or missing list are cleared, and the listeners are set for every category,
        // so a recycled row keeps nothing of the category it showed before.
        for (int i = 0; i < 3; i++) {
            BookInfoItem book = i < bookCount ? lsbooks.get(i) : null;
            if(i == 0){
                renderCategoryItem(categoryHolder.container0,categoryHolder.imgThumb0, categoryHolder.tvTitle0,book);
            }else if(i == 1){
                renderCategoryItem(categoryHolder.container1,categoryHolder.imgThumb1, categoryHolder.tvTitle1,book);
            }else if(i == 2){
                renderCategoryItem(categoryHolder.container2,categoryHolder.imgThumb2, categoryHolder.tvTitle2,book);
            }
        }
        // Each slot reports its fixed index 0, 1 or 2 along with the row position and category. A
        // slot cleared for a short list still reports its index, and the check inside onClick
        // covers a listener removed after binding.
        if (itemClick != null) {
            categoryHolder.container0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClick != null){
                        itemClick.onSubItemClickListner(pos, itemBean, 0);
                    }
                }
            });

            categoryHolder.container1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClick != null){
                        itemClick.onSubItemClickListner(pos, itemBean, 1);
                    }
                }
            });

            categoryHolder.container2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClick != null){
                        itemClick.onSubItemClickListner(pos, itemBean, 2);
                    }
                }
            });

            // The "more" link reports the whole category, with no slot index.
            categoryHolder.categoryMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClick != null){
                        itemClick.onMoreBookClickListner(pos, itemBean);
                    }
                }
            });
        }
    }

    /**
     * The banner URLs are passed on every bind, and the adapter registers itself as the click
     * listener, so banner taps arrive at onBannerItemClick.
     */
    private void binderBannerData(BookStoreCategory itemBean, RecyclerView.ViewHolder holder) {
        BannerHolder bannerHolder = (BannerHolder) holder;
        bannerHolder.bannerView.setBannerData(itemBean.getBannerUrls());
        bannerHolder.bannerView.setBannerItemClickListner(this);
    }


    /**
     * Each of the five menu buttons reports position 0 and its own fixed key string. The keys are
     * written here and not taken from itemBean.
     */
    private void binderMenu(BookStoreCategory itemBean, RecyclerView.ViewHolder holder) {
        StoreMenuHolder menuHolder = (StoreMenuHolder) holder;
        menuHolder.menu0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClick != null){
                    itemClick.onMenuItemClickListner(0,"4");
                }
            }
        });

        menuHolder.menu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClick != null){
                    itemClick.onMenuItemClickListner(0,"3");
                }
            }
        });

        menuHolder.menu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClick != null){
                    itemClick.onMenuItemClickListner(0,"2");
                }
            }
        });

        menuHolder.menu3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClick != null){
                    itemClick.onMenuItemClickListner(0,"1");
                }
            }
        });

        menuHolder.menu4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClick != null){
                    itemClick.onMenuItemClickListner(0,"8");
                }
            }
        });
    }

    /**
     * Turns the book's typeimg into a URL with NetWorkUtil.getNetWorkImageUrl and logs it, then
     * loads it into the slot image and shows the typename.
     */
    private void renderCategoryItem(RelativeLayout relativeLayout, ImageView imageView, TextView textView, BookInfoItem item) {
        // A null book clears its slot, so it shows nothing that it held before.
        if(item == null){
            Glide.clear(imageView);
            textView.setText("");
            return;
        }
        String imageUrl = NetWorkUtil.getNetWorkImageUrl(item.getTypeimg());
        LogUtil.e(TAG,imageUrl);
        Glide.with(relativeLayout.getContext()).load(imageUrl).into(imageView);
        textView.setText(item.getTypename());
    }

    @Override
    public int getItemCount() {
        return lsdatas == null ? 0 : lsdatas.size();
    }

    @Override
    public void onBannerItemClick(int bannerPos) {
        if(itemClick != null){
            itemClick.onBannerItemClick(0, bannerPos);
        }
    }

    /**
     * One holder per category row: a name, a "more" link, and three slots, each a container, cover
     * and title sharing an index suffix.
     */
    class BookStoreCategoryholder extends RecyclerView.ViewHolder {
        public TextView categoryName, categoryMore;
        public ImageView imgThumb0   ,imgThumb1   ,imgThumb2    ;
        public TextView  tvTitle0    ,tvTitle1    ,tvTitle2     ;
        public RelativeLayout container0,   container1,container2;


        public BookStoreCategoryholder(View itemView) {
            super(itemView);
            categoryName = (TextView) itemView.findViewById(R.id.store_category_name);
            categoryMore = (TextView) itemView.findViewById(R.id.store_category_more);
            container0 = (RelativeLayout) itemView.findViewById(R.id.relativ_container0);
            imgThumb0 = (ImageView) itemView.findViewById(R.id.thumb_img0);
            tvTitle0 = (TextView) itemView.findViewById(R.id.book_name0);

            container1 = (RelativeLayout) itemView.findViewById(R.id.relativ_container1);
            imgThumb1 = (ImageView) itemView.findViewById(R.id.thumb_img1);
            tvTitle1 = (TextView) itemView.findViewById(R.id.book_name1);

            container2 = (RelativeLayout) itemView.findViewById(R.id.relativ_container2);
            imgThumb2 = (ImageView) itemView.findViewById(R.id.thumb_img2);
            tvTitle2 = (TextView) itemView.findViewById(R.id.book_name2);
        }
    }

    class BannerHolder extends RecyclerView.ViewHolder {
        public BannerView bannerView;

        public BannerHolder(View itemView) {
            super(itemView);
            // The holder's view is the BannerView itself, created in onCreateViewHolder.
            bannerView = (BannerView) itemView;

        }
    }

    class StoreMenuHolder extends RecyclerView.ViewHolder {
        public LinearLayout menu0  ,menu1   ,menu2  ,menu3   ,menu4    ;

        public StoreMenuHolder(View itemView) {
            super(itemView);
            menu0 = (LinearLayout) itemView.findViewById(R.id.menu0);
            menu1 = (LinearLayout) itemView.findViewById(R.id.menu1);
            menu2 = (LinearLayout) itemView.findViewById(R.id.menu2);
            menu3 = (LinearLayout) itemView.findViewById(R.id.menu3);
            menu4 = (LinearLayout) itemView.findViewById(R.id.menu4);

        }
    }
    public void setItemClick(IBookInfoItemClick itemClick) {
        this.itemClick = itemClick;
    }

    /**
     * Callbacks for every clickable part of the store list.
     */
    public interface IBookInfoItemClick{
        /**
         * Ad rows: the adapter position and the row's category item.
         */
        void onItemClickListner(int position, BookStoreCategory bean);
        /**
         * Book slots: subIndex is 0, 1 or 2, the slot's place within its row.
         */
        void onSubItemClickListner(int position, BookStoreCategory bean, int subIndex);
        void onMoreBookClickListner(int position, BookStoreCategory bean);
        /**
         * This adapter always passes pos as 0. bannerPos comes from BannerView.
         */
        void onBannerItemClick(int pos, int bannerPos);
        /**
         * This adapter always passes pos as 0. key is the fixed string of the menu button that was
         * tapped.
         */
        void onMenuItemClickListner(int pos, String key);
    }
}
