/*
 * Backs a list view of global search results grouped under a contacts header and a binders header.
 * Two backing lists, contactItems and binderItems, hold SearchItem rows; each row points to its
 * parent by id and carries an indent level. Callers fill those lists through the getters, then
 * call sortContacts, sortBinders or rebuildList. The rebuild empties the adapter, re-adds both
 * headers, appends contact rows and inserts binder rows after the binder header, along with the
 * children of any expanded binder. newView inflates a layout and a ViewHolder per item type,
 * bindView fills it with the search keyword highlighted, and expand-button taps reach the
 * OnItemViewsClickListener with the row's current adapter position.
 */
package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.WordToSpan;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.binder.share.ContactItem;
import app.binder.share.SearchItem;

/**
 * Rows live in two places: the adapter's own item list, which is what the view shows, and the
 * contactItems/binderItems source lists, which survive rebuildList and are re-read on every
 * rebuild.
 */
public class SearchResultsAdapter extends EnhancedArrayAdapter {

    private static final String TAG = "SearchResultsAdapter";

    /**
     * Header ids; rows whose getParentId() equals one of these ids belong directly under that
     * header.
     */
    private final int contactSectionId = 1;
    private final int binderSectionId = 2;
    /**
     * Created once in the constructor and re-added by every rebuildList, so the same header
     * instances stay in the adapter across rebuilds.
     */
    private SearchItem contactSection;
    private SearchItem binderSection;
    private boolean showSections = true;
    /**
     * Flat list of contact rows returned by getContactItems; callers add to it directly and it is
     * only cleared by clearAll.
     */
    private List contactItems = new ArrayList();
    private List binderItems = new ArrayList();
    /**
     * Optional; when null, taps on the expand button are ignored.
     */
    private OnItemViewsClickListener clickListener;

    /**
     * One shared highlighter used by every bind method to mark the keyword in the row's title
     * text.
     */
    private WordToSpan wordToSpan;

    /**
     * Orders binder rows newest first; with Collections.sort, pairs that compare as 0 keep their
     * existing relative order.
     */
    private Comparator binderComparator = new Comparator() {
        @Override
        public int compare(Object rhs, Object lhs) {
            return compareBinders((SearchItem) rhs, (SearchItem) lhs);
        }

        // Rows of different item types, and any pair that is not two binders, return 0 and are
        // left where they are.
        public int compareBinders(SearchItem item1, SearchItem item2) {
            if (item1.itemType != item2.itemType) {
                return 0;
            }

            if (item1.itemType == SearchItem.ItemType.ItemBinder) {
                UserBinder binder1 = (UserBinder) item1.data;
                UserBinder binder2 = (UserBinder) item2.data;
                // A binder with no last-feed timestamp (0 or negative) is ranked by its updated
                // time instead.
                long timestamp1 = binder1.getLastFeedTimestamp() > 0 ?
                                binder1.getLastFeedTimestamp() : binder1.getUpdatedTime();
                long timestamp2 = binder2.getLastFeedTimestamp() > 0 ?
                                binder2.getLastFeedTimestamp() : binder2.getUpdatedTime();

                // Descending order: timestamps 100 and 200 give 1 here, so the binder at 200 sorts
                // ahead of the one at 100.
                if (timestamp1 < timestamp2) {
                    return 1;
                }

                if (timestamp1 > timestamp2) {
                    return -1;
                }
            }

            return 0;
        }
    };

