/*
 * Builds intents that carry the binder, the page or file, and optionally the folder, each wrapped
 * with Parcels under AbsPagerFragment's argument keys, plus either an open mode or a sign stage.
 * onCreate passes every extra on as the fragment's arguments and adds the fragment only on first
 * creation. It then queues a single action through runWhenShown. Open modes are tested before the
 * sign stage, so an intent with both runs only the open action.
 */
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

    /**
     * Keys and values read back in onCreate to choose the action that runs once a page shows.
     */
    private static final String EXTRA_OPEN = "open";
    private static final String EXTRA_SIGN_STAGE = "sign_stage";
    private static final String OPEN_COMMENTS = "comments";
    private static final String OPEN_ANNOTATION = "annotation";
    private static final String OPEN_EDIT = "edit";

    /**
     * An entity that is neither a BinderPage nor a BinderFile adds no ARG_ENTITY, so the fragment
     * opens with no page chosen.
     */
    public static Intent getStartIntent(Context context, BinderObject binder, EntityBase entity) {
        Intent intent = new Intent(context, PagerActivity.class);
        intent.putExtra(AbsPagerFragment.ARG_BINDER, Parcels.wrap(new BinderObjectVO().copyFrom(binder)));
        if (entity instanceof BinderPage) {
            intent.putExtra(AbsPagerFragment.ARG_ENTITY, Parcels.wrap(new BinderPageVO().copyFrom((BinderPage) entity)));
        } else if (entity instanceof BinderFile) {
            BinderFileVO file = new BinderFileVO().copyFrom((BinderFile) entity);
            // Records whether the file is a SignatureFile, so AbsPagerFragment and onCreate can
            // rebuild that subtype with toSignatureFile.
            file.setSignFile(entity instanceof SignatureFile);
            intent.putExtra(AbsPagerFragment.ARG_ENTITY, Parcels.wrap(file));
        }
        return intent;
    }

    public static Intent getCommentAtPageStartIntent(Context context, BinderObject binder, BinderFolder folder, EntityBase entity) {
        Intent intent = getStartIntent(context, binder, entity);
        if (folder != null) {
            // The folder is optional and is added only for the comments intent.
            intent.putExtra(AbsPagerFragment.ARG_FOLDER, Parcels.wrap(new BinderFolderVO().copyFrom(folder)));
        }
        return intent.putExtra(EXTRA_OPEN, OPEN_COMMENTS);
    }

    public static Intent getAnnotationAtPageStartIntent(Context context, BinderObject binder, EntityBase entity, boolean callFromAnnotationSDK) {
        return getStartIntent(context, binder, entity).putExtra(EXTRA_OPEN, OPEN_ANNOTATION);
    }

    /**
     * Passed in the intent by its name and turned back with valueOf in onCreate.
     */
    public enum ViewSignStage {
        VIEW,
        PREPARING,
        SIGN
    }

    public static Intent getEditAtPageStartIntent(Context context, BinderObject binder, EntityBase entity, boolean callFromAnnotationSDK) {
        return getStartIntent(context, binder, entity).putExtra(EXTRA_OPEN, OPEN_EDIT);
    }

    public static Intent getAutoRecordingAtPageStartIntent(Context context, BinderObject binder, EntityBase entity) {
        // PagerFragmentImpl starts the recording when it resumes with this argument.
        return getStartIntent(context, binder, entity).putExtra("startRecording", true);
    }

    public static Intent getSignAtPageStartIntent(Context context, Object binderOrId, SignatureFile signatureFile, ViewSignStage stage, boolean callFromAnnotationSDK) {
        // When binderOrId is not a BinderObject, the binder is built from the signature file's
        // object id alone.
        BinderObject binder = binderOrId instanceof BinderObject ? (BinderObject) binderOrId : new BinderObject(signatureFile.getObjectId());
        return getStartIntent(context, binder, signatureFile).putExtra(EXTRA_SIGN_STAGE, stage.name());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another here would duplicate it.
        if (savedInstanceState != null) {
            return;
        }
        final PagerFragmentImpl fragment = new PagerFragmentImpl();
        // Using the intent extras as the arguments is what lets AbsPagerFragment read the same
        // ARG_ keys that getStartIntent wrote.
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
            // Only getSignAtPageStartIntent sets the stage, and it always stores the signature
            // file as a BinderFileVO under ARG_ENTITY.
            BinderFileVO vo = Parcels.unwrap(getIntent().getParcelableExtra(AbsPagerFragment.ARG_ENTITY));
            final SignatureFile file = vo.toSignatureFile();
            final ViewSignStage signStage = ViewSignStage.valueOf(stage);
            fragment.runWhenShown(new Runnable() {
                @Override
                public void run() {
                    // SIGN starts the user's own signing and VIEW shows the signed file. The only
                    // other value, PREPARING, continues preparing the file for signing.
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
