// Part of the stand-in for the app's servers: the questions, answers, topics and traces of QuesApi.
package stubserver;

class QuesApiHandler {

    private final Store mStore;

    QuesApiHandler(Store store) {
        mStore = store;
    }

    void register(Router r) {
    }
}
