/*
 * Shows one book's details and lets the user add it to the server-side shelf or start reading it.
 * The static starter puts the book item into the intent under BOOK_ID_TAG, and onCreate reads it
 * back before initView fills the views from it. Tapping the add button sends a GET request through
 * this activity's own Volley queue and shows the server's message as a toast. That queue is
 * stopped in onDestroy.
 */
package com.brivirix.yxnovle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.brivirix.yxnovle.base.BaseNoActionBarActivity;
import com.brivirix.yxnovle.beans.BookInfoItem;
import com.brivirix.yxnovle.net.NetWorkUtil;
import com.brivirix.yxnovle.utils.DeviceInfo;
import com.brivirix.yxnovle.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDetaileActivity extends BaseNoActionBarActivity implements View.OnClickListener {

    private final String TAG = "BookDetaileActivity";
    private RequestQueue requestQueue = null;
    /**
     * Base address for the add-to-shelf call. buildRequest appends the query pairs directly after
     * its trailing question mark.
     */
    private final String ADD_BOOK_URL="http://203.0.113.10:8018/KDYD/addBook?";

    public ImageView imgThumb;
    public TextView tvBookName;
    public TextView tvBookAuthor;
    public TextView tvBookSize;
    public TextView tvBookType;
    public TextView tvBookHot;
    public TextView tvBookDesciption;
    public RelativeLayout relaAddShelves;
    public RelativeLayout relaStartRead;

    /**
     * Intent extra key shared by startBookDetaileActivity and onCreate. Both must use the same
     * key, or the book item arrives as null and the book fields stay empty.
     */
    public static String BOOK_ID_TAG="book_id_tag";
    private BookInfoItem bookItem=null;

    /**
     * onCreate reads the item back with getSerializableExtra, so the item travels in the intent as
     * a Serializable extra.
     */
    public static void startBookDetaileActivity(Context mcontext, BookInfoItem item){
        Intent intent=new Intent(mcontext,BookDetaileActivity.class);
        intent.putExtra(BOOK_ID_TAG,item);
        mcontext.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_detaile);
        // This queue belongs to this activity alone and is stopped in onDestroy.
        requestQueue= Volley.newRequestQueue(this);
        // The result is null when the activity is started without the extra.
        bookItem=(BookInfoItem) getIntent().getSerializableExtra(BOOK_ID_TAG);
        initView();

    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("详情");
        imgThumb=(ImageView) findViewById(R.id.book_detail_img) ;
        tvBookName=(TextView) findViewById(R.id.book_name);
        tvBookAuthor=(TextView) findViewById(R.id.book_author);
        tvBookDesciption=(TextView) findViewById(R.id.book_description);
        tvBookType=(TextView) findViewById(R.id.book_type);
        tvBookSize=(TextView) findViewById(R.id.book_size);
        tvBookHot=(TextView) findViewById(R.id.book_hot);
        relaAddShelves=(RelativeLayout)findViewById(R.id.add2shelves);
        relaStartRead=(RelativeLayout)findViewById(R.id.satrtread);

        relaAddShelves.setOnClickListener(this);
        relaStartRead.setOnClickListener(this);

        // Guard for a missing extra. Without a book, only the title and the click listeners are
        // set up.
        if(bookItem!=null){
            // The item's typeimg value goes through NetWorkUtil.getNetWorkImageUrl, and Glide
            // loads the returned address into the thumbnail.
            String imageUrl= NetWorkUtil.getNetWorkImageUrl(bookItem.getTypeimg());
            Glide.with(this).load(imageUrl).into(imgThumb);

            tvBookName.setText(bookItem.getTypename());
            tvBookAuthor.setText("作者："+bookItem.getZuozhe());
            tvBookType.setText("类型："+getBookType(bookItem.getTopid()));
            tvBookSize.setText("字数："+bookItem.getBooksize());
            tvBookHot.setText("人气："+bookItem.getBookclick());
            tvBookDesciption.setText(bookItem.getDescription());
        }
    }

    /**
     * Maps the numeric category id to its label. Ids 1 to 4 and 8 have labels. Any other id, such
     * as 5, gives an empty string, so the type line shows only its "类型：" prefix.
     */
    private String getBookType(int id){
        String type="";
        switch (id){
            case 1:type="历史";break;
            case 2:type="都市";break;
            case 3:type="仙侠";break;
            case 4:type="玄幻";break;
            case 8:type="科幻";break;
            default:break;
        }
        return type;
    }


    /**
     * An empty body counts as failure. A JSON body shows its "message" field as a long toast. A
     * body without that field shows nothing, and neither does one that is not JSON, whose parse
     * error is only printed. A network or HTTP error shows the generic error toast.
     */
    private void add2BookShelves(){
        StringRequest request=new StringRequest(buildRequest(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.e(TAG,response);
                if(TextUtils.isEmpty(response)){
                    Toast.makeText(BookDetaileActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                }else{
                    try {
                        JSONObject object=new JSONObject(response);
                        if(object.has("message"))
                            Toast.makeText(BookDetaileActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(BookDetaileActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(request);
    }

    /**
     * Builds the GET address from the tourist id held by DeviceInfo and the book id. For example,
     * tourist id 42 and book id 7 give the base address followed by "tid=42&bookid=7".
     * BookShelvesFragment stores that tourist id from its shelf response.
     */
    private String buildRequest(){
        StringBuilder sbuilder=new StringBuilder();
        sbuilder.append(ADD_BOOK_URL)
                .append("tid="+DeviceInfo.getDeviceInfo().touristId)
                .append("&bookid="+bookItem.getId());

        return sbuilder.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue ends its dispatch threads once the screen is gone.
        requestQueue.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add2shelves:add2BookShelves();break;
            // The reading screen receives the book id as a string built by concatenation.
            case R.id.satrtread:ReadActivity.startReadingActivity(BookDetaileActivity.this,""+bookItem.getId());break;
            default:break;
        }
    }
}
