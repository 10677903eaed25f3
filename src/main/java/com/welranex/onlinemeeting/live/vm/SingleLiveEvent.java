/*
 * Wraps every observer in a Once and keeps the wrappers in a list. Each setValue marks all of them
 * pending before LiveData dispatches; a wrapper forwards a value only while it is pending, then
 * clears the flag. New wrappers start not pending, so the value LiveData replays on registration
 * is dropped.
 */
package com.welranex.onlinemeeting.live.vm;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 一次性事件：每个观察者只收到注册之后发出的值，且每个值只收到一次，
 * 重新订阅（例如界面重建）不会再收到旧值。
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    /**
     * Copy-on-write, so the loops in setValue and removeObserver run safely while an observer is
     * added or removed.
     */
    private final List<Once> mObservers = new CopyOnWriteArrayList<>();

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        Once once = new Once(observer);
        mObservers.add(once);
        super.observe(owner, once);
    }

    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        for (Once once : mObservers) {
            // Matches either the wrapper or the observer the caller passed to observe; only the
            // first match is removed.
            if (once == observer || once.mObserver == observer) {
                mObservers.remove(once);
                super.removeObserver(once);
                return;
            }
        }
        super.removeObserver(observer);
    }

    @Override
    public void setValue(T value) {
        for (Once once : mObservers) {
            once.mPending = true;
        }
        super.setValue(value);
    }

    private class Once implements Observer<T> {
        private final Observer<? super T> mObserver;
        private boolean mPending;

        Once(Observer<? super T> observer) {
            mObserver = observer;
        }

        @Override
        public void onChanged(T value) {
            // An owner that was inactive when the value was set keeps its flag, so it still gets
            // that value once, on becoming active.
            if (mPending) {
                mPending = false;
                mObserver.onChanged(value);
            }
        }
    }
}
