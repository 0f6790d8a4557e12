package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.SignatureFile;

import android.content.Context;
import android.content.Intent;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;

public class PagerActivity extends com.belrazo.binder.ui.base.MXActivity {

    public static Intent getStartIntent(Context arg0, BinderObject arg1, EntityBase arg2) {
        Intent intent = new Intent(arg0, PagerActivity.class);
        return intent;
    }

    public static Intent getCommentAtPageStartIntent(Context arg0, BinderObject arg1, BinderFolder arg2, EntityBase arg3) {
        return null;
    }

    public static Intent getAnnotationAtPageStartIntent(Context arg0, BinderObject arg1, EntityBase arg2, boolean arg3) {
        return null;
    }

    public enum ViewSignStage {
        VIEW,
        PREPARING,
        SIGN
    }

    public static Intent getEditAtPageStartIntent(Context arg0, BinderObject arg1, EntityBase arg2, boolean arg3) {
        return null;
    }

    public static Intent getAutoRecordingAtPageStartIntent(Context arg0, BinderObject arg1, EntityBase arg2) {
        return null;
    }

    public static Intent getSignAtPageStartIntent(Context arg0, Object arg1, SignatureFile arg2, ViewSignStage arg3, boolean arg4) {
        return null;
    }
}
