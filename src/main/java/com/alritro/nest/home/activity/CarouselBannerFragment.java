/*
 * Shows a paged banner carousel whose items are fetched from the server once the host activity
 * exists, or again through refreshBanner or a tap on the failure view. A successful response
 * replaces the pager adapter, resets the dot indicator and jumps to a page near the middle of a
 * virtual range, so there are pages on both sides. Each page selection re-arms a main-thread timer
 * that moves one page ahead after five seconds. Tapping a page either opens a web view or opens an
 * app by key, depending on the banner type, and onDestroyView releases the request, the timer and
 * the view bindings.
 */
package com.alritro.nest.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnPageChange;
import butterknife.Unbinder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alritro.UcManager;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.AppManager;
import com.alritro.nest.NSIMService;
import com.alritro.nest.home.view.PointPageIndicator;
import com.alritro.nest.market.utils.QROpenAppUtil;
import com.alritro.nest.restnetwork.model.BannerData;
import com.alritro.nest.restnetwork.model.BannerDataGetResponse;
import com.alritro.nest.restnetwork.netcaller.AppMessageCaller;
import com.alritro.restnetwork.NetCallback;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class CarouselBannerFragment extends Fragment {

    /**
     * MOCK_PAGE_COUNT is the virtual page count reported for two or more banners, which makes the
     * pager cycle; CHANGE_INTERVAL is the auto-advance delay in milliseconds (5000).
     */
    private static final int MOCK_PAGE_COUNT = 100, CHANGE_INTERVAL = 5 * 1000;

    /**
     * Set in onActivityCreated; until then refreshBanner does nothing, because requestBanner needs
     * the context and the bound views.
     */
    private boolean isReady = false;

    @BindView(R.id.view_pager)
    protected ViewPager viewPager;
    @BindView(R.id.indicator)
    protected PointPageIndicator indicator;
    @BindView(R.id.load_fail)
    protected View loadFail;

    /**
     * Bound to the main looper, so a posted goNextRunnable always runs on the UI thread.
     */
    private Handler handle;
    /**
     * Last position the pager reported, in the virtual range 0..getCount()-1, not a data index.
     */
    private int currentItem;
    private ViewPagerAdapter adapter;
    private Unbinder unbinder;
    /**
     * The request in flight, kept so that a newer request or destruction of the view can cancel
     * it.
     */
    private Call call;

    public static CarouselBannerFragment newInstance() {

        CarouselBannerFragment fragment = new CarouselBannerFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_carousel_banner,
                container, false);
        // Kept so onDestroyView can unbind, which nulls the bound view fields.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marked before the first request so that later refreshBanner calls are honored.
        isReady = true;
        requestBanner();
    }

    @OnPageChange(R.id.view_pager)
    void onPageSelected(int position) {
        // Maps the virtual position to a dot, e.g. position 53 with 5 banners selects dot 3.
        indicator.setSelected(position % adapter.getDataCount());
        currentItem = position;
        // Every selection, whether by swipe or by the timer, restarts the full five-second
        // countdown.
        showNext();
    }

    @OnClick(R.id.load_fail)
    void onLoadFailClicked() {
        requestBanner();
    }

    public void refreshBanner() {
        if (isReady) {
            requestBanner();
        }
    }

    private void requestBanner() {
        // Cancels the previous request so that only the latest one is outstanding.
        if (call != null) {
            call.cancel();
        }
        // The SSO ticket from the IM service goes with the request; the returned Call is stored
        // for cancellation.
        call = AppMessageCaller.getBannerData(NSIMService.getInstance(getContext()).getSSoTicket(), new NetCallback<BannerDataGetResponse>(BannerDataGetResponse.class) {

            @Override
            public void onSuccess(BannerDataGetResponse result) {
                loadFail.setVisibility(View.GONE);
                // A success hides the failure view and rebuilds the pages; a failure shows the
                // view, and tapping it retries.
                updateData(result.getMessageList());
            }

            @Override
            public void onFail(int code, String message) {
                loadFail.setVisibility(View.VISIBLE);
                NSMeapLogger.e("code = " + code + " - " + message);
            }
        });
    }

    private void updateData(List<BannerData> dataList) {

        // Drops any pending advance tied to the old adapter before it is swapped out.
        handle.removeCallbacks(goNextRunnable);

        // A new adapter on every load; it copies the list into its own.
        adapter = new ViewPagerAdapter(getContext(), dataList);
        adapter.setOnItemClickListener(new ViewPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(BannerData data) {
                handleBannerClicked(data);
            }
        });
        viewPager.setAdapter(adapter);

        indicator.setPointCount(adapter.getDataCount());

        // The dots are hidden for zero or one banner; INVISIBLE keeps their layout space.
        if (adapter.getDataCount() <= 1) {
            indicator.setVisibility(View.INVISIBLE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }

        // With no banners the pager stays empty and no page is selected here.
        if (adapter.getDataCount() > 0) {
            int i = 0;
            if (adapter.getDataCount() > 1) {
                // Starts at 50, rounded down to a multiple of the banner count so the first banner
                // shows: with 3 banners, 50 - 50 % 3 = 48, and 48 % 3 = 0. With one banner
                // getCount is 1, so the page stays 0.
                i = 50;
                i = i - i % adapter.getDataCount();
            }
            viewPager.setCurrentItem(i, false); // start at the first item of a data group near the middle
        }

    }

    /**
     * A "link" banner opens its action URL in MainWebViewActivity under the "url" extra; an "app"
     * banner opens the app named by the appKey query parameter of its action URL. Other types, an
     * empty action or a missing appKey do nothing.
     */
    private void handleBannerClicked(BannerData data) {
        String type = data.getType();
        if ("link".equals(type)) {
            String url = data.getAction();
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(getContext(), MainWebViewActivity.class);
                intent.putExtra("url", url);
                AppManager.getAppManager().startActivity(getActivity(), intent, "");
            }
        } else if ("app".equals(type)) {
            String url = data.getAction();
            if (!TextUtils.isEmpty(url)) {
                String appKey = Uri.parse(url).getQueryParameter("appKey");
                if (!TextUtils.isEmpty(appKey)) {
                    QROpenAppUtil.openApp(getActivity(), appKey, "");
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The request and the timer are stopped before unbinding, since both touch views that
        // unbind nulls.
        if (call != null) {
            call.cancel();
        }
        handle.removeCallbacks(goNextRunnable);
        unbinder.unbind();
    }

    private void showNext() {
        // No auto-advance for one or no banner; removing before posting keeps at most one advance
        // pending.
        if (adapter.getDataCount() > 1) {
            handle.removeCallbacks(goNextRunnable);
            handle.postDelayed(goNextRunnable, CHANGE_INTERVAL);
        }
    }

    private Runnable goNextRunnable = new Runnable() {
        @Override
        public void run() {
            // viewPager is null after unbind, so a late run does nothing.
            if (viewPager != null && adapter.getCount() > 0) {
                int newCurrentItem = 0;
                // From the last virtual page (99) it wraps to 0, and 0 always maps to the first
                // banner.
                if (currentItem >= adapter.getCount() - 1) {
                    newCurrentItem = 0;
                } else {
                    newCurrentItem = currentItem + 1;
                }
                viewPager.setCurrentItem(newCurrentItem, true);
            }
        }
    };

    /**
     * Maps virtual positions onto banners modulo the list size. Each page is a full-size ImageView
     * that carries its BannerData as a tag, and one adapter-wide click handler reads the tag back.
     */
    static class ViewPagerAdapter extends PagerAdapter implements View.OnClickListener {

        private Context context;
        private List<BannerData> dataList = new ArrayList<>();
        private DisplayImageOptions options;
        private OnItemClickListener listener;

        public ViewPagerAdapter(Context context, List<BannerData> data) {
            this.context = context;
            if (data != null) {
                this.dataList.addAll(data);
            }

            // White shows while an image loads and when it fails; RGB_565 and in-sample scaling
            // cut bitmap memory, and images are cached in memory and on disk.
            this.options = new DisplayImageOptions.Builder()
                    .showImageOnFail(new ColorDrawable(0xFFFFFFFF))
                    .showImageOnLoading(new ColorDrawable(0xFFFFFFFF))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .considerExifParams(true).build();
        }


        public int getDataCount() {
            return dataList.size();
        }

        @Override
        public int getCount() {
            // Zero or one banner reports the real count, so no swiping; two or more report 100
            // pages that cycle through the data.
            return dataList.size() > 1 ? MOCK_PAGE_COUNT : dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // -1, -1 is MATCH_PARENT for width and height.
            container.addView(imageView, -1, -1);

            // For example, page 48 of 3 banners shows banner 0; with an empty list getCount is 0,
            // so this is not reached.
            BannerData data = dataList.get(position % dataList.size());
            ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(context, data.getImageToken()), imageView, options);
            // onClick reads this tag back to report which banner was tapped.
            imageView.setTag(data);
            imageView.setOnClickListener(this);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ImageView that instantiateItem returned, which matches the
            // identity check in isViewFromObject.
            container.removeView((View) object);
        }

        @Override
        public void onClick(View v) {
            // Clicks made before a listener is set are dropped.
            if (listener != null) {
                listener.onItemClicked((BannerData) v.getTag());
            }
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        interface OnItemClickListener {
            void onItemClicked(BannerData data);
        }
    }
}
