package com.bravano.vvportal;

import androidx.lifecycle.ViewModel;

import e.a.y.a_2;

public class BaseViewModel extends ViewModel {
    protected final a_2 compositeDisposable = new a_2();

    @Override
    public void onCleared() {
        compositeDisposable.a();
        super.onCleared();
    }
}
