/*
 * Shows a single picture, fetched by Universal Image Loader from the UcManager download URL built
 * from the "token" extra, and closes on any touch.
 */
package com.alritro.nest.contacts.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.UcManager;
import com.alritro.nest.BasicActivity;
import com.alritro.rmad.R;

public class PicShowActivity extends BasicActivity implements
        View.OnClickListener {
    private String token;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic);
        token = getIntent().getStringExtra("token");
        // The no-photo head image stands in while loading, on failure and for an empty URI.
        // Results are cached in memory and on disk, and a corner radius of 0 keeps the bitmap
        // square.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.nopeopleheadimage)
                .showImageOnFail(R.drawable.nopeopleheadimage)
                .showImageOnLoading(R.drawable.nopeopleheadimage)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0)).build();
        ImageView iv = (ImageView) findViewById(R.id.image);
        ImageLoader.getInstance().displayImage(
                UcManager.getDownloadUrl(this, token), iv, options);

    }
    /**
     * Finishes on the first touch event of any kind, including the initial press, and returns true
     * to consume it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
            finish();
        return true;
    }
}
