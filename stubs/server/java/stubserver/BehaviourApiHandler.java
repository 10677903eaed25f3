// Part of the stand-in for the app's servers: the behaviours (follow, favourite, upvote, donate) of BehaviourApi.
package stubserver;

class BehaviourApiHandler {

    private final Store mStore;

    BehaviourApiHandler(Store store) {
        mStore = store;
    }

    void register(Router r) {
    }
}
