/*
 * Contract for presenters that attach a view and later detach it.
 */
package com.alritro.nest.base;

public interface Presenter<V> {
    void attachView(V view);
    void detachVoew();
}
