/*
 * Binds a list of BookInfoItem rows into a RecyclerView, choosing between an ad row and a book row
 * by each item's natvieType. getItemViewType passes that type to onCreateViewHolder, which
 * inflates the matching layout and holder. onBindViewHolder then casts the holder back to the same
 * kind, so an item's type must match the holder it was created for. Ad rows report a showing
 * through AdClient and load the ad image with Glide, while book rows fill in cover, name, author
 * and description. Row clicks go to the listener set through setItemClickListner, which is read at
 * click time and so may be set or changed at any point.
 */
package com.brivirix.yxnovle.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivirix.yxnovle.R;
import com.brivirix.yxnovle.beans.BaseItemBean;
import com.brivirix.yxnovle.beans.BookInfoItem;
import com.brivirix.yxnovle.net.NetWorkUtil;
import com.brivirix.yxnovle.net.ads.AdClient;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = "SearchAdapter";
    /**
     * The caller's list is stored as given, so the caller's later changes show once the adapter is
     * notified. A null list gives zero rows, but getItemViewType and onBindViewHolder index into
     * it directly.
     */
    private List<BookInfoItem> lsdatas = null;
    private IBookSearchClickLister itemClickListner = null;

    public SearchAdapter(List<BookInfoItem> datas){
        super();
        lsdatas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder holder = null;
        // Any code other than ITEM_TYPE_AD, including the banner, menu and shelves-more codes,
        // falls back to the book layout and holder, matching the cast in onBindViewHolder.
        switch (viewType) {
            case BaseItemBean.ITEM_TYPE_AD:
                view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.list_addata_item, parent, false);
                holder = new ListAdItemHolder(view);
                break;
            case BaseItemBean.ITEM_TYPE_DATA:
                view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_search_item, parent, false);
                holder  = new BookItemSearchholder(view);
                break;
            default:
                view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_search_item, parent, false);
                holder  = new BookItemSearchholder(view);
                break;
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final BookInfoItem itemBean = lsdatas.get(position);
        /**
         * 判断数据类型是普通数据还是广告数据
         */
        if (itemBean.getNatvieType() == BaseItemBean.ITEM_TYPE_AD) {
            // An ad item with no AdBean or an empty getAdi() shows nothing. The recycled row's
            // image is cleared, its click listener is removed, and the method returns before the
            // click listener below is attached, so such a row stays unclickable.
            if (itemBean.getAdBean() == null || TextUtils.isEmpty(itemBean.getAdBean().getAdi())) {
                // The row is cleared of what it last showed.
                Glide.clear(((ListAdItemHolder) holder).adImage);
                holder.itemView.setOnClickListener(null);
                return;
            }
            // Each bind counts as one showing, so a row scrolled back into view reports again
            // whenever the bean's first nurl link is non-empty.
            final AdClient ac = new AdClient(itemBean.getAdBean());
            /**
             * 广告展示，上报
             */
            ac.exposureAdShowing();
            final ListAdItemHolder adholder = (ListAdItemHolder) holder;
            // Relative image paths get the image host put in front; links that already start with
            // http: or https: pass through unchanged.
            final String url = NetWorkUtil.getNetWorkImageUrl(itemBean.getAdBean().getAdi());
            Glide.with(adholder.adImage.getContext()).load(url).into(adholder.adImage);
        } else {
            final BookItemSearchholder bookHolder = (BookItemSearchholder) holder;
            final String url = NetWorkUtil.getNetWorkImageUrl(itemBean.getTypeimg());
            Glide.with(bookHolder.imgThumb.getContext()).load(url).into(bookHolder.imgThumb);
            bookHolder.tvBookName.setText(itemBean.getTypename());
            bookHolder.tvBookAuthor.setText(itemBean.getZuozhe());
            bookHolder.tvBookDesciption.setText(itemBean.getDescription());
            bookHolder.itemView.setOnClickListener(new ItemClickLister(position,lsdatas.get(position)));
        }
        // This listener goes on ad rows and book rows alike and is the one left on the row when
        // binding ends. It reports the position and item captured at bind time, and does nothing
        // while no listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListner != null) {
                    itemClickListner.onBookShelvesItemClick(position,itemBean);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return lsdatas==null ? 0 :  lsdatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the item's own type makes RecyclerView create and recycle holders separately
        // for each type, so an ad row never receives a book holder.
        return lsdatas.get(position).getNatvieType();
    }

    /**
     * Looks up the book row's views once per inflated row, so binding does no view searches. Its
     * own itemView field holds the same view as the base class's.
     */
    class BookItemSearchholder extends RecyclerView.ViewHolder{
        public ImageView imgThumb = null;
        public TextView tvBookName = null;
        public TextView tvBookAuthor = null;
        public TextView tvBookDesciption = null;
        public View itemView;

        public BookItemSearchholder(View view){
            super(view);
            itemView = view;
            imgThumb = (ImageView) view.findViewById(R.id.recommend_img);
            tvBookName = (TextView) view.findViewById(R.id.book_name);
            tvBookAuthor = (TextView) view.findViewById(R.id.book_author);
            tvBookDesciption = (TextView) view.findViewById(R.id.book_description);
        }
    }

    /**
     * Forwards a click with the position and item fixed when it was built, and reads the adapter's
     * current itemClickListner at click time.
     */
    class  ItemClickLister implements View.OnClickListener{
        BookInfoItem bean = null;
        int postions = 0;
        ItemClickLister(int position ,BookInfoItem book){
            postions=position;
            bean = book;
        }
        @Override
        public void onClick(View v) {
            if (itemClickListner != null) {
                itemClickListner.onBookShelvesItemClick(postions,bean);
            }
        }
    }


    /**
     * Replaces any earlier listener; passing null turns click forwarding off.
     */
    public void setItemClickListner(IBookSearchClickLister itemClickListner) {
        this.itemClickListner = itemClickListner;
    }

    public interface IBookSearchClickLister{
        void onBookShelvesItemClick(int position,BookInfoItem bean);
    }


}