    /**
     * Orders contact rows by a display key: a team's name, or a contact's or team member's name
     * with the email as fallback.
     */
    private Comparator contactComparator = new Comparator() {
        @Override
        public int compare(Object rhs, Object lhs) {
            return compareContacts((SearchItem) rhs, (SearchItem) lhs);
        }

        public int compareContacts(SearchItem item1, SearchItem item2) {
            // Pairs whose data types differ (a team against a contact, for example) match none of
            // the branches below, so both keys stay null and the pair compares as 0.
            if (item1.itemType != item2.itemType) {
                return 0;
            }

            if (item1.itemType == item2.itemType && item1.itemType == SearchItem.ItemType.ItemContact) {

                String email1 = null;
                String email2 = null;

                if (item1.data instanceof UserTeam && item2.data instanceof UserTeam) {
                    UserTeam team1 = (UserTeam) item1.data;
                    UserTeam team2 = (UserTeam) item2.data;
                    email1 = team1.getName();
                    email2 = team2.getName();
                } else if (item1.data instanceof UserContact && item2.data instanceof UserContact) {
                    UserContact contact1 = (UserContact) item1.data;
                    UserContact contact2 = (UserContact) item2.data;
                    email1 = TextUtils.isEmpty(contact1.getName()) ? contact1.getEmail()
                                    : contact1.getName();
                    email2 = TextUtils.isEmpty(contact2.getName()) ? contact2.getEmail()
                                    : contact2.getName();
                } else if (item1.data instanceof TeamMember && item2.data instanceof TeamMember) {
                    TeamMember contact1 = (TeamMember) item1.data;
                    TeamMember contact2 = (TeamMember) item2.data;
                    email1 = TextUtils.isEmpty(contact1.getName()) ? contact1.getEmail() :
                                    contact1.getName();
                    email2 = TextUtils.isEmpty(contact2.getName()) ? contact2.getEmail()
                                    : contact2.getName();
                }

                // A row with no usable key compares equal to everything and stays where it is.
                if (TextUtils.isEmpty(email1) || TextUtils.isEmpty(email2)) {
                    return 0;
                }

                // The arguments are reversed, so keys sort Z to A ignoring case: for "alice" and
                // "Bob", "Bob".compareToIgnoreCase("alice") is positive, which places "Bob" first.
                return email2.compareToIgnoreCase(email1);
            }

            return 0;
        }
    };

    /**
     * Receives the clicked expand view and the row's position as found at click time, not the
     * position it had when the view was bound.
     */
    public interface OnItemViewsClickListener {
        void onExpandViewClicked(View v, int position);
    }

    /**
     * Fields are filled only for the widgets that exist in the inflated layout for a type; the
     * rest stay null, so bind methods must touch only the fields createHolder sets for that type.
     */
    class ViewHolder {
        View space;
        MXAvatarImageView avatar;
        ImageView pageCover;
        TextView displayName;
        TextView status;
        TextView email;
        TextView dateTime;
        BinderCoverContainer coverContainer;

        ImageView expandButton;
        ProgressBar loadingProgress;

    }

    /**
     * super must run first because createSectionHeaders reads header titles through getContext().
     */
    public SearchResultsAdapter(Context context) {
        super(context);
        createSectionHeaders();
        wordToSpan = new WordToSpan();
        // The highlight color is a fixed packed color int passed as is.
        wordToSpan.setHighlightColor(-1879048448);
    }

    public void setItemViewsClickListener(OnItemViewsClickListener listener) {
        clickListener = listener;
    }

    public int getContactSectionId() {
        return contactSectionId;
    }

    public int getBinderSectionId() {
        return binderSectionId;
    }

    /**
     * Counts only the two backing lists plus a fixed 3; it is separate from the adapter's own row
     * count.
     */
    public int getTotalCount() {
        return contactItems.size() + binderItems.size() + 3;
    }

    public List getBinderItems() {
        return binderItems;
    }

    public List getContactItems() {
        return contactItems;
    }

    public SearchItem getContactSection() {
        return contactSection;
    }

    public SearchItem getBinderSection() {
        return binderSection;
    }

    /**
     * Appends contacts at the end of the adapter rather than right after the contact header; only
     * rows parented to the contact header are taken, and each gets the header level + 1.
     */
    public void appendContacts() {
        int position = contactSection.getLevel() + 1;
        for (Iterator iterator = contactItems.iterator(); iterator.hasNext();) {
            SearchItem item = (SearchItem) iterator.next();
            if (item.getParentId() == contactSection.getId()) {
                item.setLevel(position);
                // Skips rows already in the adapter, so calling this again adds no duplicates.
                if (getPosition(item) == -1) {
                    add(item);
                }
            }
        }

        // Marks the contact header as loaded even when no contact row matched.
        contactSection.loadState = SearchItem.LoadState.ItemLoaded;
    }

    /**
     * Like appendContacts but for binderItems: top-level binders go to the end of the adapter,
     * nested rows are not visited and the header's load state is left unchanged.
     */
    public void appendBinders() {
        int position = binderSection.getLevel();
        int parent = binderSection.getId();
        position++;
        for (Iterator iterator = binderItems.iterator(); iterator.hasNext();) {
            SearchItem item = (SearchItem) iterator.next();
            if (item.getParentId() == parent) {
                item.setLevel(position);
                if (getPosition(item) == -1) {
                    add(item);
                }
            }
        }
    }

