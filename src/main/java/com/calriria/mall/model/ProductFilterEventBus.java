/*
 * Carries five FilterItem selections in one object: the constructor sets all five and only getters
 * follow, so a receiver can read each selection but cannot swap it for another. The FilterItem
 * references are stored as given, not copied, so a change to one item's filterName or filterValue
 * shows through the matching getter.
 */
package com.calriria.mall.model;

public class ProductFilterEventBus {
    private FilterItem mTouziqidianModel;
    private FilterItem mShouyileixingModel;
    private FilterItem mTouziqixianModel;
    private FilterItem mFengxianjibieModel;
    private FilterItem mGuanlijigouModel;

    /**
     * Any argument may be null; the matching getter then returns null.
     */
    public ProductFilterEventBus(FilterItem touziqidianModel, FilterItem shouyileixingModel, FilterItem touziqixianModel, FilterItem fengxianjibieModel, FilterItem guanlijigouModel) {
        this.mTouziqidianModel = touziqidianModel;
        this.mShouyileixingModel = shouyileixingModel;
        this.mTouziqixianModel = touziqixianModel;
        this.mFengxianjibieModel = fengxianjibieModel;
        this.mGuanlijigouModel = guanlijigouModel;
    }

    public FilterItem getTouziqidianModel(){
        return mTouziqidianModel;
    }
    public FilterItem getShouyileixingModel(){
        return mShouyileixingModel;
    }
    public FilterItem gettouziqixianModel(){
        return mTouziqixianModel;
    }
    public FilterItem getFengxianjibieModel(){
        return mFengxianjibieModel;
    }
    public FilterItem getGuanlijigouModel(){
        return mGuanlijigouModel;
    }

}
