package com.ironsource.mobilcore;

/**
 * Stand-in for the MobileCore ad SDK's callback, which is not served: the answer to an
 * interstitial request.
 */
public interface CallbackResponse {

    enum TYPE { NO_AD_TO_SHOW }

    void onConfirmation(TYPE type);
}
