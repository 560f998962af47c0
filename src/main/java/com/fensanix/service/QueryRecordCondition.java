package com.fensanix.service;

/**
 * Filter of a record query: a new query starts on page 1 with 10 rows per page. trainNo and bookId
 * 0 mean all; orgType is the grouping level (0 question, 1 training, 2 book).
 */
public class QueryRecordCondition {

	public int anew = 1;
	public int pageNo = 1;
	public int countPerPage = 10;
	public String beginTime;
	public String endTime;
	public int reason;
	public long bookId;
	public int minImp;
	public int maxImp;
	public long trainNo;
	public int orgType;
}
