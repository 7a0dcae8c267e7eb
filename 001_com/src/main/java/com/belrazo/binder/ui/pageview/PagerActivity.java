/*
 * Builds the Intents that open a binder's page viewer and, once that screen is running, acts on
 * the one-shot flags those Intents carry. Each static builder stores the binder id under
 * "binderId" and adds mode flags. Most builders also store a Parcels-wrapped file or page VO that
 * carries only the object id and item id. onCreate passes the whole extras bundle to a new
 * PagerFragmentImpl as its arguments. onResume and onNewIntent then call handleIntentExtras, which
 * reads each flag, drives the fragment, and removes the flag so it is not acted on again. The back
 * key is checked against fragment state first.
 */
package com.belrazo.binder.ui.pageview;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Hosts one page-view fragment and turns launch extras into fragment calls; most fragment calls
 * cast the field to PagerFragmentImpl.
 */
public class PagerActivity extends MXActivity {
    private static final String TAG = "PagerActivity";
    /**
     * Extra keys used only by getSignAtPageStartIntent, in place of "entity", and read only by the
     * sign branches of handleIntentExtras.
     */
    public static final String ARG_ENTITY_FILE = "entity_file";
    public static final String ARG_ENTITY_PAGE = "entity_page";

    /**
     * Set in onCreate, either newly made or found again after recreation; several callers check it
     * for null before casting.
     */
    private AbstractPageViewFragment fragment;

