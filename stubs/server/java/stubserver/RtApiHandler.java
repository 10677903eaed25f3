// Part of the stand-in for the app's servers: the live channels, tokens and messages of RtApi.
package stubserver;

class RtApiHandler {

    private final Store mStore;

    RtApiHandler(Store store) {
        mStore = store;
    }

    void register(Router r) {
    }
}
