package unnamed;

/**
 * Told when the user picks a row of the navigation drawer.
 */
public interface DrawerListener {

	public void onModuleSelected(DrawerEntry entry);
}
