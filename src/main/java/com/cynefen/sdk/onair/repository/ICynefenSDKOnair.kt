/*
 * Declares the asynchronous Onair operations: pass redemption, token refresh, site and access
 * point lookup, unlocking, reader commands and control-lock configuration. Every method returns
 * Unit and reports its outcome only through the nullable listener passed in. Most calls take the
 * caller's CynefenTokens as the first argument. redeemPass, refreshAccessTokenWithToken and
 * retrieveSDKLocallyStoredPasses do not, so they can be called without a CynefenTokens object.
 */
package com.cynefen.sdk.onair.repository

import com.cynefen.sdk.interfaces.IOnCommunicateWithAccessPointListener
import com.cynefen.sdk.model.AccessPointPath
import com.cynefen.sdk.model.CynefenControlLockConfigRequestBody
import com.cynefen.sdk.model.CynefenControlLockUnlockRequestBody
import com.cynefen.sdk.model.CynefenControlLockUnlockStatusRequestBody
import com.cynefen.sdk.onair.interfaces.IOnControlLockConfigListener
import com.cynefen.sdk.onair.interfaces.IOnControlLockConfigSaveListener
import com.cynefen.sdk.onair.interfaces.IOnControlLockUnlockListener
import com.cynefen.sdk.onair.interfaces.IOnControlLockUnlockStatusListener
import com.cynefen.sdk.onair.interfaces.IOnGetCurrentAdministratorListener
import com.cynefen.sdk.onair.interfaces.IOnReaderCommandEngage
import com.cynefen.sdk.onair.interfaces.IOnReaderCommandGetList
import com.cynefen.sdk.onair.interfaces.IOnRedeemPassListener
import com.cynefen.sdk.onair.interfaces.IOnRetrieveAccessPoint
import com.cynefen.sdk.onair.interfaces.IOnRetrieveSDKLocallyStoredPassesListener
import com.cynefen.sdk.onair.interfaces.IOnRetrieveSiteAccessPoints
import com.cynefen.sdk.onair.interfaces.IOnRetrieveSiteDetailsListener
import com.cynefen.sdk.onair.interfaces.IOnRetrieveSitesListener
import com.cynefen.sdk.onair.interfaces.IonRefreshTokenListener
import com.cynefen.sdk.onair.model.CynefenTokens

interface ICynefenSDKOnair {

    /**
     * Reports through IOnRedeemPassListener, the same listener type that redeemPass uses, so one
     * implementation can handle both results.
     */
    fun refreshPass(cynefenTokens: CynefenTokens?, listener: IOnRedeemPassListener?)

    /**
     * Takes raw token strings rather than CynefenTokens, so it can run before a CynefenTokens object
     * exists.
     */
    fun refreshAccessTokenWithToken(token: String, refreshToken: String, listener: IonRefreshTokenListener?)

    /**
     * Identifies the pass by id and code alone, without tokens.
     */
    fun redeemPass(passId: String, passCode: String, listener: IOnRedeemPassListener?)

    fun getCurrentAdministrator(tokens: CynefenTokens?, listener: IOnGetCurrentAdministratorListener?)

    /**
     * The defaults for siteName and offset come before listener, so a caller who leaves either one
     * out must pass listener by name.
     */
    fun retrieveSites(
        tokens: CynefenTokens?,
        siteName: String = "",
        offset: Int = 0,
        listener: IOnRetrieveSitesListener?
    )

    fun retrieveSiteDetails(tokens: CynefenTokens?, siteId: Int, listener: IOnRetrieveSiteDetailsListener?)

    /**
     * Takes an Int siteId and the same default-before-listener layout as retrieveSites, so
     * listener must be named when the defaults are used.
     */
    fun retrieveSiteAccessPoints(
        tokens: CynefenTokens?,
        siteId: Int,
        accessPointName: String = "",
        offset: Int = 0,
        listener: IOnRetrieveSiteAccessPoints?
    )

    fun retrieveAccessPointDetails(tokens: CynefenTokens?, accessPointId: Int, listener: IOnRetrieveAccessPoint?)

    fun retrieveSDKLocallyStoredPasses(listener: IOnRetrieveSDKLocallyStoredPassesListener?)

    /**
     * The hasTrustedNetwork flag is required and has no default, unlike the paging arguments
     * above.
     */
    fun unlockAccessPoint(
        tokens: CynefenTokens?,
        accessPointPath: AccessPointPath?,
        hasTrustedNetwork: Boolean,
        listener: IOnCommunicateWithAccessPointListener?
    )

    /**
     * Both the set and its elements are nullable. Access point ids are Strings here, while the
     * retrieve methods use Int ids.
     */
    fun getReaderCommands(tokens: CynefenTokens?, accessPointIds: Set<String?>?, listener: IOnReaderCommandGetList?)

    fun engageReaderCommand(tokens: CynefenTokens?, accessPointPath: AccessPointPath?, option: String?, listener: IOnReaderCommandEngage?)

    fun controlLockConfig(
        tokens: CynefenTokens?,
        accessPointId: String?,
        body: CynefenControlLockConfigRequestBody?,
        listener: IOnControlLockConfigListener?
    )

    /**
     * Takes the configuration response as a plain String rather than a request body, unlike
     * controlLockConfig.
     */
    fun controlLockConfigSave(
        tokens: CynefenTokens?,
        accessPointId: String?,
        configResponse: String?,
        listener: IOnControlLockConfigSaveListener?
    )

    fun controlLockUnlock(
        tokens: CynefenTokens?,
        accessPointId: String?,
        body: CynefenControlLockUnlockRequestBody?,
        listener: IOnControlLockUnlockListener?
    )

    /**
     * Follows the same accessPointId-plus-body shape as controlLockUnlock, with its own listener
     * type.
     */
    fun controlLockUnlockStatus(
        tokens: CynefenTokens?,
        accessPointId: String?,
        body: CynefenControlLockUnlockStatusRequestBody?,
        listener: IOnControlLockUnlockStatusListener?
    )
}
