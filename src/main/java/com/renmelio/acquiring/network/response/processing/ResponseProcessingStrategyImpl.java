package com.renmelio.acquiring.network.response.processing;

import com.renmelio.acquiring.network.response.BaseResponse;
import com.renmelio.util.UtilInformationSession;

import ru.fenvavo.utils.network.Mappable;
import ru.fenvavo.utils.network.response.ResponseProcessingStrategy;

/**
 * A reply is successful when its result code is "00", or carries one of the informational "i"
 * codes that the session handlers turn into "00". Every other code goes to onError.
 */
public class ResponseProcessingStrategyImpl implements ResponseProcessingStrategy {

    private static final String RESPONSE_CODE_SUCCESS = "00";

    @Override
    public boolean isSuccessful(Mappable deserializedResponse) {
        String resultCode = ((BaseResponse) deserializedResponse).getResultCode();
        return RESPONSE_CODE_SUCCESS.equals(new UtilInformationSession(null, resultCode).editResultCode());
    }

    @Override
    public boolean shouldBeRepeated(Mappable deserializedResponse) {
        return false;
    }
}