    public static Intent getStartIntent(Context c, BinderObject binder, EntityBase entity) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }
        Intent intent = new Intent(c, Navigator.getActivity(Navigator.PAGER_ACTIVITY));
        intent.putExtra("binderId", binder.getObjectId());
        if (entity != null) {
            if (entity instanceof BinderFile) {
                BinderFileVO fileVO = new BinderFileVO();
                fileVO.setObjectId(entity.getObjectId());
                fileVO.setItemId(entity.getId());
                intent.putExtra("entity", Parcels.wrap(fileVO));
            } else if (entity instanceof BinderPage) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setObjectId(entity.getObjectId());
                pageVO.setItemId(entity.getId());
                intent.putExtra("entity", Parcels.wrap(pageVO));
            }
        }
        // An Application context is not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK
        // to start an activity from it; every builder here repeats this check.
        if (c instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Same as the full overload with no step id, openApproval false and no extra args.
     */
    public static Intent getStartIntent(Context c, BinderObject binder, BinderTransaction flow, EntityBase page) {
        return getStartIntent(c, binder, flow, page, null, false, null);
    }

    /**
     * Logs and returns null if binder, flow or page is missing, so callers must null-check the
     * result. The transaction is copied into a BinderTransactionVO and stored under "transaction".
     */
    public static Intent getStartIntent(Context c, BinderObject binder, BinderTransaction flow, EntityBase page, String stepId, boolean openApproval, Bundle args) {
        if (binder == null) {
            Log.w(TAG, "getStartIntent: no binder object!");
            return null;
        }
        if (flow == null) {
            Log.w(TAG, "getStartIntent: no flow object!");
            return null;
        }
        if (page == null) {
            Log.w(TAG, "getStartIntent: no opened attachment!");
            return null;
        }
        Intent intent = new Intent(c, Navigator.getActivity(Navigator.PAGER_ACTIVITY));
        intent.putExtra("binderId", binder.getObjectId());

        if (page instanceof BinderFile) {
            BinderFileVO fileVO = new BinderFileVO();
            fileVO.setObjectId(page.getObjectId());
            fileVO.setItemId(page.getId());
            intent.putExtra("entity", Parcels.wrap(fileVO));
        } else if (page instanceof BinderPage) {
            BinderPageVO pageVO = new BinderPageVO();
            pageVO.setObjectId(page.getObjectId());
            pageVO.setItemId(page.getId());
            intent.putExtra("entity", Parcels.wrap(pageVO));
        }
        BinderTransactionVO transactionVO = new BinderTransactionVO();
        transactionVO.copyFrom(flow);
        intent.putExtra("transaction", Parcels.wrap(transactionVO));
        // A null or empty step id leaves "step_id" absent rather than storing an empty value.
        if (!TextUtils.isEmpty(stepId)) {
            intent.putExtra("step_id", stepId);
        }
        // args are merged only when openApproval is true; with openApproval false, any bundle
        // passed in is dropped.
        if (openApproval) {
            intent.putExtra("force_read", openApproval);
            if (args != null) {
                // putExtras runs after the other extras, so a same-named key in args replaces the
                // value already set.
                intent.putExtras(args);
            }
        }
        if (c instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Stores the flow under "flow". onNewIntent treats that key specially: this instance passes
     * the Intent to startActivity and finishes instead of handling extras in place.
     */
    public static Intent getStartIntent(Context c, BinderObject binder, BinderFlow flow, EntityBase page) {
        if (binder == null) {
            Log.w(TAG, "getStartIntent: no binder object!");
            return null;
        }
        if (flow == null) {
            Log.w(TAG, "getStartIntent: no flow object!");
            return null;
        }
        if (page == null) {
            Log.w(TAG, "getStartIntent: no opened attachment!");
            return null;
        }
        Intent intent = new Intent(c, Navigator.getActivity(Navigator.PAGER_ACTIVITY));
        intent.putExtra("binderId", binder.getObjectId());

        if (page instanceof BinderFile) {
            BinderFileVO fileVO = new BinderFileVO();
            fileVO.setObjectId(page.getObjectId());
            fileVO.setItemId(page.getId());
            intent.putExtra("entity", Parcels.wrap(fileVO));
        } else if (page instanceof BinderPage) {
            BinderPageVO pageVO = new BinderPageVO();
            pageVO.setObjectId(page.getObjectId());
            pageVO.setItemId(page.getId());
            intent.putExtra("entity", Parcels.wrap(pageVO));
        }
        BinderFlowVO flowVO = new BinderFlowVO();
        flowVO.copyFrom(flow);
        intent.putExtra("flow", Parcels.wrap(flowVO));
        if (c instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent getStartIntent(Context c, BinderObject binder, BinderTodo todo, EntityBase page) {
        if (binder == null) {
            Log.w(TAG, "getStartIntent: no binder object!");
            return null;
        }
        if (todo == null) {
            Log.w(TAG, "getStartIntent: no todo object!");
            return null;
        }
        if (page == null) {
            Log.w(TAG, "getStartIntent: no opened attachment!");
            return null;
        }
        Intent intent = new Intent(c, Navigator.getActivity(Navigator.PAGER_ACTIVITY));
        intent.putExtra("binderId", binder.getObjectId());

        if (page instanceof BinderFile) {
            BinderFileVO fileVO = new BinderFileVO();
            fileVO.setObjectId(page.getObjectId());
            fileVO.setItemId(page.getId());
            intent.putExtra("entity", Parcels.wrap(fileVO));
        } else if (page instanceof BinderPage) {
            BinderPageVO pageVO = new BinderPageVO();
            pageVO.setObjectId(page.getObjectId());
            pageVO.setItemId(page.getId());
            intent.putExtra("entity", Parcels.wrap(pageVO));
        }
        BinderTodoVO todoVO = new BinderTodoVO();
        todoVO.copyFrom(todo);
        intent.putExtra("todo", Parcels.wrap(todoVO));
        if (c instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * The folder is copied only when non-null. A null item fails both instanceof tests, so no
     * "entity" is added. args go in last, so they can even override "autoEnableComment".
     */
    public static Intent getCommentAtPageStartIntent(Context c, BinderObject binder, BinderFolder folder, EntityBase item, Bundle args) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }
        Intent intent = new Intent(c, Navigator.getActivity(Navigator.PAGER_ACTIVITY));
        intent.putExtra("binderId", binder.getObjectId());
        if (folder != null) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.copyFrom(folder);
            intent.putExtra("folder", Parcels.wrap(folderVO));
        }
        if (item instanceof BinderFile) {
            BinderFileVO fileVO = new BinderFileVO();
            fileVO.setObjectId(item.getObjectId());
            fileVO.setItemId(item.getId());
            intent.putExtra("entity", Parcels.wrap(fileVO));
        } else if (item instanceof BinderPage) {
            BinderPageVO pageVO = new BinderPageVO();
            pageVO.setObjectId(item.getObjectId());
            pageVO.setItemId(item.getId());
            intent.putExtra("entity", Parcels.wrap(pageVO));
        }
        intent.putExtra("autoEnableComment", true);

        if (c instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (args != null) {
            intent.putExtras(args);
        }
        return intent;
    }

    /**
     * "autoEnableAnno" is read by handleIntentExtras to open the annotation tray.
     * "caller_annotation_sdk" is always written, true or false.
     */
    public static Intent getAnnotationAtPageStartIntent(Context c, BinderObject binder, EntityBase page, boolean callFromAnnotationSDK) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }
        Intent intent = new Intent(c, Navigator.getActivity(Navigator.PAGER_ACTIVITY));
        intent.putExtra("binderId", binder.getObjectId());
        if (page != null) {
            if (page instanceof BinderFile) {
                BinderFileVO fileVO = new BinderFileVO();
                fileVO.setObjectId(page.getObjectId());
                fileVO.setItemId(page.getId());
                intent.putExtra("entity", Parcels.wrap(fileVO));
            } else if (page instanceof BinderPage) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setObjectId(page.getObjectId());
                pageVO.setItemId(page.getId());
                intent.putExtra("entity", Parcels.wrap(pageVO));
            }
        }
        intent.putExtra("autoEnableAnno", true);

        intent.putExtra("caller_annotation_sdk", callFromAnnotationSDK);

        // Only SDK-originated launches suppress the transition animation.
        if (callFromAnnotationSDK) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        if (c instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Writes the file or page under ARG_ENTITY_FILE or ARG_ENTITY_PAGE, so its receivers in
     * handleIntentExtras must look there and not at "entity". Bundle args are merged last.
     */
    public static Intent getSignAtPageStartIntent(Context c, BinderObject binder, EntityBase page, SignMode mode, boolean callFromAnnotationSDK, boolean withhold, Bundle args) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }

        Intent intent = new Intent(c, Navigator.getActivity(Navigator.PAGER_ACTIVITY));
        intent.putExtra("binderId", binder.getObjectId());
        if (page != null) {
            if (page instanceof BinderFile) {
                BinderFileVO fileVO = new BinderFileVO();
                fileVO.setObjectId(page.getObjectId());
                fileVO.setItemId(page.getId());
                intent.putExtra(ARG_ENTITY_FILE, Parcels.wrap(fileVO));
            } else if (page instanceof BinderPage) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setObjectId(page.getObjectId());
                pageVO.setItemId(page.getId());
                intent.putExtra(ARG_ENTITY_PAGE, Parcels.wrap(pageVO));
            }
        }

        // Each mode sets one boolean flag; a null mode sets none, so the viewer opens with no sign
        // action.
        if (mode == SignMode.PREPARING) {
            intent.putExtra("continue_prep_sign", true);
        } else if (mode == SignMode.SIGN) {
            intent.putExtra("my_turn_to_sign", true);
        } else if (mode == SignMode.VIEW) {
            intent.putExtra("view_sign_file", true);
        }

        intent.putExtra("caller_annotation_sdk", callFromAnnotationSDK);

        if (callFromAnnotationSDK) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        // The withhold argument is stored under the comment-enabling key, not under a key of its
        // own.
        intent.putExtra("autoEnableComment", withhold);

        if (c instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (args != null) {
            intent.putExtras(args);
        }
        return intent;
    }

    /**
     * Always sets "autoEditWebDoc". handleIntentExtras turns the entity into a page and starts web
     * editing on it.
     */
    public static Intent getEditAtPageStartIntent(Context c, BinderObject binder, EntityBase page, boolean autoEnableEdit) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }
        Intent intent = new Intent(c, Navigator.getActivity(Navigator.PAGER_ACTIVITY));
        intent.putExtra("binderId", binder.getObjectId());
        if (page != null) {
            if (page instanceof BinderFile) {
                BinderFileVO fileVO = new BinderFileVO();
                fileVO.setObjectId(page.getObjectId());
                fileVO.setItemId(page.getId());
                intent.putExtra("entity", Parcels.wrap(fileVO));
            } else if (page instanceof BinderPage) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setObjectId(page.getObjectId());
                pageVO.setItemId(page.getId());
                intent.putExtra("entity", Parcels.wrap(pageVO));
            }
        }
        intent.putExtra("autoEditWebDoc", true);

        if (c instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * "startRecording" is not read in this class; the fragment receives it through the arguments
     * bundle built in onCreate.
     */
    public static Intent getAutoRecordingAtPageStartIntent(Context c, BinderObject binder, EntityBase page) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }
        Intent intent = new Intent(c, Navigator.getActivity(Navigator.PAGER_ACTIVITY));
        intent.putExtra("binderId", binder.getObjectId());
        if (page != null) {
            if (page instanceof BinderFile) {
                BinderFileVO fileVO = new BinderFileVO();
                fileVO.setObjectId(page.getObjectId());
                fileVO.setItemId(page.getId());
                intent.putExtra("entity", Parcels.wrap(fileVO));
            } else if (page instanceof BinderPage) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setObjectId(page.getObjectId());
                pageVO.setItemId(page.getId());
                intent.putExtra("entity", Parcels.wrap(pageVO));
            }
        }
        intent.putExtra("startRecording", true);

        if (c instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Takes the id from getBinderId rather than getObjectId, and adds no entity, only the clip
     * flag and an optional folder.
     */
    public static Intent getBinderClipStartIntent(Context c, UserBinder binder, BinderFolder folder) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }
        Intent intent = new Intent(c, Navigator.getActivity(Navigator.PAGER_ACTIVITY));
        intent.putExtra("binderId", binder.getBinderId());
        intent.putExtra("binder-clip", true);
        if (folder != null) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.copyFrom(folder);
            intent.putExtra("folder", Parcels.wrap(folderVO));
        }

        if (c instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Runs on every onResume and every onNewIntent, so each handled flag is removed from the held
     * Intent; otherwise returning to the screen would repeat the action. Branches run in a fixed
     * order: refresh, annotation tray, my sign, continue prep sign, view sign file, web edit.
     */
    private void handleIntentExtras() {
        Intent intent = super.getIntent();
        if (intent != null) {
            // Builds a bare BinderPage from the VO ids alone. For a file VO the target is the
            // file's first page, so a file entry jumps to its first page.
            if (intent.hasExtra("@pageview_refresh@")) {
                boolean autoRefreshItem = intent.getBooleanExtra("@pageview_refresh@", false);
                if (autoRefreshItem) {
                    Object target = Parcels.unwrap(intent.getParcelableExtra("entity"));
                    BinderPage binderPageObj = null;
                    if (target instanceof BinderPageVO) {
                        BinderPageVO binderPageVO = (BinderPageVO) target;
                        binderPageObj = new BinderPage();
                        binderPageObj.setId(binderPageVO.getItemId());
                        binderPageObj.setObjectId(binderPageVO.getObjectId());
                    } else if (target instanceof BinderFileVO) {
                        BinderFileVO binderFileVO = (BinderFileVO) target;
                        BinderFile binderFileObj = new BinderFile();
                        binderFileObj.setId(binderFileVO.getItemId());
                        binderFileObj.setObjectId(binderFileVO.getObjectId());
                        binderPageObj = binderFileObj.getFirstPage();
                    }

                    if (binderPageObj != null) {
                        ((PagerFragmentImpl) fragment).jumpToPage(binderPageObj);
                    }
                    // Removal happens only inside the true branch; an extra stored as false stays
                    // on the Intent but does nothing on later passes.
                    intent.removeExtra("@pageview_refresh@");
                }
            }

            if (intent.hasExtra("autoEnableAnno")) {
                boolean autoRefreshItem = intent.getBooleanExtra("autoEnableAnno", false);
                // The flag is removed before acting, so it is consumed even when the fragment is
                // still null.
                intent.removeExtra("autoEnableAnno");
                if (autoRefreshItem && fragment != null) {
                    ((PagerFragmentImpl) fragment).switchToAnnotationTray(true);
                }
            }

            if (intent.hasExtra("my_turn_to_sign")) {
                boolean autoStartMySign = intent.getBooleanExtra("my_turn_to_sign", false);
                intent.removeExtra("my_turn_to_sign");
                if (autoStartMySign) {
                    if (fragment != null) {
                        // The file key is checked first. If both keys were present, only the file
                        // would be signed; otherwise the page VO is turned into a BinderPage.
                        if (intent.hasExtra(ARG_ENTITY_FILE)) {
                            BinderFileVO fileVO = (BinderFileVO) Parcels.unwrap(intent.getParcelableExtra(ARG_ENTITY_FILE));
                            ((PagerFragmentImpl) fragment).startMySign(fileVO.toSignatureFile());
                        } else if (intent.hasExtra(ARG_ENTITY_PAGE)) {
                            BinderPageVO page = (BinderPageVO) Parcels.unwrap(intent.getParcelableExtra(ARG_ENTITY_PAGE));
                            ((PagerFragmentImpl) fragment).startMySign(page.toBinderPage());
                        }
                    }
                }
                intent.removeExtra("my_turn_to_sign");
            }

            if (intent.hasExtra("continue_prep_sign")) {
                boolean continuePrepareSign = intent.getBooleanExtra("continue_prep_sign", false);
                // Acts only on a file under ARG_ENTITY_FILE; a page sent with PREPARING mode is
                // ignored, though the flag is still cleared.
                if (continuePrepareSign && fragment != null && intent.hasExtra(ARG_ENTITY_FILE)) {
                    BinderFileVO fileVO = (BinderFileVO) Parcels.unwrap(intent.getParcelableExtra(ARG_ENTITY_FILE));
                    ((PagerFragmentImpl) fragment).startContinuePrepSign(fileVO.toSignatureFile());
                }
                intent.removeExtra("continue_prep_sign");
            }

            if (intent.hasExtra("view_sign_file")) {
                boolean continuePrepareSign = intent.getBooleanExtra("view_sign_file", false);
                // Same rule as the prep branch: only a file entity starts viewing; the flag is
                // cleared either way.
                if (continuePrepareSign && fragment != null && intent.hasExtra(ARG_ENTITY_FILE)) {
                    BinderFileVO fileVO = (BinderFileVO) Parcels.unwrap(intent.getParcelableExtra(ARG_ENTITY_FILE));
                    ((PagerFragmentImpl) fragment).startViewSignFile(fileVO.toSignatureFile());
                }
                intent.removeExtra("view_sign_file");
            }

            if (intent.hasExtra("autoEditWebDoc")) {
                // Consumed before the entity is checked, so a missing or unknown entity still
                // clears the request.
                intent.removeExtra("autoEditWebDoc");
                BinderPage page = null;
                if (intent.hasExtra("entity")) {
                    // The entity is a page, or a file whose first page is the note.
                    Object entityVO = Parcels.unwrap(intent.getParcelableExtra("entity"));
                    if (entityVO instanceof BinderPageVO) {
                        page = ((BinderPageVO) entityVO).toBinderPage();
                    } else if (entityVO instanceof BinderFileVO) {
                        page = ((BinderFileVO) entityVO).toBinderFile().getFirstPage();
                    }
                }
                if (page != null) {
                    ((PagerFragmentImpl) fragment).onWebPageEditStarted(page);
                }
            }

        }
    }

    /**
     * Opts this screen into the auto-rotate handling that MXActivity controls.
     */
    @Override
    protected boolean isAutoRotate() {
        return true;
    }

    /**
     * On a fresh start the fragment is created and receives every launch extra as arguments. On
     * recreation the fragment manager has already restored it, so it is looked up by container id;
     * creating another would add a duplicate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_page_detail);
        if (savedInstanceState == null) {
            fragment = (AbstractPageViewFragment) Fragment.instantiate(this, PagerFragmentImpl.class.getName());
            Bundle arguments = null;
            Intent intent = getIntent();
            if (intent != null) {
                // A null Intent leaves arguments null, and the fragment is added without them.
                arguments = intent.getExtras();
            }
            FragmentUtil.addFragment(getSupportFragmentManager(), fragment, arguments, "PageView");
        } else {
            fragment = (AbstractPageViewFragment) FragmentUtil.findFragmentById(getSupportFragmentManager(), R.id.layout_content_container);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so the fragment field is already set when the launch flags
        // are handled here.
        handleIntentExtras();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes handleIntentExtras and later getIntent calls read this new Intent
        // instead of the one that first launched the activity.
        setIntent(intent);

        // An Intent carrying "flow" is restarted through startActivity and this instance finishes;
        // its extras are not applied to the current fragment.
        if (intent != null && intent.hasExtra("flow")) {
            startActivity(intent);
            finish();
        } else {
            handleIntentExtras();
        }
    }

    /**
     * Checks run in order: close any position comment being created, then let an open comments
     * view take the back press, then block back while rotation is locked.
     */
    @Override
    public void onBackPressed() {
        if (fragment != null) {
            ((PagerFragmentImpl) fragment).doneCreatePositionComments();
            if (((PagerFragmentImpl) fragment).isCommentsViewShowing()) {
                ((PagerFragmentImpl) fragment).hideCommentsView();
                return;
            }
            if (fragment.isRotationLocked()) {
                return;
            }
        }
        // While recording is active, back is ignored; with no fragment, the default back handling
        // runs.
        if (fragment == null || !((PagerFragmentImpl) fragment).isRecording()) {
            super.onBackPressed();
        }
    }

    /**
     * Chooses which sign flag getSignAtPageStartIntent writes: continue_prep_sign, my_turn_to_sign
     * or view_sign_file.
     */
    public enum SignMode {
        PREPARING,
        SIGN,
        VIEW
    }
}
