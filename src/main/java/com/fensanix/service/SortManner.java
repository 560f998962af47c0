package com.fensanix.service;

/**
 * Sort order of a record query: descended 1 = descending, sortEle the sort key, reasonValue the
 * reason bit sorted by.
 */
public class SortManner {

	public int descended;
	public int sortEle;
	public int reasonValue;
}
