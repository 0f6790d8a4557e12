/*
 * Butter Knife binding for CarouselBannerFragment. The constructor stores viewPager, indicator and
 * loadFail from the given root view, sends clicks on load_fail to onLoadFailClicked, and forwards
 * page selections on view_pager to onPageSelected. There is no single-argument constructor, so the
 * caller must pass the fragment's inflated view. unbind clears the fields and removes both
 * listeners, and may run only once.
 */
package com.alritro.nest.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import com.alritro.nest.home.view.PointPageIndicator;
import android.support.v4.view.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

/** The view bindings of CarouselBannerFragment (the @BindView, @OnClick and @OnPageChange members). */
public class CarouselBannerFragment_ViewBinding implements Unbinder {
  private CarouselBannerFragment target;
  private View viewLoadFail;
  private View viewViewPager;
  private ViewPager.OnPageChangeListener viewViewPagerOnPageChangeListener;

  @UiThread
  public CarouselBannerFragment_ViewBinding(final CarouselBannerFragment target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", PointPageIndicator.class);
    // load_fail is found twice, once as the loadFail field and once below as the click source;
    // both refer to the same view.
    target.loadFail = Utils.findRequiredViewAsType(source, R.id.load_fail, "field 'loadFail'", View.class);
    view = Utils.findRequiredView(source, R.id.load_fail, "method 'onLoadFailClicked'");
    viewLoadFail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoadFailClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_pager, "method 'onPageSelected'");
    viewViewPager = view;
    // Only page selection reaches the fragment; scroll offsets and scroll-state changes are
    // ignored.
    viewViewPagerOnPageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int p0) {
        target.onPageSelected(p0);
      }

      @Override
      public void onPageScrolled(int p0, float p1, int p2) {
      }

      @Override
      public void onPageScrollStateChanged(int p0) {
      }
    };
    ((ViewPager) view).addOnPageChangeListener(viewViewPagerOnPageChangeListener);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarouselBannerFragment target = this.target;
    // Clearing target first marks the binding as released, so a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.indicator = null;
    target.loadFail = null;

    // The page listener is kept in a field because ViewPager removes listeners by reference; only
    // the same instance that was added can be detached.
    viewLoadFail.setOnClickListener(null);
    viewLoadFail = null;
    ((ViewPager) viewViewPager).removeOnPageChangeListener(viewViewPagerOnPageChangeListener);
    viewViewPagerOnPageChangeListener = null;
    viewViewPager = null;
  }
}
