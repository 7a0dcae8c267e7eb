package com.belrazo.binder.ui.pageview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.am.svg.SvgSignCheckboxElement;
import com.coderhour.tooltip.TooltipPopupWindow;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedTextView;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.binder.ui.pager.CorePagerVO;
import com.belrazo.binder.ui.pager.CorePagerView;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubbleEditFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubbleTagEditFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureEditFragment;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import app.bubble.ui.BubbleTagFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

/**
 * A base class for viewing and annotating pages.
 */
public abstract class AbstractPageViewFragment extends MXFragment
        implements ViewPager.OnPageChangeListener, BinderPager.OnPageContainerListener, View.OnClickListener,
        CorePagerView.OnCorePagerListener, IPageControl, AlertDialogFragment.OnDismissListener {

    private final static String TAG = "b";
    /**
     * The four private request codes are distinct so that onActivityResult can tell which editor
     * or picker returned. Signature and initials still share one result branch.
     */
    private static final int REQUEST_PICK_IMAGE = 201;
    private static final int REQUEST_ADD_SIGNATURE = 202;
    private static final int REQUEST_ADD_AUDIO_BUBBLE = 203;
    private static final int REQUEST_ADD_INITIALS = 204;

    /**
     * Protected so subclasses can use the same permission request code; only this code is handled
     * in onRequestPermissionsResult.
     */
    protected final static int REQUEST_PERMISSIONS = 2;
    protected boolean isForceRead = false;
    protected boolean showGroupIndicator = false;
    protected boolean backToForceReadList = false;

    // UI elements
    protected BinderPager pager;
    private Button bringToFrontButton;
    private View bringToFrontSplitView;
    private Button editButton;
    private View editSplitView;

    // data elements
    protected CorePagerAdapter pagerAdapter;
    /**
     * Kept raw and protected for subclasses; the pages this class reads come from getPages(),
     * which asks the adapter directly rather than reading this field.
     */
    protected List pageList = null;
    /**
     * Created in onCreate, registered on the adapter in onCreateView and unregistered in
     * onDestroyView, so each created view registers it exactly once. It forwards every adapter
     * change to onPagesChanged().
     */
    private DataSetObserver pageSetObserver;

    /**
     * The entity the viewer was opened on. It is a BinderPage or BinderFile built from the
     * parceled value object, or null when the parcel holds neither type.
     */
    protected EntityBase entity;
    protected BinderFolder folder;
    protected BinderObject binder;
    protected BinderTransaction transaction = null;
    protected BinderFlow flow;
    protected BinderTodo todo;

    /**
     * Built in onCreate only when arguments exist, and stored as the pager's tag in onCreateView.
     * onCreate must therefore run first, or the tag is null.
     */
    protected CorePagerVO pagerVO;
    /**
     * File of the most recently selected page. onPageSelected updates it only after
     * showFileNameToast has compared it with the newly selected page, so during that comparison it
     * still holds the previous file.
     */
    private BinderFile currentFile;
    /**
     * Static, so it is shared by every instance of this fragment and its subclasses; only used
     * here to delay the file-name toast.
     */
    private static Handler mainHandler = new Handler();
    /**
     * A single Toast is reused and retargeted with setText, so a fast swipe replaces the message
     * instead of queuing several toasts.
     */
    private Toast toast;
    private boolean rotationLocked;
    private boolean pendingSignature = false;
    private boolean pendingInitials = false;

    /**
     * The play indicator view and its popup are built once, on the first showBubblePlayIndicator
     * call, then shown and dismissed repeatedly without being rebuilt.
     */
    private ImageView playIndicatorView;
    private PopupWindow playIndicatorPopup;
    /**
     * Inflated lazily by showSelectContextMenu and kept for the fragment's lifetime. Button
     * visibilities set by one call therefore persist into the next call unless that call resets
     * them.
     */
    private View contextMenuView;
    private TooltipPopupWindow contextMenuPopup;
    private TooltipPopupWindow bubbleTextPopup;

    private PopupWindow textStylePopup;
    /**
     * Screen position of the text style popup's top-left corner. showTextStyleSelectView sets it
     * initially and the drag listener rewrites it on every move.
     */
    private int textStyleX, textStyleY;

    /**
     * Shows a toast with the file name when the selection enters a new multi-page file. The file
     * counts as multi-page when the selected page's file differs from currentFile and a
     * neighbouring page belongs to the same file. For example, with file E at position 3 and file
     * F at positions 4 and 5, moving from 3 to 4 gives pageFile F, currentFile E and nextFile F,
     * so "F" is shown after 300 ms. A file with a single page has no matching neighbour and gets
     * no toast.
     */
    private void showFileNameToast(int position) {
        if (pagerAdapter == null) {
            return;
        }
        // show toast with filename.
        BinderFile preFile = toFile(pagerAdapter.getPage(position - 1));
        BinderFile nextFile = toFile(pagerAdapter.getPage(position + 1));
        final BinderFile pageFile = toFile(pagerAdapter.getPage(position));
        // Must run before onPageSelected updates currentFile; otherwise pageFile would always
        // equal currentFile and the toast branch could never be reached.
        if (pageFile != null && !pageFile.equals(currentFile)) {
            if ((preFile != null && preFile.equals(pageFile)) || (nextFile != null
                    && nextFile.equals(pageFile))) {
                final String fileName = pageFile.getName();
                if (!TextUtils.isEmpty(fileName)) {
                    // The toast is posted 300 ms late rather than shown at once. It reuses the
                    // shared toast, creating and centring it only on the first use.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (toast == null) {
                                toast = Toast
                                        .makeText(ApplicationDelegate.getContext(), fileName,
                                                Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                            } else {
                                toast.setText(fileName);
                            }
                            toast.show();
                        }
                    }, 300);
                }
            }
        } else if (currentFile != null) {
            // Staying within the same file, for example swiping from page 4 to page 5 of file F,
            // cancels a toast still on screen instead of showing a new one.
            if (currentFile.equals(pageFile)) {
                if (toast != null) {
                    toast.cancel();
                }
            }
        }
    }

    /**
     * Only meaningful once showSelectContextMenu has inflated editButton; both call sites come
     * after that inflation. The label toggles between Check and Uncheck according to the element's
     * current state, so it describes the action a tap will take.
     */
    private void updateEditButtonText() {
        // element type 100 is a sign checkbox
        if (AnnotationDataMgr.getInstance().getCurrentElement() != null && AnnotationDataMgr
                .getInstance().getCurrentElement().getElementType() == 100) {
            SvgSignCheckboxElement element = (SvgSignCheckboxElement) AnnotationDataMgr
                    .getInstance().getCurrentElement();
            if (element.isChecked()) {
                ((TextView) editButton).setText(R.string.Uncheck);
            } else {
                ((TextView) editButton).setText(R.string.Check);
            }
        } else {
            ((TextView) editButton).setText(R.string.Edit);
        }
    }

    private void showFileNotSupported() {
        MXAlertDialog
                .showAlert(getContext(), getString(R.string.file_not_support), null);
    }

    /**
     * Accepts a MIME type only when it starts with "image/" and also exactly matches an entry of
     * the annotation MIME type array, compared case-sensitively. A null type, a non-image type or
     * an image type missing from the array, for example "image/x-unknown", shows the not-supported
     * alert and returns false.
     */
    private boolean isSupportedImageType(String mimeType) {
        boolean supported = false;
        if (mimeType == null || !mimeType.startsWith("image/")) {
            showFileNotSupported();
            return false;
        }

        String[] acceptedMimeTypes = getSupportedImageMimeTypes();
        for (String acceptedType : acceptedMimeTypes) {
            if (TextUtils.equals(acceptedType, mimeType)) {
                supported = true;
                break;
            }
        }
        if (!supported) {
            showFileNotSupported();
        }
        return supported;
    }

    /**
     * Shared by pickImage, which offers these types to the picker, and isSupportedImageType, which
     * re-checks the chosen file. The same list therefore governs both steps.
     */
    private String[] getSupportedImageMimeTypes() {
        return getResources().getStringArray(R.array.supported_image_mime_types_for_annotation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        // Without arguments nothing is restored: pagerVO stays null and initPagerVO is skipped.
        // Only the data-set observer below is set up.
        if (getArguments() != null) {
            pagerVO = new CorePagerVO();
            // get opened entity.
            BinderFile file = null;
            Object obj = null;
            // A saved entity wins over the argument, so after recreation the viewer reopens on the
            // page that was visible when onSaveInstanceState ran, not on the page it was first
            // opened with.
            if (savedInstanceState != null) {
                obj = Parcels.unwrap(savedInstanceState.getParcelable("entity"));
            }
            if (obj == null) {
                obj = Parcels.unwrap(getArguments().getParcelable("entity"));
            }

            // Only the ids are copied into a fresh entity. For a page, the file is then read from
            // that freshly built page, and it feeds the folder fallback below.
            if (obj instanceof BinderPageVO) {
                entity = new BinderPage();
                BinderPageVO pageVO = (BinderPageVO) obj;
                entity.setId(pageVO.getItemId());
                entity.setObjectId(pageVO.getObjectId());
                file = ((BinderPage) entity).getFile();
            } else if (obj instanceof BinderFileVO) {
                entity = new BinderFile();
                BinderFileVO fileVO = (BinderFileVO) obj;
                entity.setId(fileVO.getItemId());
                entity.setObjectId(fileVO.getObjectId());
                file = (BinderFile) entity;
            }

            // get opened folder.
            obj = Parcels.unwrap(getArguments().getParcelable("folder"));
            if (obj instanceof BinderFolderVO) {
                BinderFolderVO folderVO = (BinderFolderVO) obj;
                folder = folderVO.toBinderFolder();
            } else if (file != null) {
                folder = file.getParent();
            }

            BinderTransactionVO transactionVO = Parcels
                    .unwrap(getArguments().getParcelable("transaction"));
            if (transactionVO != null) {
                transaction = transactionVO.toBinderTransaction();
            }
            Log.i(TAG, "onCreate: transaction={}", transaction);

            BinderFlowVO flowVO = Parcels.unwrap(getArguments().getParcelable("flow"));
            if (flowVO != null) {
                flow = flowVO.toBinderFlow();
            }
            Log.i(TAG, "onCreate: flow={}", flow);

            BinderTodoVO todoVO = Parcels.unwrap(getArguments().getParcelable("todo"));
            if (todoVO != null) {
                todo = todoVO.toBinderTodo();
            }
            Log.i(TAG, "onCreate: todo={}", todo);

            // Runs only inside this branch, because initPagerVO reads getArguments() and writes
            // into the pagerVO created above.
            initPagerVO();
        }

        pageSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                onPagesChanged();
            }
        };
    }

    protected void initPagerVO() {
        binder = new BinderObject();
        binder.setObjectId(getArguments().getString("binderId"));

        // set it in CorePagerVO
        pagerVO.setOpenedPage(entity);
        pagerVO.setOpenedFolder(folder);
        pagerVO.setBinder(binder);
        pagerVO.setFlow(flow);
        pagerVO.setTodo(todo);
        pagerVO.setTransaction(transaction);
    }

    @Override
    public void notifyPagerEmpty() {
        // default handling
    }

    /**
     * Lets the pager report a selection through the same path as a user swipe, so the file-name
     * toast and currentFile update run in both cases.
     */
    @Override
    public void notifyPageSelected(int index) {
        onPageSelected(index);
    }

    @Override
    public void onDestroyView() {
        // remove page set observer
        if (pagerAdapter != null) {
            pagerAdapter.unregisterDataSetObserver(pageSetObserver);
        }
        super.onDestroyView();
    }

    /**
     * Saves the entity under the pager's current index as a page or file value object under the
     * "entity" key. onCreate reads that key first. Any other entity type, or a missing pager or
     * adapter, saves nothing, and the argument's entity is used on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save current visible entity
        if (pager != null) {
            int index = pager.getCurrentItem();
            if (pagerAdapter != null) {
                EntityBase entity = pagerAdapter.getPage(index);
                if (entity instanceof BinderPage) {
                    BinderPageVO pageVO = new BinderPageVO();
                    pageVO.copyFrom((BinderPage) entity);
                    outState.putParcelable("entity", Parcels.wrap(pageVO));
                } else if (entity instanceof BinderFile) {
                    BinderFileVO fileVO = new BinderFileVO();
                    fileVO.copyFrom((BinderFile) entity);
                    outState.putParcelable("entity", Parcels.wrap(fileVO));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        // Detaches page views and this fragment's page listener from the pager, so it no longer
        // calls back into a destroyed fragment.
        if (pager != null) {
            pager.removeAllViews();
            pager.removeOnPageChangeListener(this);
        }

        // Each popup is dismissed and cleared only while it is showing. A popup that exists but is
        // already hidden keeps its reference.
        if (contextMenuPopup != null && contextMenuPopup.isShowing()) {
            contextMenuPopup.dismiss();
            contextMenuPopup = null;
        }

        if (textStylePopup != null && textStylePopup.isShowing()) {
            textStylePopup.dismiss();
            textStylePopup = null;
        }

        if (bubbleTextPopup != null && bubbleTextPopup.isShowing()) {
            bubbleTextPopup.dismiss();
            bubbleTextPopup = null;
        }

        if (playIndicatorPopup != null && playIndicatorPopup.isShowing()) {
            playIndicatorPopup.dismiss();
            playIndicatorPopup = null;
        }
    }

    /**
     * Get current existing pages from the pager adapter. It will be an empty list if the adapter doesn't exist.
     */
    public List<EntityBase> getPages() {
        if (pagerAdapter == null) {
            return new ArrayList<EntityBase>();
        } else {
            return pagerAdapter.getPages();
        }
    }

    /**
     * Subclasses return a layout that must contain a BinderPager with id R.id.pager; onCreateView
     * looks it up by that id.
     */
    protected abstract int getLayoutResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        mRootView = inflater.inflate(getLayoutResId(), container, false);

        pager = (BinderPager) mRootView.findViewById(R.id.pager);
        // Listener setup runs before the null check below, so a layout without R.id.pager fails at
        // these calls rather than at the IllegalStateException.
        pager.setOnCorePagerListener(this);
        pager.setOnPageContainerListener(this);

        if (pager != null) {
            pager.addOnPageChangeListener(this);
            // The pager carries pagerVO as its tag, and the adapter is created on the child
            // fragment manager, so page fragments live as children of this fragment.
            pager.setOffscreenPageLimit(0);
            pager.setTag(pagerVO);
            pagerAdapter = new CorePagerAdapter(super.getChildFragmentManager());
            pagerAdapter.setPageControl(this);
            //setPageControl if the PageFragment is already in the childFragmentManager
            if (getChildFragmentManager().getFragments() != null) {
                for (Fragment fragment : getChildFragmentManager().getFragments()) {
                    if (fragment instanceof PageFragment) {
                        ((PageFragment) fragment).setPageControl(this);
                    }
                }
            }
            // The observer is registered before setAdapter, so changes raised while the adapter is
            // attached already reach onPagesChanged.
            pagerAdapter.registerDataSetObserver(pageSetObserver);
            pager.setAdapter(pagerAdapter);
        } else {
            throw new IllegalStateException("No pager component found!");
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns the adapter's primary item cast to PageFragment, which may be null. Callers other
     * than onActivityResult's image branch use the result without a null check.
     */
    public PageFragment getPrimaryFragment() {
        Object obj = pagerAdapter.getPrimaryItem();
        return (PageFragment) obj;
    }

    /**
     * Returns null when there is no adapter. With no pager the index is -1, and the lookup is left
     * to the adapter.
     */
    public EntityBase getCurrentPage() {
        int index = getCurrentItemIndex();
        if (pagerAdapter != null) {
            return pagerAdapter.getPage(index);
        }
        return null;
    }

    /**
     * The four context-menu buttons all act on the primary page fragment's current selection. Any
     * other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBringToFront) {
            getPrimaryFragment().bringSelectedElementToFront();
        } else if (v.getId() == R.id.btnEdit) {
            getPrimaryFragment().editSelectedElement();
        } else if (v.getId() == R.id.btnDelete) {
            getPrimaryFragment().deleteSelectedElement();
        } else if (v.getId() == R.id.btnDone) {
            getPrimaryFragment().doneSelectedElement();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // default implementation
    }

    /**
     * Order matters here: the toast check compares against the previous file before currentFile
     * moves to the newly selected one.
     */
    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected(), position={}", position);
        // show toast tips when page changed and the filename is changed.
        showFileNameToast(position);

        if (pagerAdapter != null) {
            currentFile = toFile(pagerAdapter.getPage(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // default implementation
    }

    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        // to be override in sub fragment
    }

    @Override
    public void onLongTapConfirmed(MotionEvent e) {
        // to be override in sub fragment
    }

    @Override
    public void onPlayVideo(String filePath, String name) {
        // to be override in sub fragment
    }

    @Override
    public void onPlayAudio(String filePath) {
        // to be override in sub fragment
    }

    protected void onPagesChanged() {
        // might be override in sub fragment
    }

    /**
     * Returns -1 when no view has been created yet, so callers must not use the result as an index
     * without checking it.
     */
    protected int getCurrentItemIndex() {
        if (pager != null) {
            return pager.getCurrentItem();
        }
        return -1;
    }

    protected void setCurrentItem(int pagePosition) {
        if (pager != null) {
            // Jumps without smooth scrolling; the page change listener still fires onPageSelected.
            pager.setCurrentItem(pagePosition, false);
        }
    }

    /**
     * Returns false when no binder was set, which happens when onCreate had no arguments.
     * Otherwise only access types 200 and 300 count as edit access.
     */
    protected boolean hasEditAccess() {
        if (binder == null) {
            return false;
        }
        return binder.getAccessType() == 200
                || binder.getAccessType() == 300;
    }

    /**
     * Return the {@link BinderFile} of the passed-in page.
     *
     * @param page - {@link EntityBase}
     * @return {@link BinderFile} that belongs to the page
     */
    protected BinderFile toFile(EntityBase page) {
        BinderFile file = null;
        if (page instanceof BinderPage) {
            file = ((BinderPage) page).getFile();
        } else if (page instanceof BinderFile) {
            file = (BinderFile) page;
        }
        return file;
    }

    /**
     * Collapses the page list to one entry per file. After adding a file it skips that file's
     * remaining pageCount - 1 entries. For example, with pages [A1, A2, A3, B1] and A's page count
     * 3, i = 0 adds A, jumps to 2, the loop moves to 3 and adds B. A page count of 0 skips
     * nothing.
     */
    protected List getFiles() {
        List<BinderFile> files = new ArrayList<BinderFile>();
        List pages = getPages();
        for (int i = 0; i < pages.size(); i++) {
            EntityBase page = (EntityBase) pages.get(i);
            BinderFile file = toFile(page);
            if (file != null) {
                files.add(file);
                i += (file.getPageCount() > 0 ? file.getPageCount() - 1 : 0);
            }
        }

        return files;
    }

    protected int getPagePosition(EntityBase item) {
        if (pagerAdapter != null) {
            return pagerAdapter.getPagePosition(item);
        }
        return -1;
    }

    protected boolean isRotationLocked() {
        return rotationLocked;
    }

    /**
     * Stores the flag and applies the same lock state to the hosting activity through
     * AndroidUtils.
     */
    protected void setRotationLocked(boolean rotationLocked) {
        this.rotationLocked = rotationLocked;
        if (rotationLocked) {
            AndroidUtils.lockScreenRotation(true, getActivity());
        } else {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
    }

    /**
     * While the popup is showing, a further call returns early and leaves the buttons unchanged.
     * The anchor rectangle is fixed when the popup is first created and is only replaced after
     * hideSelectContextMenu clears it.
     */
    @Override
    public void showSelectContextMenu(final RectF rectF, final ShapeDrawStyle shapeDrawStyle,
                                      boolean isMultipleSelect) {
        if (contextMenuView == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            contextMenuView = inflater
                    .inflate(R.layout.popup_annotation_select_context_control, null);
            contextMenuView.findViewById(R.id.btnDelete).setOnClickListener(this);
            contextMenuView.findViewById(R.id.btnDone).setOnClickListener(this);
            bringToFrontSplitView = contextMenuView.findViewById(R.id.btnBringToFrontSplit);
            editSplitView = contextMenuView.findViewById(R.id.btnEditSplit);
            bringToFrontButton = (Button) contextMenuView.findViewById(R.id.btnBringToFront);
            editButton = (Button) contextMenuView.findViewById(R.id.btnEdit);
            bringToFrontButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
        }

        if (contextMenuPopup != null && contextMenuPopup.isShowing()) {
            return;
        }

        Log.d(TAG,
                "showSelectContextMenu called with: rectF = {}, shapeDrawStyle = {}, isMultipleSelect = {}",
                rectF, shapeDrawStyle, isMultipleSelect);
        // Signature, text and audio bubble selections get both bring-to-front and edit. The sign
        // style depends on the sign stage, and every other style hides edit.
        if (shapeDrawStyle == ShapeDrawStyle.Signature || shapeDrawStyle == ShapeDrawStyle.Text || (shapeDrawStyle == ShapeDrawStyle.AudioBubble)) {
            bringToFrontButton.setVisibility(View.VISIBLE);
            bringToFrontSplitView.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            editSplitView.setVisibility(View.VISIBLE);
        } else if (shapeDrawStyle == ShapeDrawStyle.Sign) {
            bringToFrontButton.setVisibility(View.GONE);
            bringToFrontSplitView.setVisibility(View.GONE);
            contextMenuView.findViewById(R.id.btnDone).setVisibility(View.VISIBLE);
            if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_ASSIGN) {
                contextMenuView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                contextMenuView.findViewById(R.id.btnDeleteSplit).setVisibility(View.VISIBLE);
                editButton.setVisibility(View.GONE);
                editSplitView.setVisibility(View.GONE);
            } else if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_SIGN_PAGE) {
                contextMenuView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                contextMenuView.findViewById(R.id.btnDeleteSplit).setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                editSplitView.setVisibility(View.VISIBLE);
                updateEditButtonText();
            } else if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_SIGN) {
                contextMenuView.findViewById(R.id.btnDelete).setVisibility(View.GONE);
                contextMenuView.findViewById(R.id.btnDeleteSplit).setVisibility(View.GONE);
                editSplitView.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                updateEditButtonText();
            }
        } else {
            // With a multiple selection there is no single element to raise, so bring-to-front and
            // its divider are hidden.
            bringToFrontButton.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            bringToFrontSplitView.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            editButton.setVisibility(View.GONE);
            editSplitView.setVisibility(View.GONE);
        }
        if (contextMenuPopup == null) {
            // The tooltip is anchored to the rectangle moved into screen space by adjustRectF.
            // This needs a primary page fragment, or adjustRectF will fail.
            contextMenuPopup = new TooltipPopupWindow(contextMenuView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).
                    setWindowPosition(4).setRectF(adjustRectF(rectF))
                    .setBackgroundColor(Color.BLACK);
        }
        contextMenuPopup.show(getActivity().getWindow().getDecorView());
    }

    @Override
    public void hideSelectContextMenu() {
        // Clearing the reference lets the next showSelectContextMenu build a new popup at the new
        // selection's rectangle.
        if (contextMenuPopup != null && contextMenuPopup.isShowing()) {
            Log.d(TAG, "hideSelectContextMenu()");
            contextMenuPopup.dismiss();
            contextMenuPopup = null;
        }
    }

    @Override
    public void setUndoEnabled(boolean value) {
        // TODO: default implementation
    }

    @Override
    public void setRedoEnabled(boolean value) {
        // TODO: default implementation
    }

    @Override
    public void pickImage() {
        // When the check returns true, storage permission is requested instead of opening the
        // picker. onRequestPermissionsResult calls pickImage again once the first requested
        // permission is granted.
        if (AndroidUtils.checkSelfPermission(getActivity(), AndroidUtils.getReadStoragePermissions())) {
            Log.i(TAG, "Request <READ_EXTERNAL_STORAGE> permission");
            super.requestPermissions(
                    AndroidUtils.getReadStoragePermissions(),
                    REQUEST_PERMISSIONS);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            if (!Flaggr.getInstance().isEnabled(R.bool.enable_check_unsupported_file)) {
                intent.setType("image/*");
            } else {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, getSupportedImageMimeTypes());
            }
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle) {
        // to be override in sub fragment
    }

    @Override
    public void showStrokeSettingButton(final Integer color, final float strokeWidth) {
        // to be override in sub fragment
    }

    @Override
    public void editSignature() {
        if (getSignaturePath() == null) {
            pendingSignature = true;
        }
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_ADD_SIGNATURE,
                Navigator.getActivity(Navigator.STACK_ACTIVITY), SignatureEditFragment.class.getName(),
                null);
    }

    @Override
    public String getSignaturePath() {
        return null;
    }

    @Override
    public String getInitialsPath() {
        return null;
    }

    /**
     * Opens the same signature editor as editSignature, marked with KEY_IS_INITIAL_EDIT and using
     * its own request code. onActivityResult handles both results the same way.
     */
    public void editInitials() {
        if (getInitialsPath() == null) {
            pendingInitials = true;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_IS_INITIAL_EDIT", true);
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_ADD_INITIALS,
                Navigator.getActivity(Navigator.STACK_ACTIVITY), SignatureEditFragment.class.getName(),
                bundle);
    }

    /**
     * The bubble data is passed to the editor as a parcelable under "BubbleTagData", and the
     * editor's class name is also passed as its tag. The result is read back from the same key.
     */
    @Override
    public void createAudioBubble(BubbleTagData bubbleTagData) {
        Log.d(TAG, "createAudioBubble() called with: bubbleTagData = [" + bubbleTagData + "]");
        Bundle bundle = new Bundle();
        bundle.putParcelable("BubbleTagData", bubbleTagData);
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_ADD_AUDIO_BUBBLE,
                Navigator.getActivity(Navigator.STACK_ACTIVITY), BubbleTagFragment.class.getName(), bundle,
                BubbleTagFragment.class.getName());
    }

    @Override
    public void editAudioBubble(BubbleTagData bubbleTagData) {
        Log.d(TAG, "editAudioBubble() called with: bubbleTagData = [" + bubbleTagData + "]");
        Bundle bundle = new Bundle();
        bundle.putParcelable("BubbleTagData", bubbleTagData);
        Class<?> clazz;
        // mIsBubble selects between the two editors. Both share REQUEST_ADD_AUDIO_BUBBLE, so both
        // results go to onAudioBubbleSaved.
        if (bubbleTagData.mIsBubble) {
            clazz = BubbleEditFragment.class;
        } else {
            clazz = BubbleTagEditFragment.class;
        }
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_ADD_AUDIO_BUBBLE,
                Navigator.getActivity(Navigator.STACK_ACTIVITY), clazz.getName(), bundle,
                clazz.getName());
    }

    @Override
    public void showBubblePlayIndicator(boolean isShow, RectF rectF) {
        Log.d(TAG,
                "showBubblePlayIndicator() called with: isShow = [" + isShow + "], rectF = [" + rectF
                        + "]");
        // Returns when the fragment is detached, because getResources and getActivity below need
        // an attached fragment.
        if (!isAdded()) {
            return;
        }
        final int size = (int) getResources().getDimension(R.dimen.audio_play_indicator_size);

        if (playIndicatorPopup == null) {
            playIndicatorView = new ImageView(getContext());
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(size, size);
            playIndicatorView.setLayoutParams(viewParams);
            playIndicatorView.getLayoutParams().height = size;
            playIndicatorView.getLayoutParams().width = size;
            playIndicatorView.setImageResource(R.drawable.audio_play_indicator);
            playIndicatorView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            playIndicatorPopup = new PopupWindow(playIndicatorView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The cast requires R.drawable.audio_play_indicator to load as an AnimationDrawable; any
        // other drawable type throws here.
        AnimationDrawable frameAnimation = (AnimationDrawable) playIndicatorView.getDrawable();
        if (isShow) {
            // Centres the square indicator on the bubble. For example, with size 48 the offset is
            // 24, so an adjusted centre of (100, 300) places the popup's top-left at (76, 276).
            final int offset = size / 2;
            RectF displayFrame = adjustRectF(rectF);
            playIndicatorPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT,
                    (int) displayFrame.centerX() - offset, (int) displayFrame.centerY() - offset);

            frameAnimation.start();
        } else {
            // Hiding stops the animation before dismissing; the popup and its view are kept for
            // the next show.
            frameAnimation.stop();
            playIndicatorPopup.dismiss();
        }
    }

    @Override
    public void showBubbleText(String text, float x, float y, Integer fontColor, float lineWidth, Integer outlineColor,
                               float outlineWidth, Typeface typeface) {
        Log.d(TAG, "showBubbleText() called with: text = [" + text + "], x = [" + x + "], y = [" + y
                + "], fontColor = [" + fontColor + "], fontSize = [" + lineWidth
                + "], strokeColor = [" + outlineColor + "], strokeWidth = [" + outlineWidth
                + "], typeface = [" + typeface + "]");

        // A new text popup is built on every call and replaces the field. A popup still open from
        // an earlier call is not dismissed here.
        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        OutlinedTextView outlinedTextView = new OutlinedTextView(getActivity(), fontColor, lineWidth, outlineColor, outlineWidth, typeface);
        outlinedTextView.setText(text);
        linearLayout.addView(outlinedTextView, layoutParams);

        bubbleTextPopup = new TooltipPopupWindow(linearLayout,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).
                setWindowPosition(4).setRectF(new RectF(x, y, x, y))
                .setBackgroundColorResource(R.color.white).setOutsideTouchableChain(true);
        bubbleTextPopup.show(getActivity().getWindow().getDecorView());
        // The pager stays dimmed while the text is shown; the dismiss listener below removes the
        // dim when the popup closes.
        pager.dimBackground(true);

        bubbleTextPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pager.dimBackground(false);
            }
        });
    }

    /**
     * Builds a new draggable style panel for the text being edited and places it centred above the
     * touch point. Each style change writes into the shared textTagData and pushes the whole
     * object to the primary page fragment.
     */
    @Override
    public void showTextStyleSelectView(final TextTagData textTagData, float x, float y) {
        Log.d(TAG, "showTextStyleSelectView() called with: textTagData = [" + textTagData + "], x = [" + x + "], y = [" + y + "]");
        final TextStyleSelectView textStyleSelectView = new TextStyleSelectView(getActivity());
        textStyleSelectView.initView();
        // drag the popup around with the touch
        textStyleSelectView.setOnTouchListener(new View.OnTouchListener() {
            private float offsetX, offsetY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // On touch-down it records the offset from the finger to the popup origin,
                        // so on move the popup keeps that offset instead of jumping its corner
                        // under the finger. For example, an origin of (300, 680) touched at (350,
                        // 700) gives an offset of (-50, -20), and moving to (400, 760) puts the
                        // origin at (350, 740).
                        offsetX = textStyleX - event.getRawX();
                        offsetY = textStyleY - event.getRawY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        textStyleX = (int) (event.getRawX() + offsetX);
                        textStyleY = (int) (event.getRawY() + offsetY);
                        textStylePopup.update(textStyleX, textStyleY, -2, -2);
                        break;
                    }
                    default:
                        break;
                }
                // Every touch is consumed, so the panel's own drag handling receives the whole
                // gesture.
                return true;
            }
        });
        textStyleSelectView.setTextTagData(textTagData);

        // The view is measured before it is shown so that its measured width and height are
        // available for the placement below.
        textStyleSelectView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        textStyleSelectView.setListener(new TextStyleSelectView.TextStyleListener() {

            @Override
            public void onFont(String fontName) {
                textTagData.mFontName = fontName;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onFontBold(boolean isFontBold) {
                textTagData.mIsFontBold = isFontBold;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onFontItalic(boolean isFontItalic) {
                textTagData.mIsFontItalic = isFontItalic;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onFontColor(int fontColor) {
                textTagData.mFontColor = fontColor;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onOutlineColor(int outlineColor) {
                textTagData.mOutlineColor = outlineColor;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onAlign(String align) {
                textTagData.mAlign = align;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onTextEditDone() {
                getPrimaryFragment().doneEditText();
            }

            @Override
            public void onFontSizeSmaller() {
                // The font size changes by one per tap. No bound is applied here; limits, if any,
                // belong to the page fragment receiving the data.
                textTagData.mFontSize--;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onFontSizeBigger() {
                textTagData.mFontSize++;
                getPrimaryFragment().setTextTagData(textTagData);
            }
        });

        // Centres the panel horizontally on the touch point and places it directly above. For
        // example, at x = 500, y = 800 with a measured size of 400 by 120, the origin is (300,
        // 680).
        textStyleX = (int) x - (textStyleSelectView.getMeasuredWidth() / 2);
        textStyleY = (int) y - textStyleSelectView.getMeasuredHeight();

        // The popup spans the full width while its origin comes from textStyleX. Outside touches
        // do not dismiss it; hideTextStyleSelectView closes it.
        textStylePopup = new PopupWindow(
                textStyleSelectView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );

        textStylePopup.setOutsideTouchable(false);
        textStylePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, textStyleX, textStyleY);
    }

    @Override
    public void hideTextStyleSelectView() {
        Log.d(TAG, "hideTextStyleSelectView() called with: ");
        // Unlike the other popups, this one is dismissed whether or not it is showing, and the
        // reference is always cleared.
        if (textStylePopup != null) {
            textStylePopup.dismiss();
            textStylePopup = null;
        }
    }

    @Override
    public void onLaserPointerMoved(String pointerId, long x, long y) {
        // to be override in sub fragment
    }

    @Override
    public void onLaserPointerCleared(String pointerId) {
        // to be override in sub fragment
    }

    /**
     * Routes each result by request code to the primary page fragment. Cancelled results, meaning
     * any code other than RESULT_OK, are ignored for every request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean canProcess = true;
        if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                if (Flaggr.getInstance().isEnabled(R.bool.enable_check_unsupported_file)) {
                    // A result without a data URI skips the type check and goes straight to path
                    // resolution.
                    Uri uri = data.getData();
                    if (uri != null) {
                        String mimeType = getContext().getContentResolver().getType(uri);
                        if (!isSupportedImageType(mimeType)) {
                            Log.e(TAG, "The image file is not supported.");
                            canProcess = false;
                        }
                    }
                }

                if (canProcess) {
                    String imgPath = AndroidUtils.getPathForAnnotationImage(getContext(), data);
                    if (imgPath != null) {
                        if (getPrimaryFragment() != null) {
                            getPrimaryFragment().addImage(imgPath);
                        } else {
                            Log.i(TAG, "getPrimaryFragment() is null.");
                        }
                    } else {
                        Log.e(TAG, "The image path is null when add image annotation.");
                    }
                }
            }
        } else if (requestCode == REQUEST_ADD_SIGNATURE || requestCode == REQUEST_ADD_INITIALS) {
            if (resultCode == Activity.RESULT_OK) {
                // The editor returns the saved image path under "KEY_SIGN_FILE_PATH". Signatures
                // and initials both reach onSignatureSaved, and the same method receives both
                // kinds of image.
                String signatureFilePath = data.getStringExtra("KEY_SIGN_FILE_PATH");
                getPrimaryFragment().onSignatureSaved(signatureFilePath);
            }
        } else if (requestCode == REQUEST_ADD_AUDIO_BUBBLE) {
            if (resultCode == Activity.RESULT_OK) {
                BubbleTagData bubbleTagData = data.getParcelableExtra("BubbleTagData");
                getPrimaryFragment().onAudioBubbleSaved(bubbleTagData);
            }
        }
    }

    /**
     * Converts a rectangle from page coordinates to screen coordinates by adding only the primary
     * fragment's vertical screen offset; x is left unchanged. For example, a top of 100 with the
     * fragment at screen y 240 becomes 340. A copy is returned, so the caller's rectangle is not
     * modified.
     */
    public RectF adjustRectF(RectF rectF) {
        RectF newRectF = new RectF(rectF);
        int[] location = new int[2];
        PageFragment fragment = getPrimaryFragment();
        fragment.getLocationOnScreen(location);
        newRectF.top += location[1];
        newRectF.bottom += location[1];
        return newRectF;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. When it is denied, nothing further happens and
        // the picker is not opened.
        if (requestCode == REQUEST_PERMISSIONS) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        }
    }

    @Override
    public void showNetworkError() {
        // The listener's cancel callback is empty, so closing the alert has no further effect.
        MXAlertDialog.showAlert(getContext(), getContext().getString(R.string.No_network_connection_Please_try_again), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {

            }
        });
    }

    @Override
    public void showGenericError() {

    }

    @Override
    public String formatDate(Date date) {
        // Formats with the device's locale short date pattern from the current context, so the
        // fragment must be attached.
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
        return dateFormat.format(date);
    }

    public EntityBase getOpenedPage() {
        return entity;
    }

    @Override
    public boolean isMeetInProgress() {
        // True only when a meeting is in progress and the current user's roster entry is in the
        // voice channel.
        return LiveMeetManager.getInst().isMeetInProgress() && LiveMeetManager.getInst().getMyRoster()
                .isInVoipChannel();
    }

    public void notifyPageSetInvalid() {
        if (pager != null) {
            pager.notifyDataSetInvalid();
        }
    }

    public boolean isAttachmentViewMode() {
        return pagerVO != null && pagerVO.getTodo() != null;
    }
}
