package com.belrazo.meetsdk.audio;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.VoipProvider;

/**
 * Internal interface for the Voip provider
 */
public interface MxVoipProvider extends VoipProvider {

    /**
     * Init the Voip provider with sdk and session interactor
     *
     * @param sdk                the sdk instance of {@link MxBinderSdk}
     * @param sessionInteractor the instance of {@link LiveSessionInteractor}
     */
    void initWith(MxBinderSdk sdk, LiveSessionInteractor sessionInteractor);

    /**
     * Send a DTMF character during the voip process
     *
     * @param dtmf the character to send
     * @param cb the callback notification.
     */
    void sendDTMF(char dtmf, ApiCallback<Boolean> cb);

    /**
     * Register the voip left notification to take customized action
     *
     * @param l the listener for the voip left
     */
    void setOnLeftListener(OnVoipLeftListener l);

    /**
     * Notify the the client that we have quit the VOIP and do some client specific cleanup
     */
    interface OnVoipLeftListener {

        /**
         * Notify the the client that we have quit the VOIP and do some client specific cleanup
         *
         * @param voipProvider the instance of {@link MxVoipProvider}
         */
        void onVoipLeft(@NonNull VoipProvider voipProvider);
    }
}
