/*
 * Pager adapter for four product-list tabs. Each tab is backed by one ProductListViewFragment,
 * created with the adapter and kept in mFragments under its position, 0 to 3. getItem returns that
 * same instance each time, and getCount is the array size, 4.
 */
package com.calriria.mall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.calriria.mall.fragment.ProductListViewFragment;

public class ProductSearchTabPagerAdapter extends FragmentPagerAdapter {

  public static final int TYPE_ZONGHE = 0;
  private static final int TYPE_YUQISHOUYI = 1;
  private static final int TYPE_FENGXIANJIBIE = 2;
  private static final int TYPE_SHAIXUAN = 3;

  protected final SparseArray<Fragment> mFragments = new SparseArray<>();
  private ProductListViewFragment zongheFragmet = new ProductListViewFragment();
  private ProductListViewFragment yuqishouyiFragment = new ProductListViewFragment();
  private ProductListViewFragment fengxiancuoshiFragment = new ProductListViewFragment();
  private ProductListViewFragment shaixuanFragment = new ProductListViewFragment();

  public ProductSearchTabPagerAdapter(FragmentManager fm) {
    super(fm);
    mFragments.put(TYPE_ZONGHE, zongheFragmet);
    mFragments.put(TYPE_YUQISHOUYI, yuqishouyiFragment);
    mFragments.put(TYPE_FENGXIANJIBIE, fengxiancuoshiFragment);
    mFragments.put(TYPE_SHAIXUAN, shaixuanFragment);
  }

  @Override
  public Fragment getItem(int position) {
    // Starts with the first tab's fragment, so a position outside 0 to 3 still returns a fragment
    // instead of null. None of the four fragments gets arguments here.
    Fragment f = zongheFragmet;
    switch (position) {
      case TYPE_ZONGHE:
        f = mFragments.get(TYPE_ZONGHE);
        break;
      case TYPE_YUQISHOUYI:
        f = mFragments.get(TYPE_YUQISHOUYI);
        break;
      case TYPE_FENGXIANJIBIE:
        f = mFragments.get(TYPE_FENGXIANJIBIE);
        break;
      case TYPE_SHAIXUAN:
        f = mFragments.get(TYPE_SHAIXUAN);
        break;
    }
    return f;
  }

  @Override
  public int getCount() {
    return mFragments.size();
  }
}
