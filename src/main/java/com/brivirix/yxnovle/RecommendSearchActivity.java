/*
 * Shows a list of books in one of two modes chosen by the launching intent: a ranking list fetched
 * by id with an ad row on top, or live keyword search driven by a text field. Both modes put
 * network responses into lsdatas and call notifyDataSetChanged on the adapter built from it. In
 * ranking mode, resetAdapterData merges the ad and the latest list so the ad comes first,
 * whichever response arrives first. Taps on rows come back through onBookShelvesItemClick, which
 * opens either the ad target or the book detail screen according to the row's type.
 */
package com.brivirix.yxnovle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.brivirix.yxnovle.adapters.SearchAdapter;
import com.brivirix.yxnovle.base.BaseNoActionBarActivity;
import com.brivirix.yxnovle.beans.AdBean;
import com.brivirix.yxnovle.beans.BaseItemBean;
import com.brivirix.yxnovle.beans.BookInfoItem;
import com.brivirix.yxnovle.net.ads.AdClient;
import com.brivirix.yxnovle.net.parser.JsonBeanRequst;
import com.brivirix.yxnovle.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RecommendSearchActivity extends BaseNoActionBarActivity implements TextWatcher, SearchAdapter.IBookSearchClickLister {
    private String openType = TYPE_RECOMMEND;
    private String paihangId = "1";
    private final String TAG = "RecommendSearchActivity";
    private RecyclerView recyclerView = null;
    private SearchAdapter adapter = null;
    private LinearLayout titleContainer;
    private RelativeLayout searchContainer;
    /**
     * lsdatas is the list handed to the adapter; the code only clears and refills it and never
     * reassigns it.
     */
    private List<BookInfoItem> lsdatas = new ArrayList<>();
    /**
     * Keeps the most recent non-empty ranking response apart from the ad row, so resetAdapterData
     * can rebuild the displayed list whenever either part arrives.
     */
    private List<BookInfoItem> lastRecommendData = new ArrayList<>();
    private RequestQueue requestQueue = null;
    /**
     * Null until an ad response arrives; once set it becomes the first row in ranking mode.
     */
    private BookInfoItem topAddataBean = null;
    private static  String OPENTYPE_KEY ="TYPE_OPEN_KEY" ;
    private static  String RECOMMEND_KEY = "TYPE_RECOMMEND";

    public static final String TYPE_SEARCH = "search";
    public static final String TYPE_RECOMMEND = "freeMore";

    /**
     * Opens ranking mode for the given list id; a null id ends up as "1" in onCreate.
     */
    public static void startRecommendActivity(Context mcontext,String paihangId) {
        Intent intent = new Intent(mcontext, RecommendSearchActivity.class);
        intent.putExtra(OPENTYPE_KEY,TYPE_RECOMMEND);
        intent.putExtra(RECOMMEND_KEY,paihangId);
        mcontext.startActivity(intent);
    }

    /**
     * Opens search mode, where nothing is fetched until the user types.
     */
    public static void startSearchActivity(Context mcontext) {
        Intent  intent = new Intent(mcontext,RecommendSearchActivity.class);
        intent.putExtra(OPENTYPE_KEY,TYPE_SEARCH);
        mcontext.startActivity(intent);
    }


/************************************************搜索地址******************************************/

    private final String SEARCH_URL = "http://203.0.113.10:8018/KDYD/search?gjz=";
    private final String MORE_URL = "http://203.0.113.10:8018/KDYD/top?topid=";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_search);
        // openType must be known before initView and initData, since both branch on it; a missing
        // or empty extra falls back to ranking mode, while any other unknown value shows neither
        // header and fetches nothing.
        openType= getIntent().getStringExtra(OPENTYPE_KEY);
        requestQueue = Volley.newRequestQueue(this);
        if(TextUtils.isEmpty(openType)){
            openType = TYPE_RECOMMEND;
        }
        if(openType.equals(TYPE_RECOMMEND)){
            // Example: startRecommendActivity(context, null) stores a null extra, so paihangId
            // becomes "1" here.
            paihangId=getIntent().getStringExtra(RECOMMEND_KEY)==null?"1":getIntent().getStringExtra(RECOMMEND_KEY);
        }
        // initView builds the adapter that every response callback notifies, so it runs before
        // initData sends any request.
        initView();
        initData();
    }

    private void initData(){
        // The list and ad requests are independent and may finish in either order; each success
        // calls resetAdapterData, which puts the ad first regardless.
        if(openType.equals(TYPE_RECOMMEND)){
            morePaihangBang(paihangId);
            requestAddata();
        }
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recommend_recyclerviw);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new SearchAdapter(lsdatas);
        adapter.setItemClickListner(this);
        recyclerView.setAdapter(adapter);
        titleContainer = (LinearLayout) findViewById(R.id.top_titile_conner);
        searchContainer = (RelativeLayout) findViewById(R.id.top_search_container);
        // Ranking mode shows a fixed title; search mode shows an enabled search field whose edits
        // reach afterTextChanged.
        if(openType.equals(TYPE_RECOMMEND)){
            titleContainer.setVisibility(View.VISIBLE);
            searchContainer.setVisibility(View.GONE);
            ((TextView) titleContainer.findViewById(R.id.tv_title)).setText("推荐");
        }else if(openType.equals(TYPE_SEARCH)){
            titleContainer.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
            ((EditText)  searchContainer.findViewById(R.id.tv_search_text)).setEnabled(true);
            ((EditText)  searchContainer.findViewById(R.id.tv_search_text)).addTextChangedListener(this);

        }

    }


    /**
     * Sends one request per call and cancels the one for an earlier keyword, so a late answer to
     * it is never shown. A null or empty result keeps the previous results on screen.
     */
    private void searchWord(String reqTxt) {
        // The TypeToken captures the generic List<BookInfoItem> type, which List.class alone
        // cannot express, and passes it to JsonBeanRequst as the parse target.
        Type type = new TypeToken<List<BookInfoItem>>() {
        }.getType();
        JsonBeanRequst<List<BookInfoItem>> request = new JsonBeanRequst<List<BookInfoItem>>(buildSearchRequest(reqTxt),
                new Response.Listener<List<BookInfoItem>>() {
                    @Override
                    public void onResponse(List<BookInfoItem> tmpList) {
                        // Search results replace lsdatas wholesale and carry no ad row, since only
                        // ranking mode requests an ad.
                        if (tmpList != null && tmpList.size() > 0) {
                            lsdatas.clear();
                            lsdatas.addAll(tmpList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are logged and shown as a short toast with the error text; the list is
                // left unchanged.
                Log.e(TAG, error.toString());
                Toast.makeText(RecommendSearchActivity.this, error.toString(), Toast.LENGTH_SHORT)
                        .show();
            }
        }, type);
        request.setTag(SEARCH_URL);
        // Cancelling before adding matters: with the order swapped, cancelAll would match the new
        // request by its tag and drop it too.
        requestQueue.cancelAll(SEARCH_URL);
        requestQueue.add(request);
    }



    private void requestAddata() {
        Request request = new AdClient().getShelvesTopAdRequest(new Response.Listener<AdBean>() {
            @Override
            public void onResponse(AdBean response) {
                if (response != null) {
                    // The ad is wrapped in a BookInfoItem marked ITEM_TYPE_AD so it can sit in the
                    // same list as book rows and be told apart on click.
                    topAddataBean = new BookInfoItem();
                    topAddataBean.setAdBean(response);
                    topAddataBean.setNatvieType(BaseItemBean.ITEM_TYPE_AD);
                    resetAdapterData();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed ad request is only logged; the ranking list still shows, just without
                // an ad row.
                LogUtil.e(TAG, error.toString());
            }
        });
        requestQueue.add(request);
    }

    private void resetAdapterData() {
        // Rebuilt from scratch on each call. Example: if the ad arrives first the list is [ad],
        // then a 20-book response gives [ad, 20 books]; if the books arrive first it is [20
        // books], then [ad, 20 books].
        lsdatas.clear();
        if (topAddataBean != null) {
            lsdatas.add(topAddataBean);
        }
        if (lastRecommendData != null && lastRecommendData.size() > 0) {
            lsdatas.addAll(lastRecommendData);
        }
        adapter.notifyDataSetChanged();
    }


    private void morePaihangBang(String typeId) {
        Type type = new TypeToken<List<BookInfoItem>>() {
        }.getType();
        JsonBeanRequst<List<BookInfoItem>> request = new JsonBeanRequst<List<BookInfoItem>>(buildMoreRequest(typeId),
                new Response.Listener<List<BookInfoItem>>() {
                    @Override
                    public void onResponse(List<BookInfoItem> tmpList) {
                        if (tmpList != null && tmpList.size() > 0) {
                            // The new response replaces the previous list; a null or empty
                            // response keeps the earlier one on screen.
                            lastRecommendData = tmpList;
                            resetAdapterData();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.toString());
                Toast.makeText(RecommendSearchActivity.this, error.toString(), Toast.LENGTH_SHORT)
                        .show();
            }
        }, type);
        // This request carries no tag, so searchWord's cancelAll never cancels it.
        requestQueue.add(request);
    }


    private String buildSearchRequest(String word) {
        // the keyword is user input and must not alter the query string
        try {
            // Example: the keyword a&b is sent as gjz=a%26b and a b as gjz=a+b.
            return SEARCH_URL + URLEncoder.encode(word, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is reported unsupported, the raw keyword is appended without encoding.
            return SEARCH_URL + word;
        }
    }

    private String buildMoreRequest(String typeId) {
        // The id is appended as given; with the default id the query ends in topid=1.
        return MORE_URL + typeId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still waiting in it are not sent
        // after the activity is gone.
        requestQueue.stop();
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Each non-empty edit starts a search, so typing three characters sends three requests,
        // one per edit; clearing the field sends nothing and leaves the last results shown.
        if(!TextUtils.isEmpty(editable)){
          searchWord(editable.toString());
        }

    }

    @Override
    public void onBookShelvesItemClick(int postion, BookInfoItem bean) {
        // Null beans and rows of any type other than ad or data are ignored.
        if (bean != null) {
            if (bean.getNatvieType() == BaseItemBean.ITEM_TYPE_AD) {
                new AdClient(bean.getAdBean()).jumpToAdDetaile(RecommendSearchActivity.this);
            } else if (bean.getNatvieType() == BaseItemBean.ITEM_TYPE_DATA) {
                BookDetaileActivity.startBookDetaileActivity(RecommendSearchActivity.this,bean);
            }
        }
    }

}
