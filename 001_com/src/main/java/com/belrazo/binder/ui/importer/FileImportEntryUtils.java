/*
 * Decides which entries of the file-import bar may appear and how they look, all keyed by small
 * integer entry ids. Several independent gates each answer for one id: BinderTypeFilter by binder
 * type, OrgFileImportConfig by the organization's feature mask and to-do switch, EntryEnablement
 * by boolean resource flags plus the cloud storage provider's own list, and DeviceSupport by OS
 * level. EntryIdStore keeps the user's per-entry on/off choices in SharedPreferences, written
 * under a separate stored id. EntryType resolves icon and label resources, asking the cloud
 * provider first for cloud entries. The cloud provider is looked up once, when EntryType is first
 * initialised, and EntryEnablement reads it from there.
 */
package com.belrazo.binder.ui.importer;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.util.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FileImportEntryUtils {
    private static final String TAG = "com.belrazo.binder.ui.importer.b";

    /**
     * Whether the entry may be served by the partner's cloud storage provider.
     */
    public static boolean isSpecialEntry(int i) {
        // Entries 13, 14, 15 and 20 are the cloud entries; every other id, including ids not
        // listed here, answers false. This test drives the provider lookups in EntryEnablement and
        // EntryType, and the presenter uses it to mark these entries non-editable.
        switch (i) {
            case 13:
            case 14: // 14: Dropbox
            case 15:
            case 20: // 20: OneDrive
                return true;
            case 16:
            case 17:
            case 18:
            case 19:
            case 21: // 21: more
            default:
                return false;
        }
    }

    /**
     * The folder entry (0) and the "More" entry (21) are always listed by the bar itself, so
     * the user cannot remove them.
     */
    public static boolean isUnRemovableEntry(int entryId) {
        return entryId == 0 || entryId == 21;
    }

    /**
     * Entries served by the cloud storage provider show the provider's own coloured icon, so no
     * branding tint is laid over them.
     */
    public static boolean isNoColorFilter(int entryId) {
        // Same set as isSpecialEntry, so exactly ids 13, 14, 15 and 20 skip the tint.
        return isSpecialEntry(entryId);
    }

    /**
     * Entry Filter
     */
    static final class EntryFilter {
        // entry id -> feature mask bit
        private static final SparseIntArray MASKS = new SparseIntArray(16);
        static {
            // Each id maps to one bit of an organization feature mask. Ids left out, such as 0, 8
            // and 16 to 19, read back as 0 from get, which accepts treats as always allowed.
            MASKS.put(2, 0x00000002);
            MASKS.put(3, 0x00000004);
            MASKS.put(6, 0x00000001);
            MASKS.put(7, 0x00000008);
            MASKS.put(9, 0x00004000);
            MASKS.put(10, 0x00002000);
            MASKS.put(11, 0x00000010);
            MASKS.put(12, 0x00000020);
            MASKS.put(13, 0x00000800);
            MASKS.put(14, 0x00000200);
            MASKS.put(15, 0x00000100);
            MASKS.put(20, 0x00008000);
            MASKS.put(21, 0x00000080);
            MASKS.put(4, 0x00020000);
            MASKS.put(1, 0x00010000);
            MASKS.put(5, 0x00040000);
        }

        /**
         * Bit set of allowed features; a set bit permits every entry mapped to it.
         */
        private int mask;

        EntryFilter(int mask) {
            this.mask = mask;
        }

        boolean accepts(int entryId) {
            // Worked example: with mask 0x00000002, entry 2 (bit 0x2) passes, entry 3 (bit 0x4)
            // fails, and entry 0, which has no bit, passes.
            int mask = MASKS.get(entryId);
            return mask == 0 || (this.mask & mask) != 0;
        }
    }

    /**
     * Binder Type Filter
     */
    static final class BinderTypeFilter {
        /**
         * Ids never put in the constructor are treated as enabled, so only the ids listed there
         * can be switched off by binder type.
         */
        private final SparseBooleanArray enabled = new SparseBooleanArray(16);

        BinderTypeFilter(String type) {
            // TextUtils.equals accepts null, so a null or unknown type leaves all four flags
            // false: folder, clip and to-do are then off, while contacts, whiteboard, note and
            // remote desktop stay on.
            final boolean isChat = TextUtils.equals(type, "CHAT");
            final boolean isFiles = TextUtils.equals(type, "FILES");
            final boolean isFlow = TextUtils.equals(type, "FLOW");
            final boolean isMeet = TextUtils.equals(type, "MEET");

            // The ids -2 and -1 are always off here, which keeps the matching ID_MAP keys out of
            // any list built through this filter.
            enabled.put(-2, false);
            enabled.put(-1, false);
            enabled.put(0, isFiles);           // Folder
            // Example: for "FILES" the folder and clip entries are on and to-do is off; for "CHAT"
            // clip and to-do are on and the folder is off.
            enabled.put(1, isChat || isFiles); // Clip
            enabled.put(4, !isMeet);           // Contacts
            enabled.put(6, !isFlow);           // Whiteboard
            enabled.put(7, !isFlow);           // Note
            enabled.put(11, !isFlow);          // Remote desktop
            enabled.put(8, isChat);            // To-do
        }

        boolean isEnabled(int entryId) {
            int index = enabled.indexOfKey(entryId);
            // A negative index means the id was never put, so the entry is allowed.
            return index < 0 || enabled.valueAt(index);
        }
    }

    /**
     * Device Support
     */
    static abstract class DeviceSupport {
        /**
         * Only entry 1 has an OS requirement, Lollipop (API 21) or later; every other id counts as
         * supported.
         */
        static boolean isSupported(int entryId) {
            switch (entryId) {
                case 1: // Clip
                    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
                default:
                    return true;
            }
        }
    }

    /**
     * Entry Enablement
     */
    static abstract class EntryEnablement {
        /**
         * Maps an entry id to the boolean resource id handed to Flaggr.isEnabled; ids not listed
         * need no flag.
         */
        private static final SparseIntArray ids = new SparseIntArray(8);

        // Entries enabled by the cloud storage provider
        private static SparseBooleanArray extEnabled = new SparseBooleanArray(0);

        static {
            ids.put(8, R.bool.enable_todo);
            ids.put(9, R.bool.file_import_entry_location);
            ids.put(11, R.bool.file_import_entry_desktop);
            ids.put(4, R.bool.file_import_entry_contacts);
            ids.put(21, R.bool.enable_more);

            // Reading EntryType.cloudProvider makes EntryType's static initialiser run first, so
            // the provider is already looked up here. With no provider, or a null list, extEnabled
            // stays empty and every cloud entry is off.
            if (EntryType.cloudProvider != null) {
                final List<app.binder.share.FileEntry> list
                        = EntryType.cloudProvider.getExtEntries();
                if (list != null) {
                    extEnabled = new SparseBooleanArray(list.size());
                    for (app.binder.share.FileEntry entry : list) {
                        // Each entry the provider lists is switched on by its id; a repeated id
                        // just sets the same key again.
                        extEnabled.put(entry.getId(), true);
                    }
                }
            }
        }

        static boolean isEnabled(int entryId) {
            // Cloud entries are decided only by the provider's list, never by a Flaggr flag.
            if (isSpecialEntry(entryId)) {
                final int index = extEnabled.indexOfKey(entryId);
                return index >= 0 && extEnabled.valueAt(index);
            }

            final int index = ids.indexOfKey(entryId);
            // Example: entry 8 asks Flaggr about R.bool.enable_todo, while entry 2, absent from
            // ids, is always enabled here.
            return index < 0 || Flaggr.getInstance().isEnabled(ids.valueAt(index));
        }
    }

    /**
     * ID store
     */
    public abstract static class EntryIdStore {
        // entry id -> stored id
        public static final SparseIntArray ID_MAP = new SparseIntArray(24);
        static {
            // Keys are entry ids and values are the ids written to preferences. The values are all
            // distinct, so fromStoredId can reverse the mapping. SparseIntArray keeps keys
            // ascending, and that is the order the presenter lists entries in. Ids 0, 21 and 16 to
            // 19 have no stored id.
            ID_MAP.put(-2, -2);
            ID_MAP.put(-1, -1);
            ID_MAP.put(1, 14);
            ID_MAP.put(2, 3);
            ID_MAP.put(3, 4);
            ID_MAP.put(4, 16);
            ID_MAP.put(5, 2);
            ID_MAP.put(6, 1);
            ID_MAP.put(7, 0);
            ID_MAP.put(8, 12);
            ID_MAP.put(9, 7);
            ID_MAP.put(10, 5);
            ID_MAP.put(11, 6);
            ID_MAP.put(12, 8);
            ID_MAP.put(13, 11);
            ID_MAP.put(14, 9);
            ID_MAP.put(15, 13);
            ID_MAP.put(20, 15);
        }

        /**
         * Prefers the "ids-v2" key. If only the old "ids" key exists, it is parsed, rewritten as
         * "ids-v2" and removed in a single apply. With neither key the result is empty, which
         * isEnabled reads as every entry enabled.
         */
        public static SparseBooleanArray load(SharedPreferences prefs) {
            SparseBooleanArray ids;
            if (prefs.contains("ids-v2")) {
                final String raw = prefs.getString("ids-v2", "");
                ids = parseV2(raw);
            } else if (prefs.contains("ids")) {
                final String raw = prefs.getString("ids", "");
                // The old format stored only enabled entries, so each id it lists becomes true,
                // and ids it omits stay absent and still read as enabled.
                ids = parseV1(raw);

                // Migrate old configurations to the v2 format
                prefs.edit().putString("ids-v2", toPrefString(ids))
                        .remove("ids").apply();
            } else {
                ids = new SparseBooleanArray(0);
            }

            return ids;
        }

        /**
         * Rewrites the whole map under "ids-v2"; preference listeners on that key, such as the
         * presenter, rebuild from it.
         */
        public static void save(SharedPreferences prefs, SparseBooleanArray ids) {
            prefs.edit().putString("ids-v2", toPrefString(ids)).apply();
        }

        public static boolean isEnabled(int entryId, SparseBooleanArray ids) {
            // A missing id counts as enabled, so an entry the user never saved a choice for is
            // shown until it is turned off.
            final int index = ids.indexOfKey(entryId);
            return index < 0 || ids.valueAt(index);
        }

        private static int toStoredId(int entryId) {
            final int index = ID_MAP.indexOfKey(entryId);
            // An entry id outside ID_MAP is written as stored id -1.
            return index >= 0 ? ID_MAP.valueAt(index) : -1;
        }

        private static int fromStoredId(int storedId) {
            // Linear search over the values; an unknown stored id maps back to entry -1.
            final int index = ID_MAP.indexOfValue(storedId);
            return index >= 0 ? ID_MAP.keyAt(index) : -1;
        }

        /**
         * Example: {1: true, 7: false} becomes "14=1;0=0", with pairs in ascending entry-id order
         * and no trailing separator.
         */
        private static String toPrefString(SparseBooleanArray ids) {
            final int size = ids.size();
            final StringBuilder sb = new StringBuilder(size * 4);
            for (int index = 0; index < size; index ++) {
                sb.append(toStoredId(ids.keyAt(index)))
                        .append("=")
                        .append(String.valueOf(ids.valueAt(index) ? 1 : 0));
                if (index != size - 1) sb.append(";");
            }
            return sb.toString();
        }

        private static SparseBooleanArray parseV2(String raw) {
            // Reverses toPrefString, so "14=1;0=0" gives {1: true, 7: false}. Pairs without
            // exactly one "=" are skipped, so an empty string yields an empty array.
            final String[] pairs = raw.split(";");
            final SparseBooleanArray ids = new SparseBooleanArray(pairs.length);
            for (String pair : pairs) {
                final String[] parts = pair.split("=");
                if (parts.length == 2) {
                    ids.put(fromStoredId(Integer.valueOf(parts[0])),
                            Integer.valueOf(parts[1]) != 0);
                }
            }

            return ids;
        }

        private static SparseBooleanArray parseV1(String raw) {
            // The old format is a ";"-separated list of stored ids that are all enabled; for
            // example "14;0" gives {1: true, 7: true}. Empty pieces are skipped.
            final String[] parts = raw.split(";");
            final SparseBooleanArray ids = new SparseBooleanArray(parts.length);
            for (String part : parts) {
                if (TextUtils.isEmpty(part)) continue;
                ids.put(fromStoredId(Integer.valueOf(part)), true);
            }

            return ids;
        }
    }

    /**
     * Entry configuration provided by organization.
     */
    public final static class OrgFileImportConfig {
        // entry id -> feature mask bit
        private static final SparseIntArray FLAGS = new SparseIntArray(16);
        /**
         * Keyed by mask bit, not by entry id; each value names the JSON option whose 0 value
         * clears that bit.
         */
        private static final SparseArray NAMES = new SparseArray(20);
        static {
            FLAGS.put(2, 0x00000002);
            FLAGS.put(3, 0x00000004);
            FLAGS.put(6, 0x00000001);
            FLAGS.put(7, 0x00000008);
            FLAGS.put(9, 0x00004000);
            FLAGS.put(10, 0x00002000);
            FLAGS.put(11, 0x00000010);
            FLAGS.put(12, 0x00000020);
            FLAGS.put(13, 0x00000800);
            FLAGS.put(14, 0x00000200);
            FLAGS.put(15, 0x00000100);
            FLAGS.put(20, 0x00008000);
            FLAGS.put(21, 0x00000080);
            FLAGS.put(4, 0x00020000);
            FLAGS.put(1, 0x00010000);
            FLAGS.put(5, 0x00040000);

            // The item names
            NAMES.put(1, "plusNewPage");
            NAMES.put(2, "plusGallery");
            NAMES.put(4, "plusCamera");
            NAMES.put(8, "plusWebDoc");
            NAMES.put(8192, "plusWebClip");
            NAMES.put(16, "plusDesktopRemote");
            NAMES.put(32, "plusBinderPage");
            NAMES.put(256, "plusBox");
            NAMES.put(512, "plusDropbox");
            NAMES.put(1024, "plusEvernote");
            NAMES.put(2048, "plusGoogleDrive");
            NAMES.put(4096, "plusWebDAV");
            NAMES.put(16384, "plusLocation");
            NAMES.put(32768, "plusOneDrive");
            NAMES.put(131072, "plusLocalContact");
            NAMES.put(65536, "plusClip");
            NAMES.put(262144, "plusLocalSD");
        }

        /**
         * To-do (entry 8) has no mask bit and is governed only by this switch, which defaults to
         * on.
         */
        private boolean showTodo = true;
        /**
         * The low 20 bits are set, which covers every bit in FLAGS, so everything is allowed until
         * a configuration clears a bit.
         */
        private int mask = 0x000fffff;

        public static int parseAddFileMask(String json) {
            Log.i(TAG, "FileImport getAddFileFeatureMask json = {}", json);

            // Starts with every bit allowed and clears only bits whose option is present,
            // non-empty and numerically 0, so missing options keep their feature. Example:
            // {"plusGallery":"0"} clears 0x2, giving 0x000ffffd, which disables entry 2.
            int mask = 0x000fffff;
            if (!TextUtils.isEmpty(json)) {
                try {
                    final JSONObject jsonObject = new JSONObject(json);
                    final int size = NAMES.size();
                    for (int index = 0; index < size; index++) {
                        String option = (String) NAMES.valueAt(index);
                        // getInt also accepts numeric strings. A non-numeric value throws
                        // JSONException, which ends the loop but keeps the bits already cleared.
                        if (jsonObject.has(option)
                                && !TextUtils.isEmpty(jsonObject.getString(option))) {
                            if (jsonObject.getInt(option) == 0) {
                                mask &= ~(NAMES.keyAt(index));
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Unparseable JSON lands here before any bit is cleared, so the full mask is
                    // returned.
                    e.printStackTrace();
                }
            }
            return mask;
        }

        /**
         * A null map, which the presenter passes before the owner capability arrives, keeps the
         * defaults: all bits allowed and to-do shown.
         */
        OrgFileImportConfig(Map tags) {
            if (tags != null) {
                if (tags.containsKey("JSON_Android_Add_File_Options")) {
                    mask = parseAddFileMask((String) tags
                            .get("JSON_Android_Add_File_Options"));
                    Log.i(TAG, "FileImport OrgConfig mask = {}", mask);
                }

                try {
                    if (tags.containsKey("Show_Todo") &&
                            !TextUtils.isEmpty((CharSequence) tags.get("Show_Todo"))) {
                        // "0" hides to-do and any other number shows it. A non-numeric or
                        // non-string value throws, is caught below, and leaves showTodo unchanged.
                        showTodo = Integer.valueOf((String) tags.get("Show_Todo")) != 0;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Whether an entry is enabled by org configuration.
         *
         * @param entryId The entry id
         * @return {@code true} enabled, {@code false} otherwise.
         */
        boolean isEnabled(int entryId) {
            if (entryId == 8) {
                return showTodo;
            }

            // Entries without a bit, for example the folder (0), are always enabled by the
            // organization.
            final int index = FLAGS.indexOfKey(entryId);
            return index < 0 || (FLAGS.valueAt(index) & mask) != 0;
        }
    }

    /**
     * File import entry type resources.
     */
    public abstract static class EntryType {
        /**
         * Taken from the partner service factory in the static block. It may be null, in which
         * case only the local RESOURCES table is used.
         */
        private static CloudStorageServiceProvider cloudProvider;
        /**
         * Maps an entry id to an {icon drawable, label string} pair. Ids 13 and 15 have no local
         * pair and depend on the provider.
         */
        private static final SparseArray RESOURCES = new SparseArray(20);
        static {
            // Runs on the first use of EntryType, or of EntryEnablement, which reads
            // cloudProvider, and calls ApplicationDelegate.getInstance() at that moment.
            final PartnerServiceFactory factory = ApplicationDelegate
                    .getInstance().getPartnerServiceFactory();
            if (factory != null) {
                cloudProvider = factory.getCloudStorageProvider();
            } else {
                cloudProvider = null;
            }

            // Resource IDs
            RESOURCES.put(0,
                    new int[]{R.drawable.menu_add_folder, R.string.Label_Folder});
            RESOURCES.put(1,
                    new int[]{R.drawable.menu_add_clip, R.string.Clip2});
            RESOURCES.put(2,
                    new int[]{R.drawable.menu_add_gallery, R.string.Gallery});
            RESOURCES.put(3,
                    new int[]{R.drawable.menu_add_photo, R.string.Camera});
            RESOURCES.put(4,
                    new int[]{R.drawable.menu_add_contact, R.string.Contacts});
            RESOURCES.put(5,
                    new int[]{R.drawable.menu_add_local_sd, R.string.Local});
            RESOURCES.put(6,
                    new int[]{R.drawable.menu_add_newpage, R.string.Whiteboard});
            RESOURCES.put(7,
                    new int[]{R.drawable.menu_add_note, R.string.Note});
            RESOURCES.put(8,
                    new int[]{R.drawable.menu_add_todo, R.string.To_Do_});
            RESOURCES.put(9,
                    new int[]{R.drawable.menu_add_location, R.string.Location});
            RESOURCES.put(10,
                    new int[]{R.drawable.menu_add_browser, R.string.web});
            RESOURCES.put(11,
                    new int[]{R.drawable.menu_add_desktop, R.string.Remote});
            RESOURCES.put(12,
                    new int[]{R.drawable.menu_add_binderpage, R.string.Binder});

            RESOURCES.put(14,
                    new int[]{R.drawable.cloud_dropbox, R.string.Dropbox});
            RESOURCES.put(20,
                    new int[]{R.drawable.cloud_onedrive, R.string.OneDrive});

            RESOURCES.put(21,
                    new int[]{R.drawable.menu_add_more, R.string.More});
        }

        /**
         * A provider result of 0 means it has no icon, so the local table is tried next. The
         * method returns 0 when neither source has one, for example entry 13 with no provider.
         */
        public static int getIconRes(int entryId) {
            int res = 0;
            if (isSpecialEntry(entryId) && cloudProvider != null) {
                res = cloudProvider.getIconRes(entryId);
            }

            if (res == 0) {
                final int index = RESOURCES.indexOfKey(entryId);
                if (index >= 0) {
                    res = ((int[]) RESOURCES.valueAt(index))[0];
                }
            }

            return res;
        }

        /**
         * Same lookup order as getIconRes, but reads the second element of the pair.
         */
        public static int getLabelRes(int entryId) {
            int res = 0;
            if (isSpecialEntry(entryId) && cloudProvider != null) {
                res = cloudProvider.getLabelRes(entryId);
            }

            if (res == 0) {
                final int index = RESOURCES.indexOfKey(entryId);
                if (index >= 0) {
                    res = ((int[]) RESOURCES.valueAt(index))[1];
                }
            }

            return res;
        }
    }
}
