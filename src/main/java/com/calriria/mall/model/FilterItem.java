/*
 * Name/value pair for one filter; both fields start as empty strings, not null.
 */
package com.calriria.mall.model;

public class FilterItem {
    public String filterName = "";
    public String filterValue = "";
}
