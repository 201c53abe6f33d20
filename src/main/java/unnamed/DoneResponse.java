package unnamed;

/** A response telling that a request was carried out. */
public class DoneResponse {
}
