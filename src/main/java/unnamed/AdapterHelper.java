package unnamed;

/** Helper a dialog fragment keeps for its list adapter; it holds no state yet. */
public class AdapterHelper {
}
