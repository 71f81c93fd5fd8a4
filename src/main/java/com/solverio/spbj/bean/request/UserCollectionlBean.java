package com.solverio.spbj.bean.request;

/**
 * The user's collections, a page at a time (the same paging as the hot list).
 */
public class UserCollectionlBean extends HotVideoModelBean {
}
