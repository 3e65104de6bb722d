package app.property;

/**
 * The registry under the name the app's own classes import; one registry with {@link o.fi}.
 */
public class fi extends o.fi {
    private fi() {
    }
}
