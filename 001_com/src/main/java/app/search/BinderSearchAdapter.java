/*
 * Shows search results as a tree of SearchItem rows under one hidden root item. Every known item
 * sits in the items list, while the adapter's displayed rows hold only the items reachable from
 * the root through expanded parents. refresh rebuilds the displayed rows starting from the root,
 * and updateChildren inserts newly added children without clearing rows already shown. For each
 * row, newView picks a layout by item type and stores a ViewHolder as the view's tag. bindView
 * then switches on the same type to a bind method that fills in highlighted text, avatars, icons
 * and dates.
 */
package app.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.WordToSpan;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.binder.share.SearchItem;

public class BinderSearchAdapter extends EnhancedArrayAdapter {
    private static final String TAG = "g";
    /**
     * Hidden top node of the tree, created once in the constructor. refresh puts it back as the
     * first displayed row and adds it to items if it is missing.
     */
    private SearchItem rootItem;
    /**
     * Master list of every SearchItem, including children of collapsed items. addChildItems scans
     * it to decide which items to display, and callers of getItems() append to it directly.
     */
    private List items;
    private Comparator itemComparator;
    /**
     * One span builder shared by every row. It marks keyword matches and writes them into a
     * TextView, and its color is set once in the constructor.
     */
    private WordToSpan highlighter;

    public BinderSearchAdapter(Context context) {
        super(context);
        this.items = new ArrayList();
        // Orders binders of the same type by most recent activity first
        this.itemComparator = new Comparator() {
            public int compareItems(SearchItem item1, SearchItem item2) {
                SearchItem.ItemType type1 = item1.itemType;
                SearchItem.ItemType type2 = item2.itemType;
                // Items of different types compare as equal, so only pairs of binder items are
                // actually ordered.
                if(type1 != type2) {
                    return 0;
                } else {
                    long time1;
                    long time2;
                    if(type1 == type2 && item1.itemType == SearchItem.ItemType.ItemBinder) {
                        UserBinder binder1 = (UserBinder)item1.data;
                        UserBinder binder2 = (UserBinder)item2.data;
                        // A binder with no positive last-feed timestamp falls back to its updated
                        // time.
                        if(binder1.getLastFeedTimestamp() > 0L) {
                            time1 = binder1.getLastFeedTimestamp();
                        } else {
                            time1 = binder1.getUpdatedTime();
                        }

                        if(binder2.getLastFeedTimestamp() > 0L) {
                            time2 = binder2.getLastFeedTimestamp();
                        } else {
                            time2 = binder2.getUpdatedTime();
                        }

                        // The result is reversed so the newest comes first: time1=100 and
                        // time2=200 return 1, which places item1 after item2.
                        if(time1 < time2) {
                            return 1;
                        } else {
                            return time1 > time2?-1:0;
                        }
                    } else {
                        return 0;
                    }
                }
            }

            @Override
            public int compare(Object o1, Object o2) {
                // Raw Comparator entry point. The casts throw ClassCastException for any element
                // that is not a SearchItem.
                return this.compareItems((SearchItem)o1, (SearchItem)o2);
            }
        };
        // The root must exist before refresh or updateChildren runs, because both of them
        // dereference it.
        this.initRootItem();
        this.highlighter = new WordToSpan();
        this.highlighter.setHighlightColor(-1879048448);
    }

    private void initRootItem() {
        this.rootItem = new SearchItem(this.getRootLevel(), "", false, false, 0, 0, true);
        this.rootItem.itemType = SearchItem.ItemType.ItemBinderSearchRoot;
        this.rootItem.sectionType = SearchItem.SectionType.SectionBinder;
    }

