/*
 * ViewModel base that collects Rx subscriptions in one CompositeDisposable and clears them when
 * the ViewModel is cleared.
 */
package com.bravano.vvportal;

import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;

public class BaseViewModel extends ViewModel {
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void onCleared() {
        compositeDisposable.clear();
        super.onCleared();
    }
}
