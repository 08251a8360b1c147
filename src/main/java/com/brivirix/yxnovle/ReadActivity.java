/*
 * Shows a book's chapters as pages in a ViewPager, with an ad image over some pages. Three inputs
 * arrive independently: the text view's measured size (lines and characters per page), the ad from
 * AdClient, and the chapter bodies from the server. Each of them calls resetPageAdapter, but
 * paging runs only once both the measurement and the chapters are present, so whichever of those
 * two arrives last triggers it. buildNativeReaddingData splits each chapter into pages with
 * getPageContent and refills the list the adapter shares. On destroy, the whole minutes spent
 * reading are reported.
 */
package com.brivirix.yxnovle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.brivirix.yxnovle.adapters.ReadingAdapter;
import com.brivirix.yxnovle.base.BaseNoActionBarActivity;
import com.brivirix.yxnovle.beans.AdBean;
import com.brivirix.yxnovle.beans.BaseItemBean;
import com.brivirix.yxnovle.beans.BookBodyBean;
import com.brivirix.yxnovle.beans.PaperPageItem;
import com.brivirix.yxnovle.net.NetWorkUtil;
import com.brivirix.yxnovle.net.ads.AdClient;
import com.brivirix.yxnovle.net.parser.JsonBeanRequst;
import com.brivirix.yxnovle.utils.DeviceInfo;
import com.brivirix.yxnovle.utils.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReadActivity extends BaseNoActionBarActivity {

    private final String TAG = "ReadActivity";
    private RequestQueue requestQueue = null;

    private ViewPager readViewpager = null;
    private ReadingAdapter pagerAdapter;

    private TextView measureTextView = null;
    private ImageView imgAd = null;
    private ImageView imgAdClose = null;
    private RelativeLayout innerAdContainer = null;

    private String bookId = null;
    /**
     * Null until the ad request succeeds; onPageSelected checks it and its image field before
     * showing anything.
     */
    private PaperPageItem innerAd= null;

    /**
     * Keeps the last non-empty chapter list, so pages can be rebuilt when the measurement or the
     * ad arrives after it.
     */
    private List<BookBodyBean> lastRequstData = new ArrayList<>();
    /**
     * The same list instance the adapter was built with, so it is cleared and refilled in place
     * and never reassigned.
     */
    private List<PaperPageItem> lsPaperData = new ArrayList<>();

    private final String BOOK_BODY_URL = "http://203.0.113.10:8018/KDYD/bookbody?";
    private final String READING_TIME_URL = "http://203.0.113.10:8018/KDYD/readtime?";

    /**
     * -1 means not yet measured; buildNativeReaddingData refuses to page until both counts are
     * positive.
     */
    private int pageLineNums = -1;
    private int pageCollumNums = -1;

    /**
     * Other screens start the reader through this method; the id travels as the "bookId" extra
     * that onCreate reads.
     */
    public static void startReadingActivity(Context mcontext,String bookId){
        Intent intent = new Intent(mcontext,ReadActivity.class);
        intent.putExtra("bookId",bookId);
        mcontext.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);

        bookId = getIntent().getStringExtra("bookId");
        setContentView(R.layout.reading);
        // Marks the start of the reading session that onDestroy measures.
        startTimeMillis = System.currentTimeMillis();

        initView();
        requestAddata();
        reqeustBookData();
    }


    private void initView(){

        measureTextView = (TextView) findViewById(R.id.chapter_content);
        readViewpager = (ViewPager) findViewById(R.id.read_view_pager);

        imgAd = (ImageView) findViewById(R.id.reading_img_ad);
        imgAdClose = (ImageView) findViewById(R.id.img_close_ad);
        innerAdContainer = (RelativeLayout) findViewById(R.id.innerAdcontainer);

        pagerAdapter = new ReadingAdapter(lsPaperData);
        readViewpager.setAdapter(pagerAdapter);
        readViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int postion) {
                // the inner ad is shown on every fifth page
                if(postion % 5 == 4){
                    // The image is loaded only when the container is not already visible.
                    // Positions 4, 9 and 14 (the 5th, 10th and 15th pages) show it.
                    if(!innerAdContainer.isShown()){
                        if(innerAd != null && innerAd.getAdBean() != null && !TextUtils.isEmpty(innerAd.getAdBean().getAdi())){
                            innerAdContainer.setVisibility(View.VISIBLE);
                            Glide.with(ReadActivity.this)
                                    .load(NetWorkUtil.getNetWorkImageUrl(innerAd.getAdBean().getAdi()))
                                    .into(imgAd);
                        }
                    }
                }else{
                    // Any other page hides it, so the close button hides the ad only until the
                    // next matching page.
                    if(innerAdContainer.isShown()){
                        innerAdContainer.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        imgAdClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                innerAdContainer.setVisibility(View.GONE);
            }
        });


        getMeasureLines();
    }

    /**
     * Width and height are zero before layout, so the measuring waits for a global layout pass.
     * The listener removes itself after that first pass, so a later resize does not re-page. The
     * results go into fields, and the return value is always 0.
     */
    private int getMeasureLines(){
        measureTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = measureTextView.getWidth();
                int height = measureTextView.getHeight();
                int textsize = (int) measureTextView.getTextSize();
                int lineHeight = measureTextView.getLineHeight();

                // Each character counts as one text-size wide. Example: 1200 px high with a 60 px
                // line height gives 20 lines, and 900 px wide with 45 px text gives 20 characters
                // per line.
                pageLineNums = height/lineHeight;
                pageCollumNums = width/textsize;

                LogUtil.e(TAG,width + "--" + height + "--" + textsize +"--\n" + lineHeight + "--" + pageLineNums +"--" + pageCollumNums);
                measureTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                resetPageAdapter();
            }
        });
        return 0;
    }

    private void requestAddata(){
        Request mRequest = new AdClient().getPageInerAdRequest(new Response.Listener<AdBean>() {
            @Override
            public void onResponse(AdBean response) {
                if(response != null){
                    innerAd = new PaperPageItem();
                    innerAd.setAdBean(response);
                    // The ad is marked as an ad item and kept only in innerAd; it is not put into
                    // lsPaperData here.
                    innerAd.setNatvieType(BaseItemBean.ITEM_TYPE_AD);
                    resetPageAdapter();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG,error.toString());
            }
        });

        requestQueue.add(mRequest);
    }

    private void reqeustBookData(){
        Type type = new TypeToken<List<BookBodyBean>>(){}.getType();
        JsonBeanRequst<List<BookBodyBean>> request = new JsonBeanRequst<List<BookBodyBean>>(buildRequest(), new Response.Listener<List<BookBodyBean>>() {
            @Override
            public void onResponse(List<BookBodyBean> bookBody) {
                // A null or empty list opens the dialog that closes the reader and leaves the old
                // pages in place.
                if(bookBody != null && bookBody.size() > 0){
                    lastRequstData.clear();
                    lastRequstData.addAll(bookBody);

                    // lastRequstData is never null here, so the real test is whether the first
                    // chapter's body is empty. Paging still goes ahead after the dialog opens, and
                    // its button finishes the activity.
                    if(lastRequstData == null || lastRequstData.size() == 0 || TextUtils.isEmpty(lastRequstData.get(0).getBody())){
                        createExitDailog();
                    }

                    resetPageAdapter();
                }else{
                    createExitDailog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG,error.toString());
                Toast.makeText(ReadActivity.this,error.toString(),Toast.LENGTH_SHORT).show();
            }
        },type);

        requestQueue.add(request);
    }

    /**
     * The URL carries the book id and the device idfa as query parameters.
     */
    private String buildRequest(){
        StringBuilder stringBuilder = new StringBuilder(BOOK_BODY_URL);
        stringBuilder.append("id=" + bookId)
                .append("&idfa=" + DeviceInfo.getDeviceInfo().idfa);
        Log.e(TAG,stringBuilder.toString());
        return stringBuilder.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Example: 185 s gives time 185, and 185/60 = 3 minutes are reported; a stay under 60 s
        // sends nothing.
        long readTime = System.currentTimeMillis()-startTimeMillis;
        int time =(int) (readTime/1000);
        if((time/60) >0){
            // Sent on the application-wide queue, not on this activity's queue, which is stopped
            // just below.
            reportReadTime("" + (time/60));
        }

        // Cancelled first, so chapters still under way open no dialog on the closed reader.
        requestQueue.cancelAll(NetWorkUtil.ALL_REQUESTS);
        requestQueue.stop();
    }

    long startTimeMillis = 0l;
    private void reportReadTime(String time){
        StringBuilder stringBuilder = new StringBuilder(READING_TIME_URL);
        stringBuilder.append("idfa=" + DeviceInfo.getDeviceInfo().idfa)
                .append("&zxsc="+time);
        String url = stringBuilder.toString();
        LogUtil.e(TAG,"url = " + url);
        StringRequest mRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.e(TAG,response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG,error.toString());
            }
        });
        NovelApplication.getDefaultRequestQueue().add(mRequest);
    }


    /**
     * Posted to a Handler on the calling thread, so the rebuild runs after the current callback or
     * layout pass ends. notifyDataSetChanged is called only when pages were actually built.
     */
    private void resetPageAdapter(){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if(buildNativeReaddingData()){
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Page numbers run on across chapters: if the first chapter fills pages 1 to n, the second
     * starts at n+1.
     */
    private boolean buildNativeReaddingData(){
        boolean result = false;
        if(pageLineNums > 0 && pageCollumNums > 0 && lastRequstData != null && lastRequstData.size() != 0){
            lsPaperData.clear();

            int pageNum = 0;
            for(BookBodyBean bodyBean : lastRequstData){
                // Bodies are rewritten in place and consumed by the loop below, then put back, so
                // a later rebuild pages the full chapter text again.
                String body = bodyBean.getBody();
                replaceNewlineCharAndAddChapter(bodyBean);

                while(bodyBean.getBody().length() > 0){
                    pageNum++;
                    int tmpIndex = getPageContent(bodyBean);
                    // The first tmpIndex characters make up one page; getPageContent has already
                    // counted how many fit.
                    String pageData = bodyBean.getBody().substring(0,tmpIndex);
                    lsPaperData.add(new PaperPageItem(pageNum,pageData));
                    // Once tmpIndex reaches the end, the remainder is empty and the chapter ends.
                    bodyBean.setBody(getListSubString(bodyBean.getBody(), tmpIndex,bodyBean.getBody().length()));
                }
                bodyBean.setBody(body);
            }

            result = true;
        }
        return result;
    }

    /**
     * Removes carriage returns, collapses blank lines, then puts the title and a blank line before
     * the text. Example: "a\r\n\r\n\r\nb" becomes "a\n\n\nb", then "a\n\nb" after one pass and
     * "a\nb" after the next, and finally "Title\n\na\nb".
     */
    private void replaceNewlineCharAndAddChapter(BookBodyBean bodyBean){
        bodyBean.setBody(bodyBean.getBody().replaceAll("\r",""));
        while (bodyBean.getBody().contains("\n\n")){
            bodyBean.setBody(bodyBean.getBody().replaceAll("\n\n","\n"));
        }
        bodyBean.setBody(bodyBean.getTitle()+"\n\n"+bodyBean.getBody());
    }

    // returns how many characters of the body fit on one page
    private int getPageContent(BookBodyBean bodyBean){
        int currentLine = 0;
        float currentColumNum = 0.00f;
        int strIndex = 0 ;
        String content = bodyBean.getBody();
        Log.e(TAG,"content = " + content);
        while(content.length() > 0 && currentLine < pageLineNums){
            // A leading tab takes one column, without checking whether the line is already full.
            if(isSpaceStart(content)){
                strIndex++;
                currentColumNum += 1;
                content = content.substring(1,content.length()) ;
            }else if(isStartWithLine(content)){
                strIndex++;
                // The newline itself belongs to this page, so the next page does not start with
                // it.
                currentLine++;
                currentColumNum = 0;
                content = content.substring(1,content.length()) ;
            }else{
                // A full line moves to the next line without consuming anything, so the same
                // character opens the next line.
                if(currentColumNum >= pageCollumNums){
                    currentLine++;
                    currentColumNum = 0;
                }else {
                    strIndex++;
                    currentColumNum += 1;
                    if(content.length() > 1){
                        content = content.substring(1,content.length());
                    }else{
                        content = "";
                    }
                }
            }
        }

        Log.e(TAG,"currentLine = " + currentLine);
        Log.e(TAG,"strIndex = " + strIndex);
        Log.e(TAG,"contentLength = " + content.length());
        return strIndex;
    }

    /**
     * Clamps both ends into 0..length before substring; empty content clamps both to 0 and
     * returns "".
     */
    private String getListSubString(String content,int startp, int endp){
        if(startp > content.length()){
            startp = content.length();
        }

        if(endp > content.length()){
            endp = content.length();
        }

        if(startp < 0){
            startp = 0;
        }

        if(endp < 0){
            endp = 0;
        }

        return content.substring(startp,endp);
    }

    /**
     * Its only button finishes the activity, returning the user to the screen that opened the
     * reader.
     */
    private void createExitDailog(){
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("暂无章节内容")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ReadActivity.this.finish();
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * getPageContent counts a leading tab as one column.
     */
    private boolean isSpaceStart(String tmp){
        return tmp.startsWith("\t");
    }

    /**
     * getPageContent treats a leading newline as the end of a line and consumes it.
     */
    private boolean isStartWithLine(String tmp){
        return tmp.startsWith("\n");
    }
}
