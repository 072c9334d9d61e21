/*
 * Pager adapter for five fixed product tabs, each a ProductListViewFragment whose arguments carry
 * a "type" string. The constructor builds all five and files them in mFragments by position, and
 * getItem hands back those instances. instantiateItem narrows the pager's result to
 * ProductListViewFragment. getItemPosition makes the pager rebuild every page on each data change.
 */
package com.calriria.mall.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.calriria.mall.fragment.ProductListViewFragment;

public class ProductTabPagerAdapterOld extends FragmentPagerAdapter {

  public static final int TYPE_XIANJINGUANLI = 0;
  private static final int TYPE_ZHAIQUANTOUZI = 1;
  private static final int TYPE_GUQUANTOUZI = 2;
  private static final int TYPE_HAIWAITOUZI = 3;
  private static final int TYPE_QITAFUWU = 4;

  protected final SparseArray<Fragment> mFragments = new SparseArray<>();
  private ProductListViewFragment xianjinguanliFragmet = new ProductListViewFragment();
  private ProductListViewFragment zhaiquantouziFragment;
  private ProductListViewFragment guquantouziFragment;
  private ProductListViewFragment haiwaitouziFragment;
  private ProductListViewFragment qitafuwuFragment;

  public ProductTabPagerAdapterOld(FragmentManager fm) {
    super(fm);
    // setArguments throws once a fragment is active, so all arguments are set here, before the
    // pager adds any fragment. Position p gets type p + 1: position 0 gets "1" and position 4 gets
    // "5".
    Bundle mXianjinguanliBundle = new Bundle();
    mXianjinguanliBundle.putString("type", "1");
    xianjinguanliFragmet.setArguments(mXianjinguanliBundle);

    zhaiquantouziFragment = new ProductListViewFragment();
    Bundle mZhaiquantouziBundle = new Bundle();
    mZhaiquantouziBundle.putString("type", "2");
    zhaiquantouziFragment.setArguments(mZhaiquantouziBundle);

    guquantouziFragment = new ProductListViewFragment();
    Bundle mGuquantouziBundle = new Bundle();
    mGuquantouziBundle.putString("type", "3");
    guquantouziFragment.setArguments(mGuquantouziBundle);

    haiwaitouziFragment = new ProductListViewFragment();
    Bundle mHaiwaizichanBundle = new Bundle();
    mHaiwaizichanBundle.putString("type", "4");
    haiwaitouziFragment.setArguments(mHaiwaizichanBundle);

    qitafuwuFragment = new ProductListViewFragment();
    Bundle mQitafuwuBundle = new Bundle();
    mQitafuwuBundle.putString("type", "5");
    qitafuwuFragment.setArguments(mQitafuwuBundle);

    mFragments.put(TYPE_XIANJINGUANLI, xianjinguanliFragmet);
    mFragments.put(TYPE_ZHAIQUANTOUZI, zhaiquantouziFragment);
    mFragments.put(TYPE_GUQUANTOUZI, guquantouziFragment);
    mFragments.put(TYPE_HAIWAITOUZI, haiwaitouziFragment);
    mFragments.put(TYPE_QITAFUWU, qitafuwuFragment);
  }

  @Override
  public Fragment getItem(int position) {
    // Defaults to the first tab, so an out-of-range position still yields a fragment.
    Fragment f = xianjinguanliFragmet;
    switch (position) {
      case TYPE_XIANJINGUANLI:
        f = mFragments.get(TYPE_XIANJINGUANLI);
        break;
      case TYPE_ZHAIQUANTOUZI:
        f = mFragments.get(TYPE_ZHAIQUANTOUZI);
        break;
      case TYPE_GUQUANTOUZI:
        f = mFragments.get(TYPE_GUQUANTOUZI);
        break;
      case TYPE_HAIWAITOUZI:
        f = mFragments.get(TYPE_HAIWAITOUZI);
        break;
      case TYPE_QITAFUWU:
        f = mFragments.get(TYPE_QITAFUWU);
        break;
    }
    return f;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // Whatever fragment the pager finds or creates for this position must be a
    // ProductListViewFragment, or this cast throws ClassCastException.
    ProductListViewFragment f = (ProductListViewFragment) super.instantiateItem(container, position);
    return f;
  }

  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE tells the ViewPager, after notifyDataSetChanged, that every page is gone, so
    // it destroys and re-instantiates them all. FragmentPagerAdapter then reattaches the fragment
    // already held by the FragmentManager instead of calling getItem again.
    return POSITION_NONE;
  }

  @Override
  public int getCount() {
    // Fixed at 5 to match the five entries put in mFragments.
    return 5;
  }
}
