/*
 * Common base for list items. It carries the row type code that adapters switch on, an optional ad
 * payload, and banner image links. natvieType starts at ITEM_TYPE_DATA, so an item is a plain data
 * row unless it is set otherwise.
 */
package com.brivirix.yxnovle.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义页面Item类
 */
public class BaseItemBean {

    /**
     * Row type codes. SearchAdapter tells only ITEM_TYPE_AD apart and treats every other code as a
     * book row.
     */
    public final static int ITEM_TYPE_AD = 0;
    public final static int ITEM_TYPE_DATA = 1;
    public final static int ITEM_TYPE_STORE_BANNER = 2;
    public final static int ITEM_TYPE_STORE_MENU = 3;
    public final static int ITEM_TYPE_SHELVES_MORE = 4;


    private int natvieType = 1;
    private AdBean adBean = null;
    private List<String> bannerUrls = null;


    public AdBean getAdBean() {
        return adBean;
    }

    public void setAdBean(AdBean adBean) {
        this.adBean = adBean;
    }

    public int getNatvieType() {
        return natvieType;
    }

    public void setNatvieType(int natvieType) {
        this.natvieType = natvieType;
    }

    /**
     * A null or empty argument leaves the current links untouched. Otherwise the links are copied
     * into this item's own list, so later changes to the argument do not reach the item.
     */
    public void setBannerUrls(List<String> bannerUrls) {
        if (bannerUrls == null || bannerUrls.size() == 0) {
            return;
        }
        if (this.bannerUrls == null) {
            this.bannerUrls = new ArrayList<>();
        }
        this.bannerUrls.clear();
        this.bannerUrls.addAll(bannerUrls);
    }

    public List<String> getBannerUrls() {
        return bannerUrls;
    }
}
