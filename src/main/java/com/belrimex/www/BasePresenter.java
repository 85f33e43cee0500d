package com.belrimex.www;

/**
 * Presenter side of the MVP contracts: subscribe() when its view comes to the front, unSubscribe()
 * when it leaves.
 */
public interface BasePresenter {

    void subscribe();

    void unSubscribe();
}
