/*
 * Lazily creates one process-wide store, using double-checked locking on the volatile instance,
 * that holds an insertion-ordered selection map and an enabled flag; clearSelections empties the
 * map and turns the flag off.
 */
package chat.ui;

import java.util.LinkedHashMap;
import java.util.Map;

public class SelectionStore {
    private static volatile SelectionStore instance;
    private Map selections = new LinkedHashMap();
    private boolean enabled;

    public static SelectionStore getInstance() {
        if (instance == null) {
            synchronized (SelectionStore.class) {
                if (instance == null) {
                    instance = new SelectionStore();
                }
            }
        }
        return instance;
    }

    public void clearSelections() {
        this.selections.clear();
        this.enabled = false;
    }
}
