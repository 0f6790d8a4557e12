package com.belrazo.meetsdk.util;

import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;

/**
 * Turns a media engine's error (its code type and status code) into the session error of the
 * component it came from.
 */
public class ErrorConverter {

    public static SessionError convert(MxSession.ComponentType type, int codeType, int code) {
        return SessionErrorImp.getError(code, type + " error " + codeType + "/" + code);
    }
}
