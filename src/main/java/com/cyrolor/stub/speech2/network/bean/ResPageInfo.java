/*
 * Read-only record of paging figures: count, page count, current, next and previous page, offset,
 * limit and total. Every field starts at zero and has a getter but no setter.
 */
package com.cyrolor.stub.speech2.network.bean;

public class ResPageInfo {
	int count=0;
	int page_count=0;
	int page=0;
	int page_next=0;
	int page_previous=0;
	int offset=0;
	int limit=0;
	int total=0;
	
	public int getCount() {
		return count;
	}
	public int getPage_count() {
		return page_count;
	}
	public int getPage() {
		return page;
	}
	public int getPage_next() {
		return page_next;
	}
	public int getPage_previous() {
		return page_previous;
	}
	public int getOffset() {
		return offset;
	}
	public int getLimit() {
		return limit;
	}
	public int getTotal() {
		return total;
	}
	
}
