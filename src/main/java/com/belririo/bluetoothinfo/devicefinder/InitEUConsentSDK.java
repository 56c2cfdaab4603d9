/*
 * Builds a ConsentSDK from a context, log tag, privacy policy address and publisher ID, and keeps
 * it in a shared static field.
 */
package com.belririo.bluetoothinfo.devicefinder;

import android.content.Context;

import com.ayoubfletcher.consentsdk.ConsentSDK;

public class InitEUConsentSDK {

    /**
     * Null until ConsentSDKInit runs; each later call replaces it.
     */
    public static ConsentSDK consentSDK;

    //EU Consent...
    public static ConsentSDK ConsentSDKInit(Context mContext) {
        consentSDK = new ConsentSDK.Builder(mContext)
                .addCustomLogTag("CUSTOM_CONSENT_TAG") // Add custom tag
                .addPrivacyPolicy("https://policy.example/home") // Add your privacy policy url
                .addPublisherId(AppManagerHelper.ad_mob_pub_id)
                .build();
        return consentSDK;
    }
}
