package stubserver;

/**
 * Stand-in for the app's back end: a refused call, replied as {"code":code,"info":info,"data":null}.
 */
class ApiError extends Exception {

    final int code;

    ApiError(int code, String info) {
        super(info);
        this.code = code;
    }
}
