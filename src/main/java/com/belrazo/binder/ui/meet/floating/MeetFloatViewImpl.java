package com.belrazo.binder.ui.meet.floating;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.squareup.otto.Subscribe;

/**
 * The running meet's floating view, shown over the app while the meet screen is away: it names
 * the meet, its tap brings the meet screen back, and it goes when the meet ends.
 */
public class MeetFloatViewImpl extends TextView {

    public MeetFloatViewImpl(Context context) {
        super(context);
        setText(LiveMeetManager.getInst().getUserBinder().getName());
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetFloatingViewMgr.getInstance().switchToFullScreen();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MxMeetBusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        MxMeetBusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onMeetEvent(MxMeetBusProvider.MeetSelfEvent event) {
        // 257: the meet has ended.
        if (event.getId() == 257) {
            post(new Runnable() {
                @Override
                public void run() {
                    MeetFloatingViewMgr.getInstance().hideFloatView();
                }
            });
        }
    }
}
