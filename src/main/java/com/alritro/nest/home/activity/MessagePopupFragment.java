/*
 * Picks which popup messages to show from each message's frequency rule and the stored display
 * history, then shows them as swipeable images in a dialog that only the close button can dismiss.
 * show() filters the incoming list and passes both the filtered and the full list as fragment
 * arguments. onCreate reads the two lists back and builds the adapter, and onActivityCreated
 * attaches it to the pager and sets the start page and indicator. Closing the dialog writes the
 * history: it prunes records for messages no longer offered, stamps the shown ones with the
 * current time and saves the result. Tapping an image opens a web page or an app, depending on the
 * message type.
 */
package com.alritro.nest.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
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
import com.alritro.nest.AppManager;
import com.alritro.nest.NSIMService;
import com.alritro.nest.home.bean.PopupMessageHistory;
import com.alritro.nest.home.view.PointPageIndicator;
import com.alritro.nest.market.utils.QROpenAppUtil;
import com.alritro.nest.restnetwork.model.PopupMessage;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页弹窗
 */

public class MessagePopupFragment extends DialogFragment {
    /**
     * Argument key for the filtered list of messages to display; ARG_ALL_MESSAGE keys the full
     * unfiltered list, which is used later to prune the history.
     */
    private static final String ARG_POPUP_MESSAGE = "popup_message";
    private static final String ARG_ALL_MESSAGE = "all_message";
    /**
     * Tag used to find a popup that is already showing so it can be replaced.
     */
    private static final String POPUP_MESSAGE_TAG = "POPUP_MESSAGE_TAG";
    /**
     * Virtual page count used when there are two or more messages, so the pager can be swiped a
     * long way in both directions; each page maps to message position % message count.
     */
    private static final int MOCK_PAGE_COUNT = 100;

    @BindView(R.id.view_pager)
    protected ViewPager viewPager;
    @BindView(R.id.indicator)
    protected PointPageIndicator indicator;

    private Unbinder unbinder;
    private ViewPagerAdapter adapter;
    private ArrayList<PopupMessage> showList;
    private ArrayList<PopupMessage> allList;

    /**
     * Messages whose frequency is not "always", "once" or "everyday" are never shown; "once" shows
     * only while no history record exists for the id, and "everyday" shows only if it has not been
     * displayed since local midnight.
     */
    public static void show(Context context, FragmentManager fragmentManager, ArrayList<PopupMessage> list) {
        PopupMessageHistory messageHistory = NSIMService.getInstance(context).getPopupMessage();
        ArrayList<PopupMessage> displayList = new ArrayList<>();
        for (PopupMessage message : list) {
            if ("always".equals(message.getFrequency())) {
                displayList.add(message);
            } else if ("once".equals(message.getFrequency())) {
                if (!messageHistory.exist(message.getId())) {
                    displayList.add(message);
                }
            } else if ("everyday".equals(message.getFrequency())) {

                if (!messageHistory.isDisplayedToday(message.getId())) {
                    displayList.add(message);
                }
            }

        }

        // When no message passes the filter, no dialog is created; otherwise any popup already
        // under the tag is dismissed first so only one is present. That replaced popup does not
        // record its history, because recording happens only in onClose.
        if (displayList.size() > 0) {
            MessagePopupFragment popupFragment = (MessagePopupFragment) fragmentManager.findFragmentByTag(POPUP_MESSAGE_TAG);
            if (popupFragment != null) {
                popupFragment.dismissAllowingStateLoss();
            }
            // Allowing state loss lets this commit run after the activity has saved its state, but
            // the transaction may then be lost if the activity is later restored.
            fragmentManager.beginTransaction().add(MessagePopupFragment.newInstance(displayList, list), POPUP_MESSAGE_TAG).commitAllowingStateLoss();
        }
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MessagePopupFragment.
     */

    public static MessagePopupFragment newInstance(ArrayList<PopupMessage> showList, ArrayList<PopupMessage> allList) {
        // Both lists go into the arguments Bundle as parcelables, so a fragment recreated by the
        // system can read them again in onCreate.
        MessagePopupFragment fragment = new MessagePopupFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_POPUP_MESSAGE, showList);
        args.putParcelableArrayList(ARG_ALL_MESSAGE, allList);
        fragment.setArguments(args);
        return fragment;
    }

