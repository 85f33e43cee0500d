package com.belrimex.www;

/**
 * View side of the MVP contracts, typed by the presenter it is given.
 */
public interface BaseView<T> {

    void setPresenter(T presenter);
}
