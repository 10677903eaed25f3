// Part of the stand-in for the app's servers: the search of SearchApi.
package stubserver;

class SearchApiHandler {

    private final Store mStore;

    SearchApiHandler(Store store) {
        mStore = store;
    }

    void register(Router r) {
    }
}
