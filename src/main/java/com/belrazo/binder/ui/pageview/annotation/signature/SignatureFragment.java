/*
 * Screen for drawing, replacing or clearing the user's signature, or the user's initials when the
 * KEY_IS_INITIAL_EDIT argument is true. onCreate reads that flag and creates the presenter;
 * onCreateView wires the drawing view, the pen panel and the reset and clear buttons.
 * onViewCreated then attaches the view to the presenter and calls initialize, which answers
 * through showSignature by flipping either to the saved image or to a freshly initialized drawing
 * surface. Touches are routed by hand into the SignatureView. onSave hands the hosting activity a
 * path under KEY_SIGN_FILE_PATH: the new drawing, the existing stored file, or an empty string
 * after a deletion.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature.SignatureView;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.io.File;

public class SignatureFragment extends MvpFragment<SignatureEditPresenter> implements View.OnClickListener,
        View.OnTouchListener, SimpleBarConfigurationFactory, ColorPenPanel.OnPanelListener, SignatureEditView {

    private final static String logTag = SignatureFragment.class.getSimpleName();

    private View                    rootView;
    private SignatureView      signatureView;
    private ColorPenPanel           colorPenPanel;
    private TextView signHereHint;

    private int strokeColor = ColorPenPanel.MXCOLORS[0];
    /**
     * Pen size on the panel's 1..20 scale; pushed to the panel in onCreateView, updated by
     * onPenSizeChanged, and reapplied to the drawing view each time showDrawingView runs.
     */
    private int strokeWidth = 12;
    /**
     * Chooses which stored path, presenter methods and action bar title are used.
     */
    private boolean initialEdit = false;
    /**
     * Set only by the clear button; it tells onSave that an empty drawing means the stored image
     * should be deleted rather than kept.
     */
    private boolean clearRequested = false;

    private ViewFlipper signatureFlipper;
    private ImageView signatureImage;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Missing arguments or a missing key leave the screen in signature mode.
        if (getArguments() != null) {
            if (getArguments().getBoolean("KEY_IS_INITIAL_EDIT", false)) {
                initialEdit = true;
            }
        }

        mPresenter = new SignatureEditPresenterImpl();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_signature, container, false);

        rootView.findViewById(R.id.btn_reset).setOnClickListener(this);

        signatureFlipper = (ViewFlipper) rootView.findViewById(R.id.signature_flipper);
        signatureImage = (ImageView) rootView.findViewById(R.id.iv_signature);

        signHereHint = (TextView) rootView.findViewById(R.id.tv_sign_here);

        signatureView = (SignatureView)rootView.findViewById(R.id.mxv_draw);
        signatureView.setOnTouchListener(this);

        colorPenPanel = (ColorPenPanel)rootView.findViewById(R.id.mx_colorpanel);
        colorPenPanel.setOnPanelListener(this);
        colorPenPanel.setStrokeWidth(strokeWidth);

        // Hides the hint if the drawing view already holds points when this view is built.
        if (!signatureView.getAllPoints().isEmpty()) {
            signHereHint.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.btn_reset).setOnClickListener(this);
        rootView.findViewById(R.id.btn_clear).setOnClickListener(this);

        return rootView;
    }

    /**
     * The view is attached before initialize because initialize calls straight back into
     * showSignature.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter.onViewCreate(this);
        mPresenter.initialize(initialEdit);
    }

    /**
     * Only down, move and up are forwarded, and down also hides the hint. Any other action, e.g.
     * ACTION_CANCEL, returns false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean bRet = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                signHereHint.setVisibility(View.GONE);
                bRet = signatureView.onTouchBegin(event);
                break;
            case MotionEvent.ACTION_MOVE:
                bRet = signatureView.onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                bRet = signatureView.onTouchEnd(event);
                break;
            default:
                break;
        }

        return bRet;
    }

    /**
     * Reset wipes the strokes and shows the hint again but leaves clearRequested and the flipper
     * as they are. Clear also sets clearRequested and switches to a freshly initialized drawing
     * surface.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            dismiss();
        } else if (id == R.id.btn_right_text) {
            onSave();
        } else if (id == R.id.btn_reset) {
            if (signatureView != null) {
                signatureView.clear();
            }
            signHereHint.setVisibility(View.VISIBLE);

        } else if (id == R.id.btn_clear) {
            clearRequested = true;
            signatureView.clear();
            showDrawingView();
        }

    }

    protected void dismiss() {
        getActivity().finish();
    }

    /**
     * Three outcomes. If save() reports a drawing, its file is uploaded and returned, and the
     * activity closes even when the file check fails, in which case no result is set. With no
     * drawing and no clear request, the stored path is returned unchanged. After a clear, the
     * stored image is deleted first, and the activity closes only once that succeeds; on error the
     * screen stays open.
     */
    protected void onSave() {
        if(signatureView.save()) {
            String filePath = signatureView.getSignatureImageFile();
            if (!TextUtils.isEmpty(filePath)) {
                File f = new File(filePath);
                // The upload is started here, but setting the result and dismiss do not wait for
                // it to finish.
                if(f.isFile() && f.exists()){
                    if(initialEdit) {
                        mPresenter.saveInitials(filePath);
                    } else{
                        mPresenter.saveSignature(filePath);
                    }

                    Intent intent = new Intent();
                    intent.putExtra("KEY_SIGN_FILE_PATH", filePath);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }
            dismiss();
        } else {
            final Intent intent = new Intent();
            if (!clearRequested) {
                String path;
                if (initialEdit) {
                    path = AnnotationDataMgr.getInstance().getMyInitialPath();
                } else {
                    path = AnnotationDataMgr.getInstance().getMySignaturePath();
                }
                intent.putExtra("KEY_SIGN_FILE_PATH", path);
                getActivity().setResult(Activity.RESULT_OK, intent);
                dismiss();
            } else {
                // The intent is final so this callback can fill it once the deletion completes.
                Interactor.Callback<Void> callback = new Interactor.Callback<Void>() {

                    @Override
                    public void onCompleted(Void response) {
                        intent.putExtra("KEY_SIGN_FILE_PATH", "");
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        dismiss();
                    }

                    @Override
                    public void onError(int errorCode, String message) {

                    }
                };
                if (initialEdit) {
                    mPresenter.deleteInitials(callback);
                } else {
                    mPresenter.deleteSignature(callback);
                }
            }
        }

    }

    @Override
    public void onColorChanged(int newColor) {
        if(signatureView != null) {
        }
    }

    /**
     * The size is kept so that a later showDrawingView applies it again.
     */
    @Override
    public void onPenSizeChanged(int newSize) {
        strokeWidth = newSize;
        if(signatureView != null){
            signatureView.setStrokeWidth(newSize);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean root) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                setActionBar(actionbar);
            }
        };
    }

    protected void setActionBar(ActionBarView actionbar) {
        if (initialEdit) {
            actionbar.setTitle(R.string.Initials);
        } else {
            actionbar.setTitle(R.string.Signature);
        }

        actionbar.showLeftButtonAsNormal(R.string.Cancel);
        actionbar.showRightButtonAsBold(R.string.Done);
    }

    /**
     * Flipper child 0 shows the stored image, loaded from the path parsed as a URI.
     */
    private void showSavedSignature(String path) {
        signatureFlipper.setDisplayedChild(0);
        signatureImage.setImageURI(Uri.parse(path));


    }

    /**
     * Child 1 is the drawing surface; each call resets the width and a black color and
     * reinitializes the view with the temp folder, the current user id and the mode.
     */
    private void showDrawingView() {
        signatureFlipper.setDisplayedChild(1);
        signatureView.setStrokeWidth(strokeWidth);
        signatureView.setStrokeColor(Color.BLACK);
        signatureView.init(ApplicationDelegate.getTempFolder(), SdkFactory.getBinderSdk().getUserId(), initialEdit);
    }


    /**
     * null means nothing is stored, so the user starts drawing at once.
     */
    @Override
    public void showSignature(String path) {
        if (path == null) {
            showDrawingView();
        } else {
            showSavedSignature(path);
        }
    }
}
