/*
 * Shows or hides a separate progress view on request; startLoading and endLoading do nothing until
 * setProgressView has supplied one.
 */
package com.belririo.bluetoothinfo.devicefinder.bluetooth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows its progress view while loading.
 */
public class RecyclerViewProgressEmptySupport extends RecyclerView {
    private View progress_view;

    /**
     * The constructor that takes attributes lets the view be inflated from layout XML.
     */
    public RecyclerViewProgressEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressView(View progress_view) {
        this.progress_view = progress_view;
    }

    public void startLoading() {
        if (progress_view != null) {
            progress_view.setVisibility(View.VISIBLE);
        }
    }

    public void endLoading() {
        if (progress_view != null) {
            progress_view.setVisibility(View.GONE);
        }
    }
}
