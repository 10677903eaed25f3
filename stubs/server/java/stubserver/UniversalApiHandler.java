// Part of the stand-in for the app's servers: the articles, journals and top picks of UniversalApi.
package stubserver;

class UniversalApiHandler {

    private final Store mStore;

    UniversalApiHandler(Store store) {
        mStore = store;
    }

    void register(Router r) {
    }
}
