package com.belririo.bluetoothinfo.devicefinder.interfaces;

/**
 * What a device list reports to its screen.
 */
public interface ListInteractionListener<T> {
    void onItemClick(T item, int position);

    void onConnectItemCLick(T item);

    void startLoading();

    void endLoading(boolean isFoundDevices);

    void endLoadingWithDialog(boolean isDeviceConnected, T item);

    void onFindButtonClicked(T item);
}
