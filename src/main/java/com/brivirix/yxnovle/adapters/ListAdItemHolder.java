/*
 * Holds the image view of one ad row, used by both BookShelvesAdapter and BookStoreAdapter for
 * their ad-type rows.
 */
package com.brivirix.yxnovle.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brivirix.yxnovle.R;

public class ListAdItemHolder extends RecyclerView.ViewHolder {

    public ImageView adImage;
    public ListAdItemHolder(View itemView) {
        super(itemView);
        adImage = (ImageView) itemView.findViewById(R.id.list_item_ad_image);
    }
}
