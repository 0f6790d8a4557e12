/*
 * Holds a view reference and a CompositeDisposable so subclasses can run RxJava observables on the
 * io scheduler and get results on the Android main thread; detachVoew drops the view and ends
 * every subscription added so far.
 */
package com.alritro.nest.base;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class BasePresenter<V> implements Presenter<V>{
    public V mView;
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public BasePresenter(V v) {
        attachView(v);
    }

    @Override
    public void attachView(V view) {
        this.mView = view;
    }

    @Override
    public void detachVoew() {
        this. mView = null;
        // clear rather than dispose keeps the composite open, so subscriptions added after a later
        // attachView still work.
        mCompositeDisposable.clear();
    }

    public <T> void addSubscription(Observable<T> observable, DisposableObserver<T> disposableObserver){
        mCompositeDisposable.add(observable.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribeWith(disposableObserver));
    }
}
