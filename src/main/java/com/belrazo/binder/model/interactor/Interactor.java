package com.belrazo.binder.model.interactor;

/**
 * The interactors' common callback: onCompleted with the result, or onError with the core's error
 * code and description.
 */
public interface Interactor {

    interface Callback<T> {
        void onCompleted(T result);

        void onError(int errorCode, String message);
    }
}
