/*
 * Holds a tid together with its list of books. The list is stored as given and stays null until it
 * is set.
 */
package com.brivirix.yxnovle.beans;

import java.util.List;

public class BookShelvesBeanWraper {


   private int tid = 0;
   private  List<BookInfoItem> books = null;

   public int getTid() {
      return tid;
   }

   public void setTid(int tid) {
      this.tid = tid;
   }

   public List<BookInfoItem> getBooks() {
      return books;
   }

   public void setBooks(List<BookInfoItem> books) {
      this.books = books;
   }
}
