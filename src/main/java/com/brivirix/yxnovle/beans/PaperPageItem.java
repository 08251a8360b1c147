/*
 * A list item for one page of text. currentIndex has no setter and is set only by the two-argument
 * constructor, so the no-argument form leaves it at 0.
 */
package com.brivirix.yxnovle.beans;

public class PaperPageItem extends BaseItemBean {
    private int  currentIndex = 0;
    private String content = null;

    public PaperPageItem(){
    }

    public  PaperPageItem(int index,String content){
        this.currentIndex = index;
        this.content =content;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }



    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
