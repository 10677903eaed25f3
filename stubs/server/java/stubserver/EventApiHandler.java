// Part of the stand-in for the app's servers: the forums and webinars of EventApi.
package stubserver;

class EventApiHandler {

    private final Store mStore;

    EventApiHandler(Store store) {
        mStore = store;
    }

    void register(Router r) {
    }
}
