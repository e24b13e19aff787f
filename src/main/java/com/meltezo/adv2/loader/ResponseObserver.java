package com.meltezo.adv2.loader;

import com.meltezo.adv2.helper.ALog;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * desription 接口回调：每个响应交给 onSuccess（无论 code），传输错误交给 onFailure
 */
public abstract class ResponseObserver<T> implements Observer<T> {
    private final CompositeDisposable disposables;

    public ResponseObserver(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    /**
     * Receives every emitted response whatever its code, so callers must check
     * BaseResponse.isSuccess themselves.
     */
    public abstract void onSuccess(T t);

    public void onFailure(Throwable e) {
        ALog.d("adSdk **** request failed:" + e);
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Adding the disposable lets clearing the composite cancel the request; with null nothing
        // can cancel it.
        if (disposables != null) {
            disposables.add(d);
        }
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e);
    }

    /**
     * Nothing to do here, because the single response has already gone through onNext.
     */
    @Override
    public void onComplete() {
    }
}
