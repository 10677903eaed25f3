/*
 * Base for remote data models that run RxJava requests on the io scheduler and deliver results to
 * a ModelProxy.Response on the Android main thread. subscribe attaches a DisposableObserver and
 * keeps it in a lazily created CompositeDisposable, so destroy can dispose every subscription
 * added so far. A result that is a Retrofit Response is split by status: 2xx bodies go to
 * onSuccessful, others become a ServerException routed through onError. handleErrorResponse turns
 * every failure into one callback.onError call, substituting a generic server_error message where
 * no usable server message exists.
 */
package com.welranex.core.architecture.vm.datamodel;

import android.util.Log;

import com.welranex.core.ProxyApplication;
import com.welranex.core.R;
import com.welranex.core.architecture.vm.IRemoteDataModel;
import com.welranex.core.http.retrofit.exception.NetException;
import com.welranex.core.http.retrofit.exception.ServerException;
import com.welranex.core.model.BaseHttpModel;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.Map;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 网络请求数据模型
 */
public abstract class HttpModel implements IRemoteDataModel {

    private CompositeDisposable mCompositeDisposable = null;
    /**
     * 添加观察者
     * @param disposable
     */
    public void addDisposable(Disposable disposable) {
        // Created lazily; after destroy nulls it, the next add builds a fresh container, since a
        // disposed CompositeDisposable disposes anything added to it immediately.
        if (null == mCompositeDisposable) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * isRefreshing 默认为 true
     * @param observable
     * @param callback
     * @param <T>
     */
    public <T> void subscribe(Observable<T> observable, ModelProxy.Response callback) {
        subscribe(observable, callback, true);
    }

    /**
     * 在 io 线程请求，主线程回调；isRefreshing 未使用
     * @param observable
     * @param callback
     * @param isRefreshing
     * @param <T>
     */
    public <T>void subscribe(Observable<T> observable,
                                      final ModelProxy.Response callback,
                                      boolean isRefreshing){
       // The observer returned by subscribeWith is itself the Disposable, so adding it lets
       // destroy stop callbacks once the owner is finished.
       addDisposable( observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<T>() {
                            @Override
                            public void onNext(T o) {
                                // An Observable of Response<T> delivers the raw HTTP response, so
                                // the status is checked here; any other value is treated as an
                                // already parsed body.
                                if (o instanceof Response) {
                                    Response<T> bodyResponse = ( Response<T>) o;
                                    int code = bodyResponse.code();
                                    // Example: a 201 calls onSuccessful with body(); a 404 is
                                    // turned into a ServerException and passed to onError.
                                    if (code >= 200 && code < 300) {
                                        if (callback != null) {
                                            callback.onSuccessful(bodyResponse.body());
                                        }
                                    } else {
                                        // Calling this observer's own onError sends non-2xx
                                        // responses through the same logging and
                                        // handleErrorResponse path as stream errors.
                                        onError(BaseHttpModel.getServerException(code, bodyResponse));
                                    }
                                } else if (callback != null) {
                                    callback.onSuccessful(o);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.w("HTTP_ERROR", "BaseHttpModel onError:" + e.getMessage());
                                handleErrorResponse(e, callback);
                            }

                            @Override
                            public void onComplete() {
                            }
                        }));
    }


    /**
     * Removes null-valued entries in place through the iterator, which avoids
     * ConcurrentModificationException, and returns the same map, so the map must support removal;
     * for example {a=1, b=null} becomes {a=1}.
     */
    protected static final Map<String, Object> filterParams(Map<String, Object> params) {
        for (Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> item = it.next();
            if (null == item.getValue()) {
                it.remove();
            }
        }
        return params;
    }

    public void handleErrorResponse(Throwable ex, final ModelProxy.Response callback) {
        // These types are already the app's own exceptions, so they are forwarded without
        // wrapping.
        if (ex instanceof ServerException || ex instanceof NetException) {
            if (callback != null) {
                callback.onError(ex);
            }
        } else if (ex instanceof HttpException) {
            HttpException httpException = (HttpException) ex;
            // ServerException.get parses the error response and may return null, in which case the
            // generic message is used.
            ServerException serverException = ServerException.get(httpException.response());
            // Example: a 500 whose parsed message is empty gets the generic server_error text,
            // while a 400 keeps the ServerException even without a message.
            if (null != serverException && (!StringUtils.isEmpty(serverException.getMessage()) || serverException.getHttpStatusCode() == 400)) {
                //有错误信息或为400错误码时，直接回调服务端异常
                if (callback != null) {
                    callback.onError(serverException);
                }
            } else {
                if (null != callback) {
                    String exceptionMsg = ProxyApplication.get().getString(R.string.server_error);
                    callback.onError(new Exception(exceptionMsg));
                }
            }
        } else {
            //通用错误信息
            if (null != callback) {
                // Any other throwable reaches the caller only as the generic string; its own
                // message appears only in the log above.
                String exceptionMsg = ProxyApplication.get().getString(R.string.server_error);
                callback.onError(new Exception(exceptionMsg));
            }
        }
    }

    /**
     * Disposing stops all added subscriptions from calling back; nulling the field lets
     * addDisposable start a new container, so the model can be used again.
     */
    public void destroy() {
        if (null != mCompositeDisposable) {
            mCompositeDisposable.dispose();
            mCompositeDisposable = null;
        }
    }

}
