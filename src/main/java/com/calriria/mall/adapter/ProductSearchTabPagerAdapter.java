package com.calriria.mall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.calriria.mall.fragment.ProductListViewFragment;

/**
 * Four fixed tabs, each a separate ProductListViewFragment created with no arguments.
 */
public class ProductSearchTabPagerAdapter extends FragmentPagerAdapter {

  public static final int TYPE_ZONGHE = 0;
  private static final int TYPE_YUQISHOUYI = 1;
  private static final int TYPE_FENGXIANJIBIE = 2;
  private static final int TYPE_SHAIXUAN = 3;

  /**
   * Keys must be 0 to 3 with no gaps, because getCount is the array size and getItem looks pages
   * up by position.
   */
  protected final SparseArray<Fragment> mFragments = new SparseArray<>();
  private ProductListViewFragment zongheFragmet = new ProductListViewFragment();
  private ProductListViewFragment yuqishouyiFragment = new ProductListViewFragment();
  private ProductListViewFragment fengxiancuoshiFragment = new ProductListViewFragment();
  private ProductListViewFragment shaixuanFragment = new ProductListViewFragment();

  public ProductSearchTabPagerAdapter(FragmentManager fm) {
    super(fm);
    mFragments.put(0, zongheFragmet);
    mFragments.put(1, yuqishouyiFragment);
    mFragments.put(2, fengxiancuoshiFragment);
    mFragments.put(3, shaixuanFragment);
  }

  @Override
  public Fragment getItem(int position) {
    // Fallback for positions outside 0 to 3. getCount returns 4, so the pager does not ask for
    // them.
    Fragment f = zongheFragmet;
    switch (position) {
      case 0:
        f = mFragments.get(0);
        break;
      case 1:
        f = mFragments.get(1);
        break;
      case 2:
        f = mFragments.get(2);
        break;
      case 3:
        f = mFragments.get(3);
        break;
    }
    return f;
  }

  @Override
  public int getCount() {
    return mFragments.size();
  }
}
