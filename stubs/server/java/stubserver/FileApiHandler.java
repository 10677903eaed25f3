// Part of the stand-in for the app's servers: the file upload (/file/upload) and profile pictures.
package stubserver;

class FileApiHandler {

    private final Store mStore;

    FileApiHandler(Store store) {
        mStore = store;
    }

    void register(Router r) {
    }
}
