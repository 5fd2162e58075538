package stubserver;

/**
 * Stand-in for the app's back end: one endpoint of the server stand-in.
 */
interface Endpoint {

    /**
     * Does the endpoint's work on the server's state (the caller holds the server's lock).
     *
     * @return the reply's {@code data} (serialised with Gson; may be null), or for a path under
     *         /web/ or /h5_host/ the HTML text of the page
     */
    Object handle(Req r) throws ApiError;
}
