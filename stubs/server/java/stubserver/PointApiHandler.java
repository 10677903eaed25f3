// Part of the stand-in for the app's servers: the points of PointApi.
package stubserver;

class PointApiHandler {

    private final Store mStore;

    PointApiHandler(Store store) {
        mStore = store;
    }

    void register(Router r) {
    }
}
