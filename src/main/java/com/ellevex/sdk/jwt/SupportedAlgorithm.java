package com.ellevex.sdk.jwt;

/**
 * The JWS signature algorithms a header may name in "alg".
 */
public enum SupportedAlgorithm {
    /**
     * Jackson reads "alg" by constant name. By default, any other name fails to read.
     */
    ES256,
    RS256
}
