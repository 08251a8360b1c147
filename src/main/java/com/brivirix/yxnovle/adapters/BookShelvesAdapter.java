/*
 * Shows the bookshelf as a RecyclerView list of BookInfoItem rows laid out in three columns, and
 * each item's native type picks an ad row, an "add" tile or a book tile. getItemViewType returns
 * that same type, so onCreateViewHolder and onBindViewHolder agree on which holder class to cast.
 * Book and "add" tiles get padding from isLeft and isRight, and a cover sized from the screen
 * width. Ad rows load the ad image and report exposure on each bind. Clicks on every kind of row
 * go through ItemClickLister to the IBookShelvesClickLister set by setItemClickListner.
 */
package com.brivirix.yxnovle.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivirix.yxnovle.R;
import com.brivirix.yxnovle.beans.BaseItemBean;
import com.brivirix.yxnovle.beans.BookInfoItem;
import com.brivirix.yxnovle.net.NetWorkUtil;
import com.brivirix.yxnovle.net.ads.AdClient;
import com.brivirix.yxnovle.utils.DensityUtil;

import java.util.List;

public class BookShelvesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Log tag for the width logged in getImageHeight.
     */
    private final String TAG = "BookShelvesAdapter";
    /**
     * The caller's list is kept by reference, not copied, so changes to it show here once the
     * caller notifies the adapter.
     */
    private List<BookInfoItem> lsdatas = null;
    /**
     * Read when a row is clicked, not when it is bound, so it can be set or replaced after rows
     * are already on screen.
     */
    private IBookShelvesClickLister itemClickListner = null;

    public BookShelvesAdapter(List<BookInfoItem> lsdatas) {
        this.lsdatas = lsdatas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View childView = null;
        // Only the ad type gets its own holder. The data type, the "more" type and any unknown
        // type all inflate bookshelve_item into a BookShelvesItemholder.
        switch (viewType) {
            case BaseItemBean.ITEM_TYPE_AD:
                childView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_addata_item, parent, false);
                holder = new ListAdItemHolder(childView);
                break;
            case BaseItemBean.ITEM_TYPE_DATA:
                childView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookshelve_item, parent, false);
                holder = new BookShelvesItemholder(childView);
                break;
            case BaseItemBean.ITEM_TYPE_SHELVES_MORE:
                childView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookshelve_item, parent, false);
                holder = new BookShelvesItemholder(childView);
                break;
            default:
                childView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookshelve_item, parent, false);
                holder = new BookShelvesItemholder(childView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BookInfoItem itemBean = lsdatas.get(position);
        // The casts below hold because getItemViewType gives the same native type that chose the
        // holder in onCreateViewHolder.
        if (itemBean.getNatvieType() == BaseItemBean.ITEM_TYPE_AD) {

            // An ad item with no ad bean or an empty image key is cleared of what the row last
            // showed.
            if (itemBean.getAdBean() != null && !TextUtils.isEmpty(itemBean.getAdBean().getAdi())) {
                ListAdItemHolder itemHolder = (ListAdItemHolder) holder;
                final String imageUrl = NetWorkUtil.getNetWorkImageUrl(itemBean.getAdBean().getAdi());
                Glide.with(itemHolder.adImage.getContext()).load(imageUrl).into(itemHolder.adImage);
                //点击事件
                itemHolder.itemView.setOnClickListener(new ItemClickLister(position,lsdatas.get(position)));
                //广告数据统计
                AdClient adClient = new AdClient(itemBean.getAdBean());
                // A new AdClient is made on every bind, so a row scrolled out and back reports its
                // exposure again.
                adClient.exposureAdShowing();
            } else {
                Glide.clear(((ListAdItemHolder) holder).adImage);
                holder.itemView.setOnClickListener(null);
            }
        } else if (itemBean.getNatvieType() == BaseItemBean.ITEM_TYPE_SHELVES_MORE) {
            // The "add" tile is sized and padded like a book tile, but it loads the local sj_add
            // drawable and never sets tvTitle.
            BookShelvesItemholder itemHolder = (BookShelvesItemholder) holder;
            // Outer columns get 24 on their outer side and 10 inside, and the middle column gets
            // 10 on both sides. With no ad at the head, position 3 gets left 24 and right 10, and
            // position 4 gets 10 and 10.
            final int left  = isLeft(position) ? 24 : 10;
            final int right = isRight(position) ? 24 : 10;
            final int top = 8;

            final int paddingLeft = DensityUtil.transDp2Px(left);
            final int paddingRight = DensityUtil.transDp2Px(right);
            final int paddingTop = DensityUtil.transDp2Px(top);

            // The top value is used for the bottom as well.
            itemHolder.itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingTop);

            int width = getImageWidht((ViewGroup) itemHolder.imgThumb.getParent());
            int height = getImageHeight(width);
            // The cover's layout params are replaced on every bind with new RelativeLayout params
            // of the computed size.
            itemHolder.imgThumb.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            Glide.with(itemHolder.imgThumb.getContext()).load(R.drawable.sj_add).into(itemHolder.imgThumb);
            itemHolder.itemView.setOnClickListener(new ItemClickLister(position,lsdatas.get(position)));
        } else {
            BookShelvesItemholder itemHolder = (BookShelvesItemholder) holder;
            final int left  = isLeft(position) ? 24 : 10;
            final int right = isRight(position) ? 24 : 10;
            final int top = 8;

            final int paddingLeft = DensityUtil.transDp2Px(left);
            final int paddingRight = DensityUtil.transDp2Px(right);
            final int paddingTop = DensityUtil.transDp2Px(top);

            itemHolder.itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingTop);
            int width = getImageWidht((ViewGroup) itemHolder.imgThumb.getParent());
            int height = getImageHeight(width);
            itemHolder.imgThumb.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            final String imageUrl = NetWorkUtil.getNetWorkImageUrl(itemBean.getTypeimg());
            Glide.with(itemHolder.imgThumb.getContext()).load(imageUrl).into(itemHolder.imgThumb);
            itemHolder.tvTitle.setText(itemBean.getTypename());
            itemHolder.itemView.setOnClickListener(new ItemClickLister(position,lsdatas.get(position)));
        }
    }

    /**
     * Height is width times 1.37, cut to an int: a width of 340 gives 465.8, which becomes 465.
     */
    private int getImageHeight(int width) {
        Log.e(TAG,"width ===" + width);
        return (int) (width * 1.37);
    }

    /**
     * Subtracts transDp2Px(20) from the screen width and splits the rest three ways by integer
     * division. If the screen is 1080 and transDp2Px(20) returns 60, each cover is 340 wide.
     */
    private int getImageWidht(ViewGroup parent) {
        int screenWidht = DensityUtil.getScreenWidth(parent.getContext()) - DensityUtil.transDp2Px(20);
        return screenWidht / 3;
    }

    @Override
    public int getItemCount() {
        // A null list reports no rows, so RecyclerView makes no bind or view type call on it.
        return lsdatas == null ? 0 : lsdatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return lsdatas.get(position).getNatvieType();
    }

    public void setItemClickListner(IBookShelvesClickLister itemClickListner) {
        this.itemClickListner = itemClickListner;
    }

    // An ad item at the head of the list shifts the three-column grid by one
    private boolean isLeft(int positon) {
        // With an ad at position 0, positions 1, 4 and 7 are left; without one, positions 0, 3 and
        // 6 are. A position past the end returns false, and the size check also keeps get(0) off
        // an empty list.
        boolean left = false;
        if (positon <= lsdatas.size() - 1) {
            if (lsdatas.get(0).getNatvieType() == BaseItemBean.ITEM_TYPE_AD) {
                left = positon != 0 && positon % 3 == 1;
            } else {
                left = positon % 3 == 0;
            }
        }
        return left;
    }

    /**
     * Mirrors isLeft. With an ad at position 0, positions 3, 6 and 9 are right and position 0 is
     * neither; without one, positions 2, 5 and 8 are right.
     */
    private boolean isRight(int positon) {
        boolean right = false;
        if (positon <= lsdatas.size() - 1) {
            if (lsdatas.get(0).getNatvieType() == BaseItemBean.ITEM_TYPE_AD) {
                right = positon != 0 && positon % 3 == 0;
            } else {
                right = positon % 3 == 2;
            }
        }
        return right;
    }

    /**
     * Keeps the position and item captured at bind time, so the callback gets those values even if
     * the list changes later without a rebind.
     */
    class ItemClickLister implements View.OnClickListener{
        int postions;
        BookInfoItem bean;
        ItemClickLister(int postions, BookInfoItem bean){
            this.postions = postions;
            this.bean = bean;
        }

        @Override
        public void onClick(View view) {
            if(itemClickListner != null){
                itemClickListner.onBookShelvesItemClick(postions,bean);
            }
        }
    }

    class BookShelvesItemholder extends RecyclerView.ViewHolder {

        public ImageView imgThumb;
        public TextView  tvTitle;
        /**
         * Holds the same view passed to super, under the same name as RecyclerView.ViewHolder's
         * own itemView field.
         */
        public View      itemView;

        public BookShelvesItemholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imgThumb = (ImageView) itemView.findViewById(R.id.bookshelt_item_img);
            tvTitle = (TextView) itemView.findViewById(R.id.bookshelt_item_title);
        }
    }
    /**
     * Told of a click on any row, with the position and item the row was bound with.
     */
    public interface IBookShelvesClickLister{
        void onBookShelvesItemClick(int position, BookInfoItem bean);
    }
}
