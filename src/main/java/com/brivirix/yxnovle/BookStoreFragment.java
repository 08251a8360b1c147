/*
 * Shows the store page as a vertical list built from a banner ad, a fixed menu row and the
 * server's category sections, with a middle ad placed among those sections. When the view is
 * created, it sends three independent requests on the fragment's own queue: the category list, the
 * banner ad and the middle ad. Each answer stores its part in a field and calls resetAdapterData,
 * which rebuilds the adapter's list from those fields, so the page fills in as answers arrive in
 * any order. Pull-to-refresh reloads only the categories. Clicks open ads, book details or
 * recommendation lists.
 */
package com.brivirix.yxnovle;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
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
import com.brivirix.yxnovle.adapters.BookStoreAdapter;
import com.brivirix.yxnovle.beans.AdBean;
import com.brivirix.yxnovle.beans.BaseItemBean;
import com.brivirix.yxnovle.beans.BookInfoItem;
import com.brivirix.yxnovle.beans.BookStoreCategory;
import com.brivirix.yxnovle.net.NetWorkUtil;
import com.brivirix.yxnovle.net.ads.AdClient;
import com.brivirix.yxnovle.net.parser.JsonBeanRequst;
import com.brivirix.yxnovle.utils.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BookStoreFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BookStoreAdapter.IBookInfoItemClick {
    private final String TAG="BookStoreFragment";

    private RecyclerView recyclerView;
    private BookStoreAdapter bookStoreAdapter;
    private final String BOOKSTORE_URL="http://203.0.113.10:8018/KDYD/booktop";

    private RequestQueue requestQueue=null;
    private SwipeRefreshLayout refreshLayout;

    private BookStoreCategory topBannerBean =null;
    private BookStoreCategory middleddataBean =null;
    private BookStoreCategory menuBean=null;

    /**
     * The list the adapter was given. resetAdapterData only clears and refills it.
     */
    private List<BookStoreCategory> lsBookStoreDatas=new ArrayList<BookStoreCategory>();

    /**
     * The last non-empty category list from the server. resetAdapterData inserts the middle ad
     * into this list itself.
     */
    private List<BookStoreCategory> lastRequestData=null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue= Volley.newRequestQueue(getContext());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bookstore, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        reqeustData();

        requestBannerAd();
        requestMiddleAd();
    }

    private void initViews(){
        recyclerView=(RecyclerView) getView().findViewById(R.id.bookstore_recyclerviw);
        refreshLayout=(SwipeRefreshLayout) getView().findViewById(R.id.bookshelve_swipeRefresh);
        refreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        bookStoreAdapter = new BookStoreAdapter(lsBookStoreDatas);
        bookStoreAdapter.setItemClick(this);
        recyclerView.setAdapter(bookStoreAdapter);

        // Taps on the click_cover view open the search screen.
        getView().findViewById(R.id.click_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendSearchActivity.startSearchActivity(getActivity());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void reqeustData() {
        Type type = new TypeToken<List<BookStoreCategory>>() {
        }.getType();
        // The body is parsed straight into a list of categories through the Gson type token. The
        // address carries no query parameters.
        JsonBeanRequst<List<BookStoreCategory>> request = new JsonBeanRequst<List<BookStoreCategory>>(BOOKSTORE_URL, new Response.Listener<List<BookStoreCategory>>() {
            @Override
            public void onResponse(List<BookStoreCategory> tmpList) {
                refreshLayout.setRefreshing(false);

                // A null or empty list keeps the previous sections on screen.
                if(tmpList!=null&&tmpList.size()>0){
                    lastRequestData=tmpList;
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
     * The banner's only banner address is the ad's getAdi value. onBannerItemClick opens the ad
     * stored on the tapped row.
     */
    private void requestBannerAd(){
        Request request=new AdClient().getBannerAdRequest(new Response.Listener<AdBean>() {
            @Override
            public void onResponse(AdBean response) {
                if(response!=null){
                    topBannerBean =new BookStoreCategory();
                    topBannerBean.setAdBean(response);
                    topBannerBean.setNatvieType(BaseItemBean.ITEM_TYPE_STORE_BANNER);
                    List<String> ls=new ArrayList<>();
                    ls.add(response.getAdi());
                    topBannerBean.setBannerUrls(ls);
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
     * The middle ad is wrapped as an ITEM_TYPE_AD category, which is the only row type
     * onItemClickListner opens.
     */
    private void requestMiddleAd(){
        Request request=new AdClient().getStoreMidAdRequest(new Response.Listener<AdBean>() {
            @Override
            public void onResponse(AdBean response) {
                if(response!=null){
                    middleddataBean =new BookStoreCategory();
                    middleddataBean.setAdBean(response);
                    middleddataBean.setNatvieType(BaseItemBean.ITEM_TYPE_AD);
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
     * The order is the banner if present, the menu row, then the categories. When there are more
     * than 2 categories, the middle ad goes in at index 2 of the category list; otherwise it is
     * appended. For example, with 5 categories the list becomes banner, menu, cat1, cat2, ad,
     * cat3, cat4, cat5. With 2 categories it ends cat1, cat2, ad.
     */
    private void resetAdapterData(){
        lsBookStoreDatas.clear();
        if(topBannerBean !=null)
            lsBookStoreDatas.add(topBannerBean);
        if(menuBean==null){
            menuBean=new BookStoreCategory();
            menuBean.setNatvieType(BaseItemBean.ITEM_TYPE_STORE_MENU);
        }
        lsBookStoreDatas.add(menuBean);
        if(lastRequestData!=null&&lastRequestData.size()>0){
            // the middle ad is inserted only once into the current data
            if(middleddataBean !=null&&!lastRequestData.contains(middleddataBean)){
                // A refresh brings a new category list without the ad, so the ad is inserted into
                // that list on the next rebuild.
                if(lastRequestData.size()>2)
                    lastRequestData.add(2, middleddataBean);
                else
                    lastRequestData.add(middleddataBean);
            }
            lsBookStoreDatas.addAll(lastRequestData);
            bookStoreAdapter.notifyDataSetChanged();
        }else{
            bookStoreAdapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onRefresh() {
        reqeustData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled first, so no answer still under way reaches the fragment once it has no
        // activity.
        requestQueue.cancelAll(NetWorkUtil.ALL_REQUESTS);
        requestQueue.stop();
    }

    //点击广告
    @Override
    public void onItemClickListner(int position, BookStoreCategory item) {
        // Only ad rows react to a whole-row tap here.
        if(item.getNatvieType()==BaseItemBean.ITEM_TYPE_AD){
            new AdClient(item.getAdBean()).jumpToAdDetaile(getActivity());
        }
    }

    @Override
    public void onSubItemClickListner(int position, BookStoreCategory item, int subPostion) {
        // Guards against a missing item, a missing or empty book list, and an index past the end.
        // For example, with 3 books, sub-positions 0 to 2 open a book and 3 returns.
        if(item==null||item.getBooks()==null||item.getBooks().size()<=0||subPostion>item.getBooks().size()-1)
            return;
        BookInfoItem bookInfoItem=item.getBooks().get(subPostion);
        BookDetaileActivity.startBookDetaileActivity(getActivity(),bookInfoItem);

    }

    @Override
    public void onMoreBookClickListner(int postion, BookStoreCategory category) {
        // A null category opens nothing. Otherwise its topid, as a string, selects the
        // recommendation list.
        if(category==null)
            return;
        //更多
        RecommendSearchActivity.startRecommendActivity(getActivity(),""+category.getTopid());

    }

    /**
     * The tapped menu text is passed on unchanged as the recommendation key.
     */
    @Override
    public void onMenuItemClickListner(int postion, String menu) {
        //跳转到列表
        RecommendSearchActivity.startRecommendActivity(getActivity(), menu);

    }

    /**
     * The ad is looked up by row position in lsBookStoreDatas, so the row's own ad bean opens
     * whichever banner slot was tapped.
     */
    @Override
    public void onBannerItemClick(int postion, int bannerPos) {
        //点击banner区域的item
        new AdClient(lsBookStoreDatas.get(postion).getAdBean()).jumpToAdDetaile(getActivity());

    }
}
