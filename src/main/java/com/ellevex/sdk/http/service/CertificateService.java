/*
 * Declares Retrofit calls for certificate authentication: starting verification for an ephemeral
 * key, checking a verification attempt to obtain a certificate chain, and registering an ephemeral
 * key.
 */
package com.ellevex.sdk.http.service;

import com.ellevex.sdk.dto.certificate.CertificateChain;
import com.ellevex.sdk.dto.certificate.RegisterEphemeralKey;
import com.ellevex.sdk.dto.certificate.VerificationMethod;
import com.ellevex.sdk.dto.certificate.VerificationRequest;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CertificateService {

    /**
     * Without a method query this overload reads the response as a string map.
     */
    @POST("auth/certificate/verify")
    Call<Map<String, String>> initVerification(
            @Body final RegisterEphemeralKey registerEphemeralKey
    );

    /**
     * Same endpoint with a method query parameter; the response body is discarded.
     */
    @POST("auth/certificate/verify")
    Call<Void> initVerification(
            @Body final RegisterEphemeralKey registerEphemeralKey,
            @Query("method") final VerificationMethod verificationMethod
    );

    @POST("auth/certificate/check")
    Call<CertificateChain> attemptVerification(
            @Body final VerificationRequest verificationRequest
    );

    @POST("auth/certificate")
    Call<CertificateChain> registerEphemeralKey(
            @Body final RegisterEphemeralKey registerEphemeralKey
    );

}