    /**
     * Inserts the binder header's direct children right after the header, plus the descendants of
     * any expanded child; depends on the header already being in the adapter.
     */
    public void addBinderSectionChildren() {
        int position = getPosition(binderSection);
        int level = binderSection.getLevel();
        int parent = binderSection.getId();
        addChildren(position, level, parent);
    }

    /**
     * Used after a row is expanded to place its children under it without a full rebuild;
     * parentItem must already be in the adapter, and its children are looked up only in
     * binderItems.
     */
    public void addChildren(SearchItem parentItem) {
        int position = getPosition(parentItem);
        int level = parentItem.getLevel();
        int parent = parentItem.getId();
        addChildren(position, level, parent);
    }

    // Inserts the children of the given parent below it, recursing into expanded ones; returns the number inserted
    private int addChildren(int position, int level, int parent) {
        // Running count of rows inserted by this call and its recursive calls; it doubles as the
        // offset past the parent for the next insert.
        int expectCount = 0;
        // Children sit one level below the level passed in. The binder section passes its own
        // level, so its children get section level + 1, and addChildren(SearchItem) passes the
        // parent's level, so those children get parent level + 1.
        level = level + 1;
        // binderItems order decides sibling order, so sort it before rebuilding if order matters.
        for (Iterator iterator = binderItems.iterator(); iterator.hasNext();) {
            SearchItem item = (SearchItem) iterator.next();
            if (item.getParentId() == parent) {
                item.setLevel(level);
                // A child already shown keeps its index and is not counted; its expanded children
                // are still inserted right after it.
                int i = getPosition(item);
                if (i == -1) {
                    expectCount++;
                    // Offsetting by the total inserted so far puts each new sibling after the
                    // previous sibling's subtree. Example: parent at 5, new expanded A with one
                    // child a1, then B: A goes to 6, a1 to 7, B to 8.
                    i = position + expectCount;
                    insertItem(i, item);
                }

                // Only expanded rows pull in their own children; collapsed rows keep them out of
                // the adapter while they remain in binderItems.
                if (item.isExpanded()) {
                    expectCount += addChildren(i, level, item.getId());
                }
            }
        }

        // Callers up the recursion add this to their own count so later siblings land after the
        // whole inserted subtree.
        return expectCount;
    }

    /**
     * Removes the rows from the adapter only; the backing lists keep them, so the next rebuildList
     * shows them again if still expanded or top level.
     */
    public void removeItems(List items) {
        SearchItem item;
        for (Iterator searchitem = items.iterator(); searchitem.hasNext();) {
            item = (SearchItem) searchitem.next();
            remove(item);
        }
    }

    /**
     * Full refresh from the backing lists; sortBinders and sortContacts both end here.
     */
    public void rebuildList() {
        // Empties only the adapter's rows; contactItems and binderItems keep their content as the
        // source for the steps below.
        clear();
        // The binder header goes back to loading on every rebuild, while appendContacts sets the
        // contact header to loaded.
        binderSection.loadState = SearchItem.LoadState.ItemLoading;
        add(contactSection);
        add(binderSection);
        // Contacts are appended after the binder header, and the next step inserts binder rows
        // directly after that header, so the binder rows end up between the binder header and the
        // contact rows.
        appendContacts();
        addBinderSectionChildren();
        // A single notify after all adds and inserts makes the view redraw once for the whole
        // rebuild.
        notifyDataSetChanged();
    }

    /**
     * Both headers use item type ItemNone, so newView gives them the placeholder layout and
     * bindView binds nothing for them.
     */
    private void createSectionHeaders() {
        SearchItem item = new SearchItem(getContactSectionId(), getContext().getString(R.string.Contacts), false, false, 0,
                        0, true);
        contactSection = item;
        item.itemType = SearchItem.ItemType.ItemNone;
        contactSection.sectionType = SearchItem.SectionType.SectionContact;

        item = new SearchItem(getBinderSectionId(), getContext().getString(R.string.Binders), false, true, 0,
                        0, true);
        binderSection = item;
        binderSection.itemType = SearchItem.ItemType.ItemNone;
        binderSection.sectionType = SearchItem.SectionType.SectionBinder;
    }

    /**
     * Only swaps the argument order for the base insert(item, position).
     */
    public void insertItem(int position, SearchItem item) {
        insert(item, position);
    }

