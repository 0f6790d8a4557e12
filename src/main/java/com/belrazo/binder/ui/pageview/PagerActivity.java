package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.SignatureFile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderPageVO;

import org.parceler.Parcels;

/**
 * Hosts the page viewer (PagerFragmentImpl) on the binder's pages, opened at a page or file; the
 * intent says what it does once the page shows: comments, annotation, editing, recording, or a
 * stage of signing a file.
 */
public class PagerActivity extends com.belrazo.binder.ui.base.MXActivity {

    private static final String EXTRA_OPEN = "open";
    private static final String EXTRA_SIGN_STAGE = "sign_stage";
    private static final String OPEN_COMMENTS = "comments";
    private static final String OPEN_ANNOTATION = "annotation";
    private static final String OPEN_EDIT = "edit";

    public static Intent getStartIntent(Context arg0, BinderObject arg1, EntityBase arg2) {
        Intent intent = new Intent(arg0, PagerActivity.class);
        intent.putExtra(AbsPagerFragment.ARG_BINDER, Parcels.wrap(new BinderObjectVO().copyFrom(arg1)));
        if (arg2 instanceof BinderPage) {
            intent.putExtra(AbsPagerFragment.ARG_ENTITY, Parcels.wrap(new BinderPageVO().copyFrom((BinderPage) arg2)));
        } else if (arg2 instanceof BinderFile) {
            BinderFileVO file = new BinderFileVO().copyFrom((BinderFile) arg2);
            file.setSignFile(arg2 instanceof SignatureFile);
            intent.putExtra(AbsPagerFragment.ARG_ENTITY, Parcels.wrap(file));
        }
        return intent;
    }

    public static Intent getCommentAtPageStartIntent(Context arg0, BinderObject arg1, BinderFolder arg2, EntityBase arg3) {
        Intent intent = getStartIntent(arg0, arg1, arg3);
        if (arg2 != null) {
            intent.putExtra(AbsPagerFragment.ARG_FOLDER, Parcels.wrap(new BinderFolderVO().copyFrom(arg2)));
        }
        return intent.putExtra(EXTRA_OPEN, OPEN_COMMENTS);
    }

    public static Intent getAnnotationAtPageStartIntent(Context arg0, BinderObject arg1, EntityBase arg2, boolean arg3) {
        return getStartIntent(arg0, arg1, arg2).putExtra(EXTRA_OPEN, OPEN_ANNOTATION);
    }

    public enum ViewSignStage {
        VIEW,
        PREPARING,
        SIGN
    }

    public static Intent getEditAtPageStartIntent(Context arg0, BinderObject arg1, EntityBase arg2, boolean arg3) {
        return getStartIntent(arg0, arg1, arg2).putExtra(EXTRA_OPEN, OPEN_EDIT);
    }

    public static Intent getAutoRecordingAtPageStartIntent(Context arg0, BinderObject arg1, EntityBase arg2) {
        // PagerFragmentImpl starts the recording when it resumes with this argument.
        return getStartIntent(arg0, arg1, arg2).putExtra("startRecording", true);
    }

    public static Intent getSignAtPageStartIntent(Context arg0, Object arg1, SignatureFile arg2, ViewSignStage arg3, boolean arg4) {
        BinderObject binder = arg1 instanceof BinderObject ? (BinderObject) arg1 : new BinderObject(arg2.getObjectId());
        return getStartIntent(arg0, binder, arg2).putExtra(EXTRA_SIGN_STAGE, arg3.name());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        final PagerFragmentImpl fragment = new PagerFragmentImpl();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, PagerFragmentImpl.TAG).commit();

        String open = getIntent().getStringExtra(EXTRA_OPEN);
        String stage = getIntent().getStringExtra(EXTRA_SIGN_STAGE);
        if (OPEN_COMMENTS.equals(open)) {
            fragment.runWhenShown(new Runnable() {
                @Override
                public void run() {
                    fragment.onPageCommentsClick(null);
                }
            });
        } else if (OPEN_ANNOTATION.equals(open)) {
            fragment.runWhenShown(new Runnable() {
                @Override
                public void run() {
                    fragment.switchToAnnotationTray(true);
                }
            });
        } else if (OPEN_EDIT.equals(open)) {
            fragment.runWhenShown(new Runnable() {
                @Override
                public void run() {
                    fragment.onWebPageEditStarted();
                }
            });
        } else if (stage != null) {
            BinderFileVO vo = Parcels.unwrap(getIntent().getParcelableExtra(AbsPagerFragment.ARG_ENTITY));
            final SignatureFile file = vo.toSignatureFile();
            final ViewSignStage signStage = ViewSignStage.valueOf(stage);
            fragment.runWhenShown(new Runnable() {
                @Override
                public void run() {
                    if (signStage == ViewSignStage.SIGN) {
                        fragment.startMySign(file);
                    } else if (signStage == ViewSignStage.VIEW) {
                        fragment.startViewSignFile(file);
                    } else {
                        fragment.startContinuePrepSign(file);
                    }
                }
            });
        }
    }
}
