/*
 * Picks the detail fragment that fits a message's type and hands it the message and an icon URL
 * through its arguments. onCreate reads both back and builds one set of image display options for
 * the subclasses to use. Instances are meant to come from newInstance, because onCreate reads
 * arguments that only newInstance sets.
 */
package com.alritro.nest.message.activity.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.rmad.R;

public abstract class MessageDetailBaseFragment extends BaseFragment {
    public static final String TAG = MessageDetailBaseFragment.class.getSimpleName();
    /**
     * Set in onCreate from the arguments, so subclasses can use these three fields only after
     * super.onCreate has run.
     */
    protected MessageContentBean mMessage;
    protected String mIconUrl;
    protected DisplayImageOptions mOptions;

    public static MessageDetailBaseFragment newInstance(final MessageContentBean item,
                                                        final String iconUrl) {
        final MessageDetailBaseFragment fragment;
        // Switching on a String throws NullPointerException when getType() returns null, so every
        // message needs a type. For example, "voice" and "video" both get the media fragment, and
        // any type not listed falls through to the text fragment, the same as "text" and "link".
        switch (item.getType()) {
            case "image":
                fragment = new ImageMessageDetailFragment();
                break;
            case "file":
                fragment = new FileListMessageFragment();
                break;
            case "voice":
            case "video":
                fragment = new MediaMessageDetailFragment();
                break;
            case "text":
            case "link":
            default:
                fragment = new TextMessageDetailFragment();
        }
        // The keys are MessageListFragment's public constants, so both classes read and write the
        // arguments under the same names.
        final Bundle args = new Bundle(2);
        args.putSerializable(MessageListFragment.EXTRA_MSG_BEAN, item);
        args.putString(MessageListFragment.EXTRA_ICON_URL, iconUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for an instance not made by newInstance, and this line would then
        // throw.
        mMessage = (MessageContentBean) getArguments().getSerializable(
                MessageListFragment.EXTRA_MSG_BEAN);
        // The default also replaces a null iconUrl given to newInstance, because Bundle.getString
        // returns the default for a key that maps to null. A missing URL therefore reaches
        // subclasses as "".
        mIconUrl = getArguments().getString(MessageListFragment.EXTRA_ICON_URL, "");
        // The same placeholder icon shows while loading, for an empty URL and on failure. RGB_565
        // and in-sample decoding keep bitmaps small, and the displayer rounds corners with a
        // radius of 20.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_sys_message)
                .showImageOnFail(R.drawable.icon_sys_message)
                .showImageOnLoading(R.drawable.icon_sys_message)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20)).build();
    }

}
