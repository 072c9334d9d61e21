/*
 * Pager adapter with one ProductListViewFragment per product type, keyed by the type's key_value
 * and built once in the constructor.
 */
package com.calriria.mall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calriria.mall.fragment.ProductListViewFragment;
import com.calriria.mall.model.TypeModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductTabPagerAdapter extends FragmentPagerAdapter {

  Map<String, Fragment> mFragments;
  List<TypeModel> mTypeList;

  public ProductTabPagerAdapter(FragmentManager fm, List<TypeModel> typeList) {
    super(fm);
    mTypeList = typeList;
    mFragments = new HashMap<>();
    for (TypeModel type : mTypeList) {
      mFragments.put(type.key_value, new ProductListViewFragment());
    }
  }

  @Override
  public Fragment getItem(int position) {
    return mFragments.get(mTypeList.get(position).key_value);
  }

  @Override
  public int getCount() {
    // Counts distinct keys, not types. Three types where two share a key_value give two pages, and
    // pages 0 and 1 follow the first two list entries.
    return mFragments.size();
  }
}
