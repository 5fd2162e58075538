package stubserver;

import java.util.Map;

/**
 * Stand-in for the app's back end: one request as an endpoint sees it.
 */
class Req {

    String method;
    String path;
    /** Query string and form body parameters (the body wins). */
    Map<String, String> params;
    /** Session token from the Authorization header or cookie, or null. */
    String sessionToken;
    /** Base address the client used, e.g. http://127.0.0.1:8080 (from the Host header). */
    String base;

    /** The parameter, or null if absent. */
    String param(String name) {
        return params.get(name);
    }

    /** The parameter; absent or empty is refused with code 1. */
    String need(String name) throws ApiError {
        String v = params.get(name);
        if (v == null || v.isEmpty()) {
            throw new ApiError(1, "缺少参数" + name);
        }
        return v;
    }
}
