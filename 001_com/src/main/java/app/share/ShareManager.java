/*
 * Drives the share and save menus for one target at a time through a single shared instance.
 * Callers set the activity, the page data provider and the target, then open a menu; each menu is
 * an AlertDialog built from a SparseIntArray of option codes to string resources, and a click is
 * mapped back by the item id the adapter returns. Link choices go to ShareHelper or the invite
 * screen, gallery saves go to SavePagesTask, and open-in choices run PageShareTask or
 * ResourceShareTask. cancel clears the activity and stops whichever tasks are still held.
 */
package app.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.common.InviteFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.Arrays;
import java.util.List;

public class ShareManager {
    /**
     * Kept for the process, so the fields below carry over between uses until the setters replace
     * them; cancel clears only the activity and the tasks.
     */
    private static ShareManager instance = null;

    private Activity activity;
    private PageElementsDataProvider dataProvider;
    /**
     * Each menu branches on the runtime type: List, BinderFeed, BinderFile, BinderPage or
     * BinderResource; other types do nothing.
     */
    private Object target;

    /**
     * Last task started of each kind, kept so cancel can stop it; starting a new one overwrites
     * the reference.
     */
    private SavePagesTask savePagesTask;
    private PageShareTask savePageTask;
    private ResourceShareTask saveResourceTask;

    private ShareManager() {
    }

    /**
     * The null check is repeated inside the lock so a thread that waited on it doesn't build a
     * second instance.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }
    public void setTarget(Object target) {
        this.target = target;
    }

    public void setDataProvider(PageElementsDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * With the activity null, every menu and save method returns early until setActivity is called
     * again. cancel(true) interrupts a running task, which for SavePagesTask ends its wait for
     * downloads.
     */
    public void cancel() {
        this.activity = null;

        if (savePagesTask != null) {
            savePagesTask.cancel(true);
            savePagesTask = null;
        }

        if (savePageTask != null) {
            savePageTask.cancel(true);
            savePageTask = null;
        }

        if ( saveResourceTask != null ) {
            saveResourceTask.cancel(true);
            saveResourceTask = null;
        }
    }

    /**
     * A List target gets only Public Link, shown even for an empty url, in which case shareLink
     * does nothing. Other targets get Public Link only for a non-empty url and Open in only when
     * openIn is set, so with neither the dialog holds just its title and Cancel. Open in asks
     * about annotations first when openInNeedAnnotation is set, otherwise it opens the target
     * without them.
     */
    public void showShareOptions(final boolean openIn, final boolean openInNeedAnnotation, final String url, final int type) {
        if (activity == null) {
            return;
        }
        if (target instanceof List) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MXAlertDialog);
            builder.setTitle(R.string.Share_Options);
            SparseIntArray items = new SparseIntArray();
            items.put(CODE_PUBLIC_LINK, R.string.Public_Link);

