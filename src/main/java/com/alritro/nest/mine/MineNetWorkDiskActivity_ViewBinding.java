/*
 * Binds MineNetWorkDiskActivity's views from a root view. Each of the three document ImageViews is
 * looked up, cast and stored on the activity, and all three share one listener that forwards
 * clicks to onViewClicked. The TitleView is only stored. The binding holds the activity until
 * unbind, which nulls the four fields and detaches the listeners, so unbind must run exactly once.
 */
package com.alritro.nest.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * 网盘界面的视图绑定 (ButterKnife.bind finds it by name): the three document images and the title, and
 * the images' clicks handed to onViewClicked.
 */
public class MineNetWorkDiskActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses null to detect a second call.
     */
    private MineNetWorkDiskActivity target;

    /**
     * Kept so unbind can remove each image's click listener; the TitleView gets no listener, so it
     * needs no such field.
     */
    private View view1;
    private View view2;
    private View view3;

    @UiThread
    public MineNetWorkDiskActivity_ViewBinding(MineNetWorkDiskActivity target) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MineNetWorkDiskActivity_ViewBinding(final MineNetWorkDiskActivity target, View source) {
        this.target = target;
        // One listener for all three images. It captures target, so the activity stays reachable
        // until unbind detaches it. Debouncing drops a click that comes before the previous
        // click's handling has reset it.
        DebouncingOnClickListener click = new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        };
        // Throws if the id is not in the layout, naming the field and method in the message.
        view1 = Utils.findRequiredView(source, R.id.image_document, "field 'mImageDocument' and method 'onViewClicked'");
        target.mImageDocument = Utils.castView(view1, R.id.image_document, "field 'mImageDocument'", ImageView.class);
        view1.setOnClickListener(click);
        view2 = Utils.findRequiredView(source, R.id.image_document2, "field 'mImageDocument2' and method 'onViewClicked'");
        target.mImageDocument2 = Utils.castView(view2, R.id.image_document2, "field 'mImageDocument2'", ImageView.class);
        view2.setOnClickListener(click);
        view3 = Utils.findRequiredView(source, R.id.image_document3, "field 'mImageDocument3' and method 'onViewClicked'");
        target.mImageDocument3 = Utils.castView(view3, R.id.image_document3, "field 'mImageDocument3'", ImageView.class);
        view3.setOnClickListener(click);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TitleView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MineNetWorkDiskActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind throw instead of touching the views again.
        this.target = null;
        target.mImageDocument = null;
        target.mImageDocument2 = null;
        target.mImageDocument3 = null;
        target.mTitle = null;
        view1.setOnClickListener(null);
        view1 = null;
        view2.setOnClickListener(null);
        view2 = null;
        view3.setOnClickListener(null);
        view3 = null;
    }
}