    /**
     * Looks up only the views that the given type's layout provides and leaves the other holder
     * fields null. The bind methods rely on this: bindUser reads emailText, which only the
     * ItemBinderUser case fills.
     */
    private BinderSearchAdapter.ViewHolder createViewHolder(SearchItem.ItemType type, View layout) {
        BinderSearchAdapter.ViewHolder holder = new BinderSearchAdapter.ViewHolder();
        holder.nameText = (TextView)layout.findViewById(R.id.tv_display_name);
        switch(type) {
            case ItemBinderFile:
            case ItemBinderPage:
                holder.spaceView = layout.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView)layout.findViewById(R.id.iv_avatar);
                holder.coverImage = (ImageView)layout.findViewById(R.id.iv_page_cover);
                holder.nameText = (TextView)layout.findViewById(R.id.tv_display_name);
                ViewGroup.LayoutParams lp = holder.spaceView.getLayoutParams();
                lp.width = UIDevice.dip2px(this.getContext(), 30.0F);
                holder.spaceView.setLayoutParams(lp);
                // Both views start hidden. bindPage and bindFile turn the cover back on, and
                // bindFeed and bindTransaction show the avatar.
                holder.avatarView.setVisibility(View.GONE);
                holder.coverImage.setVisibility(View.GONE);
                break;
            case ItemBinderFeed:
            case ItemBinderTransaction:
                holder.spaceView = layout.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView)layout.findViewById(R.id.iv_avatar);
                holder.coverImage = (ImageView)layout.findViewById(R.id.iv_page_cover);
                holder.nameText = (TextView)layout.findViewById(R.id.tv_display_name);
                holder.dateText = (TextView)layout.findViewById(R.id.tv_date_time);
                break;
            case ItemBinderUser:
                holder.spaceView = layout.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView)layout.findViewById(R.id.iv_avatar);
                holder.nameText = (TextView)layout.findViewById(R.id.tv_display_name);
                holder.emailText = (TextView)layout.findViewById(R.id.tv_email);
                break;
            case ItemBinderTodo:
                holder.spaceView = layout.findViewById(R.id.v_space);
                holder.nameText = (TextView)layout.findViewById(R.id.tv_display_name);
                break;
            default:
                break;
        }

        // This runs for every type that looked up a spacer and sets it to 5dp. Root and null rows
        // have no spacer and are left alone.
        if(holder.spaceView != null) {
            ViewGroup.LayoutParams lp = holder.spaceView.getLayoutParams();
            lp.width = UIDevice.dip2px(this.getContext(), 5.0F);
            holder.spaceView.setLayoutParams(lp);
        }
        return holder;
    }

    /**
     * Highlights the item's title, not the comment text, when the feed has a comment. It then
     * shows the actor's avatar with initials and writes the feed's creation date into dateText.
     */
    private void bindFeed(SearchItem item, BinderSearchAdapter.ViewHolder holder) {
        String pic = "";
        BinderFeed feed = (BinderFeed)item.data;
        if(holder.nameText != null && feed.getBinderComment() != null) {
            this.highlighter.highlight(item.getTitle(), item.keyword).into(holder.nameText);
            if(holder.nameText instanceof EditText) {
                // indexOf is case-sensitive and finds only the first exact match. A result of -1
                // skips the selection.
                int selectStart = item.getTitle().indexOf(item.keyword);
                if(selectStart != -1) {
                    EditText edit = (EditText)holder.nameText;
                    // Selects the range from the start index to start plus the keyword length.
                    // With the title "budget plan" and the keyword "plan", that selects 7 to 11.
                    edit.setSelection(selectStart, selectStart + item.keyword.length());
                    edit.setCursorVisible(false);
                }
            }
        }

        // Feed rows show the actor's avatar instead of a page cover. The detail layout inflated
        // for this type provides both views.
        holder.coverImage.setVisibility(View.GONE);
        holder.avatarView.setVisibility(View.VISIBLE);
        BinderMember owner = null;
        if(feed != null) {
            owner = feed.getActor();
        }

        if(owner != null) {
            pic = owner.getPicture();
        }

        // pic stays the empty string when there is no actor, and the initials are then computed
        // from a null member.
        holder.avatarView.loadAvatar(pic, UserNameUtil.getInitials(owner));
        String text;
        if(holder.dateText != null) {
            holder.dateText.setVisibility(View.VISIBLE);
            long time = feed.getCreatedTime();
            text = DateFormatUtil.formatDateTime(time, false);
            holder.dateText.setText(text);
        }

    }

    /**
     * Follows the same steps as bindFeed. The difference is that highlighting depends on the
     * transaction having content, and the avatar comes from the transaction's creator.
     */
    private void bindTransaction(SearchItem item, BinderSearchAdapter.ViewHolder holder) {
        String pic = "";
        BinderTransaction trans = (BinderTransaction)item.data;
        if(holder.nameText != null && trans.getContent() != null) {
            this.highlighter.highlight(item.getTitle(), item.keyword).into(holder.nameText);
            if(holder.nameText instanceof EditText) {
                int selectStart = item.getTitle().indexOf(item.keyword);
                if(selectStart != -1) {
                    EditText edit = (EditText)holder.nameText;
                    edit.setSelection(selectStart, selectStart + item.keyword.length());
                    edit.setCursorVisible(false);
                }
            }
        }

        holder.coverImage.setVisibility(View.GONE);
        holder.avatarView.setVisibility(View.VISIBLE);
        BinderMember owner = null;
        if(trans != null) {
            owner = trans.getCreator();
        }

        if(owner != null) {
            pic = owner.getPicture();
        }

        holder.avatarView.loadAvatar(pic, UserNameUtil.getInitials(owner));
        String text;
        if(holder.dateText != null) {
            holder.dateText.setVisibility(View.VISIBLE);
            long time = trans.getCreatedTime();
            text = DateFormatUtil.formatDateTime(time, false);
            holder.dateText.setText(text);
        }

    }

    private void bindTodo(SearchItem item, BinderSearchAdapter.ViewHolder holder) {
        BinderTodo todo = (BinderTodo)item.data;
        this.highlighter.highlight(todo.getName(), item.keyword).into(holder.nameText);
    }

    /**
     * Loads the page's thumbnail into the cover view, passing the search_page drawable to the
     * loader, and makes the cover visible.
     */
    private void bindPage(SearchItem item, BinderSearchAdapter.ViewHolder holder) {
        BinderPage page = (BinderPage)item.data;
        MXImageLoader.loadPageThumbnailForSmallIcon(page, holder.coverImage, R.drawable.search_page);
        holder.coverImage.setVisibility(View.VISIBLE);
        this.highlighter.highlight(item.getTitle(), item.keyword).into(holder.nameText);
    }

    /**
     * Shows a fixed file-type icon that CoreFileUtil picks for the file, not a preview.
     */
    private void bindFile(SearchItem item, BinderSearchAdapter.ViewHolder holder) {
        BinderFile file = (BinderFile)item.data;
        int iconId = CoreFileUtil.getFileTypeIcon(file, false);
        holder.coverImage.setImageResource(iconId);
        holder.coverImage.setVisibility(View.VISIBLE);
        this.highlighter.highlight(item.getTitle(), item.keyword).into(holder.nameText);
    }

    /**
     * Highlights the first name, or the email when the first name is null or empty. The email line
     * is always set, without highlighting.
     */
    private void bindUser(SearchItem item, BinderSearchAdapter.ViewHolder holder) {
        BinderMember user = (BinderMember)item.data;
        holder.avatarView.setVisibility(View.VISIBLE);
        String pic = user.getPicture();
        holder.avatarView.loadAvatar(pic, UserNameUtil.getInitials(user));
        if(!TextUtils.isEmpty(user.getFirstName())) {
            this.highlighter.highlight(user.getFirstName(), item.keyword).into(holder.nameText);
        } else {
            this.highlighter.highlight(user.getEmail(), item.keyword).into(holder.nameText);
        }

        holder.emailText.setText(user.getEmail());
    }

    // Inserts the children of the given parent below it, recursing into expanded items; returns the number inserted
    private int addChildItems(int parentPosition, int parentLevel, int itemId) {
        // Children are placed one level below their parent, so the level of each displayed item is
        // reset on every pass.
        int childLevel = parentLevel + 1;
        int offset = 0;
        Iterator iterator = this.items.iterator();

        while(true) {
            SearchItem item;
            // Skips entries whose parent id does not match. The whole list is scanned once for
            // each call, including each recursive call for an expanded child.
            do {
                if(!iterator.hasNext()) {
                    return offset;
                }

                SearchItem it = (SearchItem)iterator.next();
                item = it;
            } while(item.getParentId() != itemId);

            item.setLevel(childLevel);
            // A child that is already displayed keeps its row, and only missing children are
            // inserted. This lets updateChildren run again after new items are added without
            // creating duplicate rows.
            int position = this.getPosition(item);
            if(position == -1) {
                ++offset;
                // New rows go right after the parent, shifted by the number inserted so far.
                // Example: with the parent at row 0 and two new children, the first child goes to
                // row 1. If that child is expanded and has one new grandchild, the grandchild
                // takes row 2 and the second child lands at row 3.
                position = parentPosition + offset;
                this.insertItem(position, item);
            }

            if(item.isExpanded()) {
                // The child's row becomes the anchor for its own subtree. The returned count is
                // added to offset so later siblings are placed after that whole subtree.
                offset += this.addChildItems(position, childLevel, item.getId());
            }
        }
    }

    public SearchItem getRootItem() {
        return this.rootItem;
    }

    public int getRootLevel() {
        // Fixed value that initRootItem also passes as the root's id argument.
        return 2;
    }

    public List getItems() {
        return this.items;
    }

    /**
     * Empties the displayed rows, puts the root back as the first row, makes sure items holds it,
     * then re-inserts the descendants that should be visible.
     */
    public void refresh() {
        this.clear();
        this.add(this.rootItem);
        // The contains check stops repeated refreshes from adding the root to items again.
        if(!this.items.contains(this.rootItem)) {
            this.items.add(this.rootItem);
        }
        this.updateChildren();
        this.notifyDataSetChanged();
    }

    public void updateChildren() {
        // Anchors on the root's current displayed row, so call refresh first to make sure the root
        // is shown.
        int rootPosition = this.getPosition(this.rootItem);
        this.addChildItems(rootPosition, this.rootItem.getLevel(), this.rootItem.getId());
    }

    public void insertItem(int position, SearchItem item) {
        // The underlying insert takes the item first and the position second.
        this.insert(item, position);
    }

    public void clearItems() {
        // Empties both the displayed rows and the master list. A later refresh starts again from
        // the root alone.
        super.clear();
        this.items.clear();
    }

    public int getItemCount() {
        return this.items.size() + 3;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        SearchItem item = (SearchItem)this.getItem(position);
        Log.d(TAG, "bindView position=" + position + " type=" + item.itemType);
        // The item is fetched and logged before this null check, so logging happens even for a
        // null view.
        if(view == null) {
            return;
        }

        // The holder comes from the tag set in newView, so its non-null fields match this item's
        // type.
        BinderSearchAdapter.ViewHolder holder = (BinderSearchAdapter.ViewHolder)view.getTag();
        // Root and ItemNone rows have no case here and are left unbound.
        switch(item.itemType) {
            case ItemBinderFile:
                this.bindFile(item, holder);
                break;
            case ItemBinderTodo:
                this.bindTodo(item, holder);
                break;
            case ItemBinderPage:
                this.bindPage(item, holder);
                break;
            case ItemBinderFeed:
                this.bindFeed(item, holder);
                break;
            case ItemBinderUser:
                this.bindUser(item, holder);
                break;
            case ItemBinderTransaction:
                this.bindTransaction(item, holder);
        }

    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int currentVersion) {
        SearchItem item = (SearchItem)this.getItem(position);
        Log.d(TAG, "newView position=" + position + " type=" + item.itemType);
        View view = null;
        switch(item.itemType) {
            case ItemBinderFeed:
            case ItemBinderTransaction:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderTodo:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_todo, null);
                break;
            case ItemBinderPage:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderFile:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderUser:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_user, null);
                break;
            case ItemBinderSearchRoot:
                view = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;
            case ItemNone:
                view = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
        }

        if(view != null) {
            BinderSearchAdapter.ViewHolder holder = this.createViewHolder(item.itemType, view);
            view.setTag(holder);
            if(holder.contentView != null) {
                holder.contentView.setTag(item);
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchItem item = (SearchItem)v.getTag();
                        int position = BinderSearchAdapter.this.getPosition(item);
                    }
                });
            }
        }

        // Registers the view returned by this method with ImageRecycler for this adapter.
        ImageRecycler.addAdapterView(this, view);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Reports one view type for each ItemType value below ItemMaxId. getItemViewType must
        // return a value in that range for Android's view recycling to work.
        return SearchItem.ItemType.ItemMaxId.getValue();
    }

    @Override
    public int getItemViewType(int position) {
        SearchItem item = (SearchItem)this.getItem(position);
        int type = item.itemType.getValue();
        Log.d(TAG, "getItemViewType position=" + position + " type=" + type);
        return type;
    }

    /**
     * Per-row cache of child views; any field the type's layout does not provide stays null.
     */
    class ViewHolder {
        ImageView coverImage;
        MXAvatarImageView avatarView;
        ImageView contentView;
        TextView nameText;
        TextView emailText;
        View spaceView;
        TextView dateText;
    }
}
