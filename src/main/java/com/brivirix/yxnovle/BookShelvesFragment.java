/*
 * Shows the user's bookshelf as a three-column grid that mixes a top ad, the shelf books and a
 * trailing "more" tile. Once the view exists, it sends two independent requests on the fragment's
 * own Volley queue: the shelf list and the top ad. Whichever answers stores its part in a field
 * and calls resetAdapterData, which rebuilds the adapter's one list from those fields, so answers
 * in either order end in the same layout. Pull-to-refresh repeats only the shelf request. Clicks
 * go by item type to the ad target, the store tab or the book detail screen.
 */
package com.brivirix.yxnovle;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.brivirix.yxnovle.adapters.BookShelvesAdapter;
import com.brivirix.yxnovle.beans.AdBean;
import com.brivirix.yxnovle.beans.BaseItemBean;
import com.brivirix.yxnovle.beans.BookInfoItem;
import com.brivirix.yxnovle.beans.BookShelvesBeanWraper;
import com.brivirix.yxnovle.net.NetWorkUtil;
import com.brivirix.yxnovle.net.ads.AdClient;
import com.brivirix.yxnovle.net.parser.JsonBeanRequst;
import com.brivirix.yxnovle.utils.DeviceInfo;
import com.brivirix.yxnovle.utils.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BookShelvesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BookShelvesAdapter.IBookShelvesClickLister {
    private final String TAG="BookShelvesFragment";
    private RecyclerView recyclerView;
    private BookShelvesAdapter bookShelvesAdapter;
    private final String BOOKSHELVE_URL="http://203.0.113.10:8018/KDYD/bookrack?";
    private RequestQueue requestQueue=null;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The list the adapter holds. resetAdapterData clears and refills it in place and the field is
     * never reassigned, so the adapter's reference stays valid.
     */
    private List<BookInfoItem> lsBookShelvesDatas=new ArrayList<BookInfoItem>();
    private GridLayoutManager recyclerViewLayoutManager=null;

    /**
     * Books from the most recent non-empty shelf response. An empty or failed answer keeps the
     * previous books.
     */
    private List<BookInfoItem> lastRequestData=null;
    private BookInfoItem topAddataBean=null;
    /**
     * Created once and then reused, so every rebuild ends with the same "more" tile object.
     */
    private BookInfoItem moreBookBean=null;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue lives for the whole fragment and is cancelled and stopped in onDestroy.
        requestQueue= Volley.newRequestQueue(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bookshelve,container,false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must exist before either request is sent, because the shelf answer touches
        // refreshLayout and the ad answer rebuilds through the adapter.
        initVews();
        reqeustBookShelves();
        requestAddata();
    }

    private void initVews(){
        recyclerView=(RecyclerView) getView().findViewById(R.id.bookshelve_recyclerviw);
        refreshLayout=(SwipeRefreshLayout) getView().findViewById(R.id.bookshelve_swipeRefresh);
        refreshLayout.setOnRefreshListener(this);
        recyclerViewLayoutManager=new GridLayoutManager(getContext(),3);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        bookShelvesAdapter=new BookShelvesAdapter(lsBookShelvesDatas);
        bookShelvesAdapter.setItemClickListner(this);
        recyclerView.setAdapter(bookShelvesAdapter);
        // Ad items span all 3 columns, while books and the "more" tile take one cell each. For
        // example, an ad, 4 books and the more tile lay out as the ad alone, then books 1 to 3,
        // then book 4 and the more tile.
        recyclerViewLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return lsBookShelvesDatas.get(position).getNatvieType()==BaseItemBean.ITEM_TYPE_AD?recyclerViewLayoutManager.getSpanCount():1;
            }
        });
    }


    /**
     * A null ad answer leaves the grid unchanged. Errors are only logged, so the shelf simply
     * shows without a top ad.
     */
    private void requestAddata(){
        Request request=new AdClient().getShelvesTopAdRequest(new Response.Listener<AdBean>() {
            @Override
            public void onResponse(AdBean response) {
                if(response!=null){
                    topAddataBean=new BookInfoItem();
                    topAddataBean.setAdBean(response);
                    topAddataBean.setNatvieType(BaseItemBean.ITEM_TYPE_AD);
                    resetAdapterData();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG,error.toString());
            }
        });

        requestQueue.add(request);

    }


    /**
     * JsonBeanRequst parses the body into a BookShelvesBeanWraper using the Gson type token.
     */
    private void reqeustBookShelves(){
        Type type = new TypeToken<BookShelvesBeanWraper>() {
        }.getType();
        JsonBeanRequst<BookShelvesBeanWraper> request = new JsonBeanRequst<BookShelvesBeanWraper>(buildBookUrl(), new Response.Listener<BookShelvesBeanWraper>() {
            @Override
            public void onResponse(BookShelvesBeanWraper tmpdata) {
                refreshLayout.setRefreshing(false);

                // Any non-null answer stores its tourist id in DeviceInfo, even when the book list
                // is empty. BookDetaileActivity sends that id when adding a book.
                if(tmpdata!=null)
                    DeviceInfo.getDeviceInfo().setTouristId(tmpdata.getTid());

                if(tmpdata!=null&&tmpdata.getBooks()!=null&&tmpdata.getBooks().size()>0){
                    lastRequestData=tmpdata.getBooks();
                    resetAdapterData();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
                Log.e(TAG, error.toString());
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }, type);
        requestQueue.add(request);
    }

    /**
     * Builds the shelf query from DeviceInfo's os, model, idfa, ip, system version and app version
     * fields, in that order. It also logs the full address.
     */
    private String buildBookUrl(){
        StringBuilder sbuilder=new StringBuilder();
        DeviceInfo info= DeviceInfo.getDeviceInfo();
        sbuilder.append(BOOKSHELVE_URL)
                .append("PhoneSystem="+info.os)
                .append("&PhoneModel="+info.model)
                .append("&idfa="+info.idfa)
                .append("&ip="+info.ip)
                .append("&SystemVersion="+info.osv)
                .append("&AppVersion="+info.Cr);

        Log.e(TAG,sbuilder.toString());
        return sbuilder.toString();
    }

    /**
     * The order is the top ad if present, then the shelf books, then the "more" tile, so the tile
     * appears even before any book arrives. With an ad and 2 books the list is ad, book, book,
     * more.
     */
    private void resetAdapterData(){
        lsBookShelvesDatas.clear();
        if(topAddataBean!=null)
            lsBookShelvesDatas.add(topAddataBean);
        if(lastRequestData!=null&&lastRequestData.size()>0){
            lsBookShelvesDatas.addAll(lastRequestData);
        }

        if(moreBookBean==null){
            moreBookBean=new BookInfoItem();
            moreBookBean.setNatvieType(BaseItemBean.ITEM_TYPE_SHELVES_MORE);
        }
        lsBookShelvesDatas.add(moreBookBean);
        bookShelvesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        reqeustBookShelves();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled first, so no answer still under way reaches the fragment once it has no
        // activity; then the queue's threads end.
        requestQueue.cancelAll(NetWorkUtil.ALL_REQUESTS);
        requestQueue.stop();
    }

    @Override
    public void onBookShelvesItemClick(int postion, BookInfoItem bean) {
        // An ad tile opens its target only when its ad has at least one entry in getCurl. An ad
        // without one falls through to the type checks below.
        if(bean.getNatvieType()==BaseItemBean.ITEM_TYPE_AD&&bean.getAdBean()!=null&&bean.getAdBean().getCurl().size()>0){
            new AdClient(bean.getAdBean()).jumpToAdDetaile(getActivity());
        }else{
            if(bean.getNatvieType()==BaseItemBean.ITEM_TYPE_SHELVES_MORE)
                ((NovelMainActivity)getActivity()).changeTabMenu(2);
            if(bean.getNatvieType()==BaseItemBean.ITEM_TYPE_DATA){
                //跳转到书的详情内里面
                BookDetaileActivity.startBookDetaileActivity(getActivity(),bean);
            }

        }
    }
}
