/*
 * Result of DaoImpl.pageSelect. count comes from a separate count query over all matching rows,
 * while pageObjects holds only the current page; for example, count 25 with pageSize 10 spans
 * three pages. The constructor takes pageIndex and pageSize before count.
 */
package com.norvevo.database.model;

import java.util.List;

/**
 * 分页结果：第 pageIndex 页（从 1 起）的 pageSize 条，count 为总数
 */
public class Page {

	private long count;
	private int pageIndex;
	private int pageSize;
	private List pageObjects;

	public Page(int pageIndex, int pageSize, long count, List pageObjects) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.count = count;
		this.pageObjects = pageObjects;
	}

	public long getCount() {
		return count;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public List getPageObjects() {
		return pageObjects;
	}

	public void setPageObjects(List pageObjects) {
		this.pageObjects = pageObjects;
	}
}