    public MessagePopupFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments showList stays null; the adapter then starts empty and
        // onActivityCreated skips all pager setup.
        if (getArguments() != null) {
            showList = getArguments().getParcelableArrayList(ARG_POPUP_MESSAGE);
            allList = getArguments().getParcelableArrayList(ARG_ALL_MESSAGE);
        }
        adapter = new ViewPagerAdapter(getContext(), showList);
        // Not cancelable, so back presses and outside touches leave the dialog open; the close
        // button is the only way the user can dismiss it, and that path also records the history.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_popup, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no data, the pager gets no adapter and the indicator keeps its layout defaults.
        if (adapter.getDataCount() == 0) {
            return;
        }
        adapter.setOnItemClickListener(new ViewPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(PopupMessage message) {
                handleItemClicked(message);
            }
        });
        viewPager.setAdapter(adapter);
        int currentIndex = 0;

        // Starts near the middle of the virtual range, at a multiple of the message count, so the
        // first message appears and the user can swipe backwards; with 3 messages, 50 - 50 % 3 =
        // 48, and 48 % 3 = 0.
        if (adapter.getDataCount() > 1) {
            currentIndex = MOCK_PAGE_COUNT / 2;
            currentIndex = currentIndex - currentIndex % adapter.getDataCount();
        }

        viewPager.setCurrentItem(currentIndex, false);
        indicator.setPointCount(adapter.getDataCount());
        // A single message hides the dots but keeps their space, because INVISIBLE still takes
        // part in layout.
        if (adapter.getDataCount() <= 1) {
            indicator.setVisibility(View.INVISIBLE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    @OnPageChange(R.id.view_pager)
    void onPageSelected(int position) {
        if (adapter.getDataCount() == 0) {
            return;
        }
        // Maps the virtual page to a real message index; with 3 messages, page 49 selects dot 1.
        indicator.setSelected(position % adapter.getDataCount());
    }

    @OnClick(R.id.btn_close)
    void onClose() {
        // refine(allList) removes records for ids the server no longer sends, then
        // update(showList) stamps the displayed messages with the current time, and the combined
        // history is saved.
        dismiss();
        PopupMessageHistory messageHistory = NSIMService.getInstance(getContext()).getPopupMessage();
        messageHistory.refine(allList);
        messageHistory.update(showList);
        NSIMService.getInstance(getContext()).savePopupMessage(messageHistory);
    }

    /**
     * A "link" message opens MainWebViewActivity with its action as the "url" extra, and an "app"
     * message parses its action as a URI and opens the app named by the appKey query parameter.
     * Other types, or an empty action or key, do nothing, and the dialog stays open in every case.
     */
    public void handleItemClicked(PopupMessage message) {
        String type = message.getType();

        if ("link".equals(type)) {
            String url = message.getAction();
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(getContext(), MainWebViewActivity.class);
                intent.putExtra("url", url);
                AppManager.getAppManager().startActivity(getActivity(), intent, "");
            }
        } else if ("app".equals(type)) {
            String url = message.getAction();
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                String appkey = uri.getQueryParameter("appKey");
                if (!TextUtils.isEmpty(appkey)) {
                    QROpenAppUtil.openApp(getActivity(), appkey, "");
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

    /**
     * The adapter copies the given list into its own, so later changes to the caller's list do not
     * change the pages; a null list gives an empty adapter.
     */
    static class ViewPagerAdapter extends PagerAdapter implements View.OnClickListener {

        private OnItemClickListener listener;

        interface OnItemClickListener {
            void onItemClicked(PopupMessage message);
        }

        private List<PopupMessage> messageList = new ArrayList<>();
        private Context context;
        private DisplayImageOptions options;

        public ViewPagerAdapter(Context context, List<PopupMessage> messageList) {
            this.context = context;
            if (messageList != null) {
                this.messageList.addAll(messageList);
            }

            // Shows white while loading and on failure, caches in memory and on disk, and decodes
            // as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888), subsampled by an integer
            // factor.
            options = new DisplayImageOptions.Builder()
                    .showImageOnFail(new ColorDrawable(Color.WHITE))
                    .showImageOnLoading(new ColorDrawable(Color.WHITE))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .considerExifParams(true)
                    .build();
        }

        public int getDataCount() {
            return messageList.size();
        }

        @Override
        public int getCount() {
            // With 0 or 1 message the real count is used, so a single image does not loop; with 2
            // or more the pager sees MOCK_PAGE_COUNT pages.
            return messageList.size() > 1 ? MOCK_PAGE_COUNT : messageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The modulo folds the virtual position back onto the real list; with 0 messages
            // getCount is 0, so this is never reached with an empty list.
            PopupMessage message = this.messageList.get(position % messageList.size());
            ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(context, message.getImageToken()), imageView, options);
            // The message is stored as the view's tag so the one shared onClick can tell which
            // message was tapped.
            imageView.setTag(message);
            imageView.setOnClickListener(this);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The ImageView returned by instantiateItem is the page key, which matches the
            // identity check in isViewFromObject.
            container.removeView((View) object);
        }

        @Override
        public void onClick(View v) {
            if (this.listener != null) {
                listener.onItemClicked((PopupMessage) v.getTag());
            }
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }
}
