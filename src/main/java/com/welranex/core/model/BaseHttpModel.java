/*
 * Base for models that run RxJava HTTP calls. subscribe runs the observable on the io scheduler,
 * delivers on the Android main thread, and keeps the subscription in a lazily created
 * CompositeDisposable so clear or destroy can cancel it. Items that are retrofit Responses are
 * split by status: 2xx passes the body to the callback, and any other status becomes a
 * ServerException whose message handleServerException picks. Errors end in handleErrorResponse,
 * which forwards ServerException and NetException and turns other failures into a ServerException
 * or a generic server-error Exception. A null callback drops results silently.
 */
package com.welranex.core.model;

import android.util.Log;

import com.welranex.core.ProxyApplication;
import com.welranex.core.R;
import com.welranex.core.http.retrofit.exception.NetException;
import com.welranex.core.http.retrofit.exception.ServerException;
import com.welranex.core.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;
import retrofit2.Response;

public abstract class BaseHttpModel extends Model {
    /**
     * Created on the first addDisposable and set back to null by destroy, so a model can subscribe
     * again after destroy.
     */
    private CompositeDisposable mCompositeDisposable = null;

    public void addDisposable(Disposable subscription) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(subscription);
    }

    public <T> void subscribe(final Observable<T> observable, final ModelProxy.Response response) {
        subscribe(observable, response, true);
    }

    /**
     * needPublishMsg is not read in this body; the two-argument form passes true.
     */
    public <T> void subscribe(final Observable<T> observable, final ModelProxy.Response response,
                              boolean needPublishMsg) {
        final DisposableObserver<T> responseSubscriber = new DisposableObserver<T>() {

            @Override
            public void onNext(T t) {
                // Observable<Response<X>> gives the status code to check; items of any other type
                // go straight to the callback.
                if (t instanceof Response) {
                    Response resp = (Response) t;
                    int code = resp.code();
                    // For example, 204 counts as success, and body() may then be null.
                    if (code >= 200 && code < 300) {
                        if (response != null) {
                            response.onSuccessful(resp.body());
                        }
                    } else {
                        final Throwable error = getServerException(code, resp);
                        // Calls this observer's own onError, so a non-2xx response takes the same
                        // path as a stream error.
                        onError(error);
                    }
                } else if (response != null) {
                    response.onSuccessful(t);
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.w("HTTP_ERROR", "BaseHttpModel onError:" + e.getMessage());
                handleErrorResponse(e, response);
            }

            @Override
            public void onComplete() {

            }
        };

        // subscribeWith returns the observer itself, which is a Disposable, so the call can be
        // tracked and cancelled.
        addDisposable(
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(responseSubscriber)
        );
    }

    //network error handler
    public static ServerException getServerException(int code, Response response) {
        //401
        if (code == 401) {
            // A 401 triggers relogin before the error is built, and the message is forced to "401
            // Unauthorized".
            ProxyApplication.relogin();
            ServerException exception = ServerException.get(response);
            if (exception != null) {
                exception.setMessage("401 Unauthorized");
            }
            return handleServerException(code, exception);
        }
        // For any status other than 401, a body exception with an empty message is thrown away and
        // a fresh one is built from the code. For example, 500 with no message becomes new
        // ServerException(500) with the server_error string.
        ServerException exception = ServerException.get(response);
        if (exception == null || StringUtils.isEmpty(exception.getMessage())) {
            exception = handleServerException(code, null);
        } else {
            exception = handleServerException(code, exception);
        }
        return exception;
    }

    /**
     * Creates the exception if needed and fills in a message for its HTTP status.
     */
    public static ServerException handleServerException(int statusCode, ServerException ex) {
        if (ex == null) {
            ex = new ServerException(statusCode);
        }
        // The switch uses the exception's own status code, which may differ from statusCode when
        // ex is passed in. 502 and 401 always overwrite the message, while 403 and other codes
        // keep a non-empty one. For example, 502 with body message "x" becomes "502 bad gateway".
        switch (ex.getHttpStatusCode()) {
            case 502:
                ex.setMessage("502 bad gateway");
                break;
            case 401:
                ex.setMessage("401 Unauthorized");
                break;
            case 403:
                if (ex.getMessage() == null || ex.getMessage().length() == 0) {
                    ex.setMessage("403 forbidden");
                }
                break;
            default:
                if (ex.getMessage() == null || ex.getMessage().length() == 0) {
                    ex.setMessage(ProxyApplication.get().getString(R.string.server_error));
                }
                break;
        }
        return ex;
    }

    public void handleErrorResponse(Throwable e, ModelProxy.Response response) {
        if (e instanceof ServerException || e instanceof NetException) {
            if (response != null) {
                response.onError(e);
            }
        } else if (e instanceof HttpException) {
            ServerException ex = ServerException.get(((HttpException) e).response());
            // A body exception with status 400 is forwarded even when its message is empty. Any
            // other status without a message, or a body that yields no exception, becomes the
            // generic error.
            if (ex == null || (StringUtils.isEmpty(ex.getMessage()) && ex.getHttpStatusCode() != 400)) {
                if (response != null) {
                    response.onError(new Exception(ProxyApplication.get().getString(R.string.server_error)));
                }
            } else {
                if (response != null) {
                    response.onError(ex);
                }
            }
        } else {
            // Any other throwable, such as an IOException in transit, is reported with the generic
            // server_error text, and its type is lost.
            if (response != null) {
                response.onError(new Exception(ProxyApplication.get().getString(R.string.server_error)));
            }
        }
    }

    /**
     * clear cancels all tracked calls but keeps the container usable. destroy disposes it and
     * nulls it, so the next addDisposable creates a new one.
     */
    public void clear() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }

    public void destroy() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
            mCompositeDisposable = null;
        }
    }

}
