/*
 * Provides a screen to draw or view the user's signature, or their initials when the
 * KEY_IS_INITIAL_EDIT argument is true. A ViewFlipper shows either child 0, an ImageView of the
 * stored image, or child 1, the SignatureView canvas. The presenter is attached in onViewCreated,
 * and showSignature switches to the image for a non-null path or to the canvas for null. Touches
 * go to SignatureView, and the ColorPenPanel size becomes the stroke width. saveAndClose stores a
 * new drawing, keeps the old path, or deletes it after a clear, and then finishes the activity
 * with the path under KEY_SIGN_FILE_PATH.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;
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

import app.signature.ProfileSignaturePresenter;

public class SignatureEditFragment extends MvpFragment<SignatureEditPresenter> implements
        SignatureEditView,
        View.OnTouchListener,
        View.OnClickListener,
        ColorPenPanel.OnPanelListener,
        SimpleBarConfigurationFactory {

	private View rootView;
	private SignatureView signatureView;
	private ColorPenPanel colorPanel;
	private int strokeColor = ColorPenPanel.PRESET_COLORS[0];
	/**
	 * Starts at 12, which the panel shows as progress 11. onPenSizeChanged updates it so that a
	 * later startDrawing keeps the last chosen size.
	 */
	private int penSize = 12;
	private ViewFlipper flipper;
	private ImageView signatureImage;
	private TextView signHereText;
	/**
	 * Selects initials over signature for the action bar title, the AnnotationDataMgr path slot
	 * and the presenter save or delete call.
	 */
	private boolean initialEdit = false;
	/**
	 * Set by the Clear button; it makes saveAndClose treat a drawing that was not saved as a
	 * request to delete the stored image rather than keep it.
	 */
	private boolean clearRequested = false;

    private void displaySignatureImage(String imgPath) {
        ((ViewAnimator) this.flipper).setDisplayedChild(0);

        Uri uri = Uri.parse(imgPath);
        signatureImage.setImageURI(uri);
    }

    /**
     * Flips to the canvas (child 1) and initialises it with the temp folder, the SDK user id and
     * the initials flag, applying the current pen size.
     */
    private void startDrawing() {
        ((ViewAnimator) flipper).setDisplayedChild(1);

        // draw the signature again in here;
        signatureView.setStrokeWidth(this.penSize);
        signatureView.setStrokeColor(0xFF000000);
        String myUserId = SdkFactory.getBinderSdk().getUserId();
        signatureView.init(ApplicationDelegate.getTempFolder(), myUserId, initialEdit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, or without the key, the fragment edits the signature.
        Bundle bundle = getArguments();
        if (bundle != null) {
            initialEdit = bundle.getBoolean("KEY_IS_INITIAL_EDIT", false);
        }

        // The presenter is created here so that it exists when onViewCreated attaches this view
        // and initializes it.
        mPresenter = new ProfileSignaturePresenter();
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

        flipper = (ViewFlipper) rootView.findViewById(R.id.signature_flipper);
        signatureImage = (ImageView) rootView.findViewById(R.id.iv_signature);

        signHereText = (TextView) rootView.findViewById(R.id.tv_sign_here);

        signatureView = (SignatureView) rootView.findViewById(R.id.mxv_draw);
        signatureView.setOnTouchListener(this);
        colorPanel = (ColorPenPanel) rootView.findViewById(R.id.mx_colorpanel);
        colorPanel.setOnPanelListener(this);
        // Syncs the panel's bar and label to the starting size; because the change is
        // programmatic, onPenSizeChanged is not triggered.
        colorPanel.setStrokeWidth(this.penSize);
        // hide the hint when points have already been drawn
        if (!signatureView.getAllPoints().isEmpty()) {
            signHereText.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.btn_reset).setOnClickListener(this);
        rootView.findViewById(R.id.btn_clear).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view is attached before initialize so that the presenter can call showSignature.
        mPresenter.onViewCreate(this);
        mPresenter.initialize(initialEdit);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        // Actions other than down, move and up return false. A down press also hides the "sign
        // here" hint.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                signHereText.setVisibility(View.GONE);
                handled = signatureView.onTouchBegin(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handled = signatureView.onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                handled = signatureView.onTouchEnd(event);
                break;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            dismiss();
        } else if (id == R.id.btn_right_text) {
            saveAndClose();
        } else if (id == R.id.btn_reset) {
            // Reset wipes the canvas and brings the hint back, but stays on whichever flipper
            // child is showing.
            if (this.signatureView != null) {
                this.signatureView.clear();
            }
            signHereText.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_clear) {
            // Clear flips from the stored image back to an empty canvas and marks the stored image
            // for deletion on Done.
            clearRequested = true;
            signatureView.clear();
            startDrawing();
        }
    }

	protected void dismiss() {
		getActivity().finish();
	}

    protected void saveAndClose() {
        /**
         * save the image from signatureView;
         */
        final Intent resultIntent = new Intent();
        // A successful save that produced an existing file is stored under the current mode: in
        // AnnotationDataMgr for anonymous signing, otherwise through the presenter.
        if (signatureView.save()) {
            String fileName = signatureView.getSignatureImageFile();
            // If the file name is empty or the file is missing, the activity finishes without
            // setResult, so the caller gets the default canceled result.
            if (!TextUtils.isEmpty(fileName)) {
                File file = new File(fileName);
                if (file.isFile() && file.exists()) {
                    if (initialEdit) {
                        if(AnnotationDataMgr.getInstance().isAnonymousSign()) {
                            AnnotationDataMgr.getInstance().setMyInitialPath(fileName);
                        } else {
                            mPresenter.saveInitials(fileName);
                        }
                    } else {
                        if(AnnotationDataMgr.getInstance().isAnonymousSign()) {
                            AnnotationDataMgr.getInstance().setMySignaturePath(fileName);
                        } else {
                            mPresenter.saveSignature(fileName);
                        }
                    }

                    final Intent intent = new Intent();
                    intent.putExtra("KEY_SIGN_FILE_PATH", fileName);
                    this.getActivity().setResult(Activity.RESULT_OK, intent);
                }
				dismiss();
			} else {
				dismiss();
			}
		} else {
            // Without a clear, the previously stored path for the current mode is returned
            // unchanged, so the caller keeps the existing image.
            if (!clearRequested) {
                String fileName = "";
                if (initialEdit) {
                    fileName = AnnotationDataMgr.getInstance().getMyInitialPath();
                } else {
                    fileName = AnnotationDataMgr.getInstance().getMySignaturePath();
                }

                resultIntent.putExtra("KEY_SIGN_FILE_PATH", fileName);
                this.getActivity().setResult(Activity.RESULT_OK, resultIntent);
                dismiss();
                return;
            }

            // After a clear with a signed-in user, the activity finishes only when the presenter's
            // delete call reports completion to the callback.
            if(!AnnotationDataMgr.getInstance().isAnonymousSign()) {
                Interactor.Callback callback = new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        handleDeleted(resultIntent);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {

                    }
                };
                if (initialEdit) {
                    mPresenter.deleteInitials(callback);
                } else {
                    mPresenter.deleteSignature(callback);
                }
            } else {
                // For anonymous signing, the deletion only clears the local path and finishes at
                // once.
                if (initialEdit) {
                    AnnotationDataMgr.getInstance().setMyInitialPath(null);
                } else {
                    AnnotationDataMgr.getInstance().setMySignaturePath(null);
                }

                resultIntent.putExtra("KEY_SIGN_FILE_PATH", "");
                this.getActivity().setResult(Activity.RESULT_OK, resultIntent);

                dismiss();
            }
		}
	}

    /**
     * Clears the stored path for the current mode and returns an empty path, which lets the caller
     * tell a deletion apart from a kept image.
     */
    private void handleDeleted(Intent resultIntent){
        if (initialEdit) {
            AnnotationDataMgr.getInstance().setMyInitialPath(null);
        } else {
            AnnotationDataMgr.getInstance().setMySignaturePath(null);
        }

        resultIntent.putExtra("KEY_SIGN_FILE_PATH", "");
        this.getActivity().setResult(Activity.RESULT_OK, resultIntent);

        dismiss();
    }

	@Override
	public void onColorChanged(int color) {
	}

	@Override
	public void onPenSizeChanged(int size) {
		// Also saved so that a later startDrawing applies the same size.
		penSize = size;
		if (this.signatureView != null) {
			this.signatureView.setStrokeWidth(size);
		}
	}

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean showByDefault) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                configureActionBar(actionbar);
            }
		};
	}

    /**
     * Titles the bar Initials or Signature according to the mode, with Cancel on the left and Done
     * on the right.
     */
    protected void configureActionBar(ActionBarView actionbar) {
        if(initialEdit) {
            actionbar.setTitle(R.string.Initials);
        } else {
            actionbar.setTitle(R.string.Signature);
        }

        actionbar.showLeftText(R.string.Cancel);
        actionbar.showRightTextRegular(R.string.Done);
    }

    @Override
    public void showSignature(String path) {
        // A null path means there is no stored image, so the canvas opens for drawing.
        if (path == null) {
            startDrawing();
        } else {
            displaySignatureImage(path);
        }
    }
}
