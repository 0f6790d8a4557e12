/*
 * Shows a screen titled "网盘" with three document images. The title's left icon closes the screen,
 * and taps on all three images go to one handler that switches on the view id.
 */
package com.alritro.nest.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alritro.nest.BasicActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

public class MineNetWorkDiskActivity extends BasicActivity {


    @BindView(R.id.image_document)
    ImageView mImageDocument;
    @BindView(R.id.image_document2)
    ImageView mImageDocument2;
    @BindView(R.id.image_document3)
    ImageView mImageDocument3;
    /**
     * The title id comes from the com.alritro.meap R class, while the other ids come from this app's
     * R.
     */
    @BindView(com.alritro.rmad.R.id.title)
    TitleView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_net_work_disk);
        // Binding must follow setContentView because the annotated fields are looked up in the
        // layout that was just inflated. mTitle is used right after, so moving this line lower
        // would leave it null at that point.
        ButterKnife.bind(this);
        mTitle.setTitle("网盘");
        mTitle.setLeftIconAsBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * One handler is registered for all three image ids, and view.getId() tells which image was
     * tapped.
     */
    @OnClick({R.id.image_document, R.id.image_document2, R.id.image_document3})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.image_document:
                break;
            case R.id.image_document2:
                break;
            case R.id.image_document3:
                break;
        }
    }
}
