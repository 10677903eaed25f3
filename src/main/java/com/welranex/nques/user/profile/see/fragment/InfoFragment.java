/*
 * Implements the contract's loading calls by switching a ViewController that the subclass names
 * through getViewControllerId: showLoading shows the load state and hideLoading shows the content.
 * bindView sets that controller, so it has to run before either call.
 */
package com.welranex.nques.user.profile.see.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.welranex.nques.user.base.AbstractSSSFragment;
import com.welranex.widget.layout.ViewController;

public abstract class InfoFragment<T extends InfoContract.Presenter> extends AbstractSSSFragment<T> implements InfoContract.View {
    private ViewController mViewController;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void bindView() {
        mViewController = findView(getViewControllerId());
    }

    @Override
    public void showLoading() {
        mViewController.load();
    }

    @Override
    public void hideLoading() {
        mViewController.show();
    }

    public abstract int getViewControllerId();

}