            final ArrayAdapter adapter = AndroidUtils.createArrayAdapter(activity, items);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The click is dispatched by comparing the item id to the codes, so the
                    // adapter must report each item's code as its id.
                    int code = (int) adapter.getItemId(which);
                    if (code == CODE_PUBLIC_LINK) {
                        shareLink(url, type);
                    }
                }
            });

            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MXAlertDialog);
        builder.setTitle(R.string.Share_Options);
        SparseIntArray items = new SparseIntArray();
        if (!TextUtils.isEmpty(url)) {
            items.put(CODE_PUBLIC_LINK, R.string.Public_Link);
        }

        if (openIn) {
            items.put(CODE_OPEN_IN, R.string.Open_in);
        }

        final ArrayAdapter adapter = AndroidUtils.createArrayAdapter(activity, items);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int code = (int) adapter.getItemId(which);
                if (code == CODE_PUBLIC_LINK) {
                    shareLink(url, type);
                } else if (code == CODE_OPEN_IN) {
                    if (openInNeedAnnotation) {
                        showImageOptions(MODE_SINGLE_PAGE_OPEN_IN);
                    } else {
                        saveTarget(false);
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Offers the annotation choice only when the target has annotations, otherwise saves at once
     * without them. For a feed only the first page is checked, and dataProvider is used directly
     * there, so it must be set. Any other target type, such as a List, does nothing.
     */
    public void showSaveOptions() {
        if (target instanceof BinderFeed) {
            BinderPage page = ((BinderFeed)target).getFirstPage();
            boolean savePageWithAnnotation = false;
            if (page != null) {
                savePageWithAnnotation = dataProvider.getPageElements(page).size() > 0;
            }
            if (savePageWithAnnotation) {
                showImageOptions(MODE_FEED_SAVE);
            } else {
                savePages(false);
            }
        } else if (target instanceof BinderFile) {
            if (BinderFileUtil.hasAnnotations(dataProvider, (BinderFile)target)) {
                showImageOptions(MODE_FILE_SAVE);
            } else {
                savePages(false);
            }
        } else if (target instanceof BinderPage) {
            if (BinderPageUtil.hasAnnotations(dataProvider, (BinderPage)target )) {
                showImageOptions(MODE_SINGLE_PAGE_SAVE);
            } else {
                savePages(false);
            }
        }

    }

    /**
     * Email link appears only when its boolean setting is on and opens the invite screen with the
     * link type and url in the bundle; More passes the url to ShareHelper.shareText.
     */
    public void showPublicLinkOptions(final String url, final int type) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MXAlertDialog);
        builder.setTitle(R.string.Public_Link);
        SparseIntArray items = new SparseIntArray();
        items.put(CODE_COPY_LINK, R.string.Copy);
        if (Flaggr.getInstance().isEnabled(R.bool.enable_share_by_email)) {
            items.put(CODE_EMAIL_LINK, R.string.Email_Link);
        }
        items.put(CODE_MORE_LINK, R.string.More);

        final ArrayAdapter adapter = AndroidUtils.createArrayAdapter(activity, items);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int code = (int) adapter.getItemId(which);
                switch (code) {
                    case CODE_COPY_LINK:
                        ShareHelper.copyLink(url);
                        break;
                    case CODE_EMAIL_LINK:
                        Bundle bundle = new Bundle();
                        bundle.putInt("invite_type", InviteFragment.TYPE_PUBLIC_LINK);

                        bundle.putInt("email_public_link_type", type);
                        bundle.putString("email_public_link_url", url);
                        UIDevice.showAdaptiveUI(activity, Navigator.getActivity(Navigator.INVITE_ACTIVITY), bundle);
                        break;
                    case CODE_MORE_LINK:
                        ShareHelper.shareText(url);
                    default:
                        break;
                }
            }
        });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * A boolean setting read through Flaggr picks between sending the url as plain text at once
     * and showing the copy, email and more menu; an empty or null url does nothing.
     */
    private void shareLink(String url, int type) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        boolean textShare = Flaggr.getInstance().isEnabled(R.bool.share_as_plain_text_for_public_link);
        if (textShare) {
            ShareHelper.shareText(url);
        } else {
            showPublicLinkOptions(url, type);
        }
    }

    /**
     * The three save modes share 105, so the MODE_FILE_SAVE test in showImageOptions matches every
     * one of them and each ends in savePages; 106 leads to saveTarget instead.
     */
    private static final int MODE_FEED_SAVE = 105;
    private static final int MODE_SINGLE_PAGE_SAVE = 105;
    private static final int MODE_FILE_SAVE = 105;
    private static final int MODE_SINGLE_PAGE_OPEN_IN = 106;

    /**
     * Used both as SparseIntArray keys and as adapter item ids; codes in the same dialog must
     * differ so a click maps to a single option.
     */
    private static final int CODE_PUBLIC_LINK = 101;
    private static final int CODE_OPEN_IN = 102;
    private static final int CODE_OPEN_IN_WITH = 103;
    private static final int CODE_OPEN_IN_WITHOUT = 104;
    private static final int CODE_COPY_LINK = 107;
    private static final int CODE_EMAIL_LINK = 108;
    private static final int CODE_MORE_LINK = 109;

    /**
     * With passes true and without passes false; a mode other than 105 or 106 ignores the click.
     */
    private void showImageOptions(final int mode) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MXAlertDialog);

        SparseIntArray items = new SparseIntArray();
        items.put(CODE_OPEN_IN_WITH, R.string.Image_with_Annotation);
        items.put(CODE_OPEN_IN_WITHOUT, R.string.Image_without_Annotation);

        final ArrayAdapter adapter = AndroidUtils.createArrayAdapter(activity, items);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int code = (int) adapter.getItemId(which);
                if (code == CODE_OPEN_IN_WITH) {
                    if (mode == MODE_FILE_SAVE) {
                        savePages(true);
                    } else if (mode == MODE_SINGLE_PAGE_OPEN_IN) {
                        saveTarget(true);
                    }
                } else if (code == CODE_OPEN_IN_WITHOUT) {
                    if (mode == MODE_FILE_SAVE) {
                        savePages(false);
                    } else if (mode == MODE_SINGLE_PAGE_OPEN_IN) {
                        saveTarget(false);
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * A resource goes to ResourceShareTask, which gets the flag through its constructor and runs
     * with no arguments; a feed or page goes to PageShareTask with the flag as its execute
     * argument. A file uses its original resource when it has one, otherwise its first page. A
     * feed without a first page starts nothing.
     */
    private void saveTarget(boolean withAnnotation) {
        if (activity == null || target == null) {
            return;
        }
        if (target instanceof BinderResource) {
            saveResourceTask = new ResourceShareTask(activity,((BinderResource)target), withAnnotation);
            saveResourceTask.execute();
        } else if (target instanceof BinderFeed) {
            BinderFeed pageFeed = (BinderFeed) target;
            BinderPage page = pageFeed.getFirstPage();
            if (page != null) {
                savePageTask = new PageShareTask(activity, dataProvider, page);
                savePageTask.execute(withAnnotation);
            }
        } else if (target instanceof BinderPage) {
            savePageTask = new PageShareTask(activity, dataProvider, (BinderPage) target);
            savePageTask.execute(withAnnotation);
        } else if (target instanceof BinderFile){
            BinderFile file = (BinderFile) target;
            BinderResource originalRes = file.getOriginalResource();
            if ( originalRes != null ) {
                saveResourceTask = new ResourceShareTask(activity, originalRes, withAnnotation);
                saveResourceTask.execute();
            } else {
                BinderPage page = file.getFirstPage();
                savePageTask = new PageShareTask(activity, dataProvider, page);
                savePageTask.execute(withAnnotation);
            }
        }
    }

    /**
     * Saves every page of a feed or file, or a single page wrapped in a one-element list, with the
     * flag as the execute argument. List and BinderResource targets start nothing.
     */
    private void savePages(boolean withAnnotation) {
        if (activity == null || target == null) {
            return;
        }
        if (target instanceof BinderFeed) {
            BinderFeed pageFeed = (BinderFeed)target;
            List<BinderPage> pages = pageFeed.getPages();
            savePagesTask = new SavePagesTask(activity, dataProvider, pages);
            savePagesTask.execute(withAnnotation);
        } else if (target instanceof BinderFile) {
            BinderFile pageFile = (BinderFile)target;
            List<BinderPage> pages = pageFile.getPages();
            savePagesTask = new SavePagesTask(activity, dataProvider, pages);
            savePagesTask.execute(withAnnotation);
        } else if (target instanceof BinderPage) {
            List<BinderPage> pages = Arrays.asList((BinderPage)target);
            savePagesTask = new SavePagesTask(activity, dataProvider, pages);
            savePagesTask.execute(withAnnotation);
        }
    }

}
