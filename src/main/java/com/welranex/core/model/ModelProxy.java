/*
 * Static entry points that send a numbered action to a Model. asyRequest calls exec with a wrapper
 * callback, and synRequest returns execWithResult's value. The shorter overloads pass null for any
 * missing parameters or callback.
 */
package com.welranex.core.model;

public class ModelProxy {

    /**
     * Asynchronous request
     */
    public static void asyRequest(Model model, int action) {
        asyRequest(model, action, null, null);
    }

    public static void asyRequest(Model model, int action, Object parameters) {
        asyRequest(model, action, parameters, null);
    }

    public static <T> void asyRequest(Model model, int action, ModelProxy.Response<T> response) {
        asyRequest(model, action, null, response);
    }

    /**
     * The wrapper lets a model call back without null checks; with a null response, results and
     * errors are swallowed.
     */
    public static <T> void asyRequest(final Model model, int action, Object parameters, final ModelProxy.Response<T> response) {
        model.exec(action, parameters, new ModelProxy.Response<T>() {
            @Override
            public void onSuccessful(T object) {
                if (response != null) {
                    response.onSuccessful(object);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (response != null) {
                    response.onError(error);
                }
            }
        });
    }

    /**
     * Synchronous request
     */
    public static void synRequest(Model model, int action) {
        // The void forms discard whatever execWithResult returns.
        synRequest(model, action, null, null);
    }

    public static void synRequest(Model model, int action, Object parameters) {
        synRequest(model, action, parameters, null);
    }

    public static <T> T synRequest(Model model, int action, Class<T> cls) {
        return synRequest(model, action, null, cls);
    }

    public static <T> T synRequest(Model model, int action, Object parameters, Class<T> cls) {
        // This is an unchecked cast, so a result of another type fails with ClassCastException
        // where the caller assigns it, not here; cls only fixes T.
        return (T) model.execWithResult(action, parameters);
    }

    /**
     * Model State Listener
     */
    public interface Response<T> {
        void onSuccessful(T object);

        void onError(Throwable error);
    }
}
