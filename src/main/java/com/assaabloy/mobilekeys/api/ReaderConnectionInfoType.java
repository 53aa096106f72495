package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.apdu.StatusWord;

/** What a reader session's status word says of the connection. */
public enum ReaderConnectionInfoType {
    SUCCESS,
    FAILED;

    /**
     * Any status word other than NO_ERROR, null included, counts as FAILED.
     */
    public static ReaderConnectionInfoType fromStatusWord(StatusWord statusWord) {
        return statusWord == StatusWord.NO_ERROR ? SUCCESS : FAILED;
    }
}
