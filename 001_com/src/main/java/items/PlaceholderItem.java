package items;

/**
 * An empty item without a title that can be used to reserve a space.
 * 
 */
public class PlaceholderItem extends BaseItem {

	public PlaceholderItem() {
		// The title starts null, so a later setTitle(null) marks no change.
		super(null);
	}

}
