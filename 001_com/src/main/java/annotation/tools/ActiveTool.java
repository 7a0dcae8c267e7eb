package annotation.tools;

/**
 * One annotation tool of the tool set: its id (which is also its type: 0 pen, 1 text,
 * 2 rectangle, 3 arrow, ...), whether the user has it switched on, and the id of the panel button
 * that shows it.
 */
public class ActiveTool {

    private final int id;
    private boolean enabled;
    private int viewId;

    public ActiveTool(int id, boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A tool is shown on the panel while it is switched on.
     */
    public boolean isActive() {
        return enabled;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    @Override
    public String toString() {
        return "ActiveTool{id=" + id + ", enabled=" + enabled + "}";
    }
}
