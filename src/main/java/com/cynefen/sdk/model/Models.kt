package com.cynefen.sdk.model

// The models that ICynefenSDKOnair's calls take. Nothing reads a member of them yet.

class AccessPointPath

/**
 * No members, so two instances are equal only when they are the same object.
 */
class CynefenControlLockConfigRequestBody

class CynefenControlLockUnlockRequestBody

class CynefenControlLockUnlockStatusRequestBody
