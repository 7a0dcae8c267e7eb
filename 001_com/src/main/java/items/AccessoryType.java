package items;

/**
 * The possible accessory-types for a {@link ListItem}.
 *
 */
public enum AccessoryType {
    /**
     * No accessory is added.
     */
    NONE,

    /**
     * A disclosure-arrow is added.
     */
    DISCLOSURE,

    /**
     * A checkmark is added.
     */
    CHECKMARK,
}