    /**
     * Unlike rebuildList, this also empties both backing lists, so a later rebuild shows only the
     * two headers.
     */
    public void clearAll() {
        super.clear();
        binderItems.clear();
        contactItems.clear();
    }

    /**
     * Sorting reorders binderItems, which sets sibling order at every depth because addChildren
     * walks this list; the rebuild then shows the new order.
     */
    public void sortBinders() {
        Collections.sort(binderItems, binderComparator);
        rebuildList();
    }

    /**
     * Reorders contactItems; appendContacts adds rows in list order on the rebuild that follows.
     */
    public void sortContacts() {
        Collections.sort(contactItems, contactComparator);
        rebuildList();
    }

    /**
     * Fills a view that newView already built for this row's type and tagged with a ViewHolder.
     */
    @Override
    protected void bindView(View view, Context context, int position) {
        SearchItem item = (SearchItem) getItem(position);
        Log.d(TAG, "bindView position=" + position + " type=" + item.itemType);
        // The item is read and logged before this check, so a null view still needs a valid
        // position.
        if (view == null) {
            return;
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        // Recycled views keep their click listener, so the tag is refreshed to the row now bound;
        // the listener reads it at tap time.
        if (holder.expandButton != null) {
            holder.expandButton.setTag(item);
        }
        switch (item.itemType) {
            case ItemContact:
                bindContact(item, holder);
                break;
            case ItemBinder:
                bindBinder(item, holder);
                break;
            case ItemBinderFeed:
                bindBinderFeed(item, holder);
                break;
            case ItemBinderUser:
                bindBinderUser(item, holder);
                break;
            case ItemBinderTransaction:
                bindBinderTransaction(item, holder);
                break;
            case ItemBinderPage:
                bindBinderPage(item, holder);
                break;
            case ItemBinderFile:
                bindBinderFile(item, holder);
                break;
            case ItemBinderTodo:
                bindBinderTodo(item, holder);
                break;

            // Header rows (ItemNone) and ItemBinderSearchRoot reach here and keep their
            // placeholder layout unbound.
            default:
                break;
        }
    }

    /**
     * Inflates per item type; because getItemViewType returns the same item type, a recycled view
     * always comes back to a row of the type it was built for.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        SearchItem item = (SearchItem) getItem(position);
        View view = null;
        Log.d(TAG, "newView position=" + position + " type=" + item.itemType);

        switch (item.itemType) {
            case ItemNone:
                // Inflated with a null parent, so the root's layout params from the XML are not
                // applied here.
                view = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;
            case ItemContact:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_contact,
                                null);
                break;
            case ItemBinder:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder,
                                null);
                break;
            case ItemBinderFeed:
            case ItemBinderTransaction:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail,
                                null);
                break;
            case ItemBinderTodo:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_todo,
                                null);
                break;
            case ItemBinderPage:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail,
                                null);
                break;
            case ItemBinderFile:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail,
                                null);
                break;
            case ItemBinderUser:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_user,
                                null);
                break;
            case ItemBinderSearchRoot:
                view = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;

            default:
                break;
        }
        // An item type outside the switch leaves view null, so no holder is made for it.
        if (view != null) {
            ViewHolder holder = createHolder(item.itemType, view);
            view.setTag(holder);
            // Only binder layouts set expandButton (see createHolder), so only binder rows get
            // this listener.
            if (holder.expandButton != null) {
                holder.expandButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the item stored on the button by bindView, not the item captured
                        // when the view was built, since the view is reused.
                        SearchItem item = (SearchItem) v.getTag();
                        int position = getPosition(item);
                        // getPosition gives -1 once the row has left the adapter, and such taps
                        // are dropped.
                        if (clickListener != null && position >= 0) {
                            clickListener.onExpandViewClicked(v, position);
                        }
                    }
                });
            }
        }

        // Every view this method returns is registered with ImageRecycler for this adapter.
        ImageRecycler.addAdapterView(this, view);

        return view;
    }

    /**
     * Handles three data kinds, checked in this order: UserContact, UserTeam, UserObject; the
     * first match decides which layout fields are filled.
     */
    private void bindContact(SearchItem contact, ViewHolder holder) {
        UserContact userContact = null;
        UserTeam userTeam = null;
        UserObject userObject = null;

        if (contact.data instanceof UserContact) {
            userContact = (UserContact) contact.data;
        } else if (contact.data instanceof UserTeam) {
            userTeam = (UserTeam) contact.data;
        } else if (contact.data instanceof UserObject) {
            userObject = (UserObject) contact.data;
        }

        // The row title is the text shown and highlighted, whatever the data kind.
        String displayName = contact.getTitle();

        wordToSpan.highlight(displayName, contact.keyword).into(holder.displayName);

        if (userTeam != null) {
            holder.avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
            holder.email.setText(R.string.Team);
            // For example, a team with 4 members shows the Members string followed by "(4)".
            String info = getContext().getString(R.string.Members) + "("
                            + String.valueOf(userTeam.getMemberCount()) + ")";
            holder.status.setText(info);
            holder.status.setVisibility(View.VISIBLE);
        } else if (userContact != null) {
            String picture2x = userContact.getPicture2x();
            holder.avatar.loadDefaultAvatar(picture2x, UserNameUtil.getInitials(userContact));
            holder.email.setText(userContact.getEmail());
            // With only one part set the text keeps the dash, for example "(Sales-)"; the status
            // is hidden only when both parts are empty.
            holder.status.setText("(" + userContact.getDivision() + "-" + userContact.getDepartment()
                            + ")");
            if (TextUtils.isEmpty(userContact.getDivision()) && TextUtils.isEmpty(userContact.getDepartment())) {
                holder.status.setVisibility(View.GONE);
            } else {
                holder.status.setVisibility(View.VISIBLE);
            }
        } else if (userObject != null) {
            String picture2x = userObject.getPicture2x();
            holder.avatar.loadDefaultAvatar(picture2x, UserNameUtil.getInitials(userObject));
            holder.email.setText(userObject.getEmail());
            String teamName = null;
            // Status is set only for team members, and hidden when the team name is empty.
            if (userObject instanceof TeamMember) {
                teamName = ((TeamMember) userObject).getTeamName();
                holder.status.setText("(" + teamName + ")");
                if (!TextUtils.isEmpty(teamName)) {
                    holder.status.setVisibility(View.VISIBLE);
                } else {
                    holder.status.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Shows either the expand button or a loading spinner, or neither, depending on whether the
     * binder has or can load children and whether it is loading.
     */
    private void bindBinder(SearchItem binder, ViewHolder holder) {
        String displayName = binder.getTitle();

        wordToSpan.highlight(displayName, binder.keyword).into(holder.displayName);

        UserBinder userBinder = (UserBinder) binder.data;
        // coverContainer is null when the binder layout has no avatar_container view.
        if (holder.coverContainer != null)
            holder.coverContainer.showCover(userBinder);

        // expandButton and loadingProgress are set for every ItemBinder holder, so they can be
        // used here without null checks.
        if (binder.hasChildren() || binder.canLoadChildren()) {
            holder.expandButton.setVisibility(View.VISIBLE);
            holder.loadingProgress.setVisibility(View.GONE);
            // The icon follows the expanded flag: search_expand while expanded, search_collapse
            // while collapsed.
            if (binder.isExpanded()) {
                holder.expandButton.setImageResource(R.drawable.search_expand);
            } else {
                holder.expandButton.setImageResource(R.drawable.search_collapse);
            }

            // A binder whose children can be loaded but have not been loaded yet hides the button
            // again, after it was made visible above.
            if (binder.canLoadChildren() && !binder.hasLoadedChildren()) {
                holder.expandButton.setVisibility(View.GONE);
            }
        } else {
            // With no children and none loadable, the spinner shows only while the binder reports
            // loading.
            if (binder.isLoading()) {
                holder.expandButton.setVisibility(View.GONE);
                holder.loadingProgress.setVisibility(View.VISIBLE);
            } else {
                holder.expandButton.setVisibility(View.GONE);
                holder.loadingProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a feed row: the highlighted title, the actor's avatar and the creation time.
     */
    private void bindBinderFeed(SearchItem feedItem, ViewHolder holder) {

        BinderFeed feed = (BinderFeed) feedItem.data;

        // The title is set only when the feed has a binder comment; otherwise the recycled view
        // keeps its previous text.
        if (holder.displayName != null && feed.getBinderComment() != null) {
            wordToSpan.highlight(feedItem.getTitle(), feedItem.keyword).into(holder.displayName);

            if (holder.displayName instanceof EditText) {
                // indexOf is case sensitive, so a keyword that differs in case from the title gets
                // no selection. Example: title "Meeting notes" and keyword "notes" give pos 8 and
                // select 8 to 13.
                int pos = feedItem.getTitle().indexOf(feedItem.keyword);
                if (pos != -1) {
                    EditText name = (EditText) holder.displayName;
                    name.setSelection(pos, pos + feedItem.keyword.length());
                    // The cursor is hidden so the selection reads as a highlight rather than an
                    // edit position.
                    name.setCursorVisible(false);
                }
            }
        }
        holder.pageCover.setVisibility(View.GONE);
        holder.avatar.setVisibility(View.VISIBLE);
        // With no actor the avatar gets an empty URL along with the initials of a null actor.
        String avatarUrl = "";
        BinderMember actor = null;
        if (feed != null) {
            actor = feed.getActor();
        }
        if (actor != null) {
            avatarUrl = actor.getPicture();
        }
        holder.avatar.loadAvatar(avatarUrl, ContactItem.getUserInitials(actor));
        // dateTime is set by createHolder for feed and transaction layouts, and this check covers
        // layouts without the view.
        if (holder.dateTime != null) {
            holder.dateTime.setVisibility(View.VISIBLE);
            long date = feed.getCreatedTime();
            holder.dateTime.setText(DateFormatUtil.formatDateTime(date, false));
        }
    }

    /**
     * Same display as bindBinderFeed, but the title depends on the transaction's content and the
     * avatar comes from its creator.
     */
    private void bindBinderTransaction(SearchItem feedItem, ViewHolder holder) {

        BinderTransaction feed = (BinderTransaction) feedItem.data;

        // No content means the title text is left as the recycled view had it.
        if (holder.displayName != null && feed.getContent() != null) {
            wordToSpan.highlight(feedItem.getTitle(), feedItem.keyword).into(holder.displayName);

            if (holder.displayName instanceof EditText) {
                int pos = feedItem.getTitle().indexOf(feedItem.keyword);
                if (pos != -1) {
                    EditText name = (EditText) holder.displayName;
                    name.setSelection(pos, pos + feedItem.keyword.length());
                    name.setCursorVisible(false);
                }
            }
        }
        holder.pageCover.setVisibility(View.GONE);
        holder.avatar.setVisibility(View.VISIBLE);
        // Falls back to an empty URL when there is no creator.
        String avatarUrl = "";
        BinderMember creator = null;
        if (feed != null) {
            creator = feed.getCreator();
        }
        if (creator != null) {
            avatarUrl = creator.getPicture();
        }
        holder.avatar.loadAvatar(avatarUrl, ContactItem.getUserInitials(creator));
        if (holder.dateTime != null) {
            holder.dateTime.setVisibility(View.VISIBLE);
            long date = feed.getCreatedTime();
            holder.dateTime.setText(DateFormatUtil.formatDateTime(date, false));
        }
    }

    /**
     * Shows a binder member: the avatar, the first name or the email as the highlighted title, and
     * the email below it.
     */
    private void bindBinderUser(SearchItem feedItem, ViewHolder holder) {

        BinderMember actor = (BinderMember) feedItem.data;

        holder.avatar.setVisibility(View.VISIBLE);
        String avatarUrl = actor.getPicture();
        holder.avatar.loadAvatar(avatarUrl, ContactItem.getUserInitials(actor));

        // An empty first name makes the email serve as both the title and the second line.
        if (!TextUtils.isEmpty(actor.getFirstName())) {
            wordToSpan.highlight(actor.getFirstName(), feedItem.keyword).into(holder.displayName);
        } else {
            wordToSpan.highlight(actor.getEmail(), feedItem.keyword).into(holder.displayName);
        }
        holder.email.setText(actor.getEmail());
    }

    /**
     * The page's small thumbnail goes into pageCover, with the search_page drawable passed along
     * to the loader.
     */
    private void bindBinderPage(SearchItem pageItem, ViewHolder holder) {
        BinderPage object = (BinderPage) pageItem.data;
        // The cover was hidden in createHolder and is made visible here once the image is set.
        MXImageLoader.loadPageThumbnailForSmallIcon(object, holder.pageCover,
                        R.drawable.search_page);
        holder.pageCover.setVisibility(View.VISIBLE);
        wordToSpan.highlight(pageItem.getTitle(), pageItem.keyword).into(holder.displayName);
    }

    /**
     * Files show a type-based icon from CoreFileUtil instead of a loaded thumbnail.
     */
    private void bindBinderFile(SearchItem fileItem, ViewHolder holder) {
        BinderFile object = (BinderFile) fileItem.data;
        // The false flag passed here selects one of CoreFileUtil's icon variants.
        holder.pageCover.setImageResource(CoreFileUtil.getFileTypeIcon(object, false));
        holder.pageCover.setVisibility(View.VISIBLE);
        wordToSpan.highlight(fileItem.getTitle(), fileItem.keyword).into(holder.displayName);
    }

    private void bindBinderTodo(SearchItem todoItem, ViewHolder holder) {
        BinderTodo object = (BinderTodo) todoItem.data;
        wordToSpan.highlight(object.getName(), todoItem.keyword).into(holder.displayName);
    }


    /**
     * Called once per inflated view; the holder it returns stays on the view as its tag for every
     * later bindView.
     */
    private ViewHolder createHolder(SearchItem.ItemType type, View view) {
        ViewHolder holder = new ViewHolder();
        // Looked up for every type, so a layout without tv_display_name leaves it null.
        holder.displayName = (TextView) view.findViewById(R.id.tv_display_name);
        switch (type) {
            case ItemContact:
                holder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.displayName = (TextView) view.findViewById(R.id.tv_display_name);
                holder.status = (TextView) view.findViewById(R.id.tv_status);
                holder.email = (TextView) view.findViewById(R.id.tv_email);
                break;
            case ItemBinder:
                holder.coverContainer = (BinderCoverContainer) view.findViewById(R.id.avatar_container);
                holder.expandButton = (ImageView) view.findViewById(R.id.iv_expand);
                // Binder rows start with the button and spinner hidden, and bindBinder decides
                // which one to show.
                holder.expandButton.setVisibility(View.GONE);
                holder.loadingProgress = (ProgressBar) view.findViewById(R.id.pb_loading);
                holder.loadingProgress.setVisibility(View.GONE);

                break;
            case ItemBinderFeed:
                //fall through
            case ItemBinderTransaction:
                holder.space = view.findViewById(R.id.v_space);
                holder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.pageCover = (ImageView) view.findViewById(R.id.iv_page_cover);
                holder.displayName = (TextView) view.findViewById(R.id.tv_display_name);
                holder.dateTime = (TextView) view.findViewById(R.id.tv_date_time);
                break;
            case ItemBinderTodo:
                holder.space = view.findViewById(R.id.v_space);
                holder.displayName = (TextView) view.findViewById(R.id.tv_display_name);
                break;
            // Page and file rows get a 30dp indent from the space view, and both icons start
            // hidden; bindBinderPage and bindBinderFile then show pageCover.
            case ItemBinderPage:
                //fall through
            case ItemBinderFile:
                holder.space = view.findViewById(R.id.v_space);
                holder.pageCover = (ImageView) view.findViewById(R.id.iv_page_cover);
                holder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.displayName = (TextView) view.findViewById(R.id.tv_display_name);
                // The width is converted from dp to pixels for the current display before it is
                // applied.
                ViewGroup.LayoutParams params = holder.space.getLayoutParams();
                params.width = UIDevice.dip2px(getContext(), 30.0F);
                holder.space.setLayoutParams(params);
                holder.avatar.setVisibility(View.GONE);
                holder.pageCover.setVisibility(View.GONE);
                break;
            case ItemBinderUser:
                holder.space = view.findViewById(R.id.v_space);
                holder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.displayName = (TextView) view.findViewById(R.id.tv_display_name);
                holder.email = (TextView) view.findViewById(R.id.tv_email);
                break;
            default:
                break;
        }

        return holder;
    }


    /**
     * Every value returned by getItemViewType must be below this count, so ItemMaxId must stay
     * greater than any item type's value.
     */
    @Override
    public int getViewTypeCount() {
        return SearchItem.ItemType.ItemMaxId.getValue();
    }

    /**
     * Uses the item type's numeric value directly as the view type, so rows of one type share
     * recycled views.
     */
    @Override
    public int getItemViewType(int position) {
        SearchItem item = (SearchItem) getItem(position);
        int type = item.itemType.getValue();
        Log.d(TAG, "getItemViewType position=" + position + " type=" + type);
        return type;
    }
}
