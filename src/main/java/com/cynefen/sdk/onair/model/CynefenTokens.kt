package com.cynefen.sdk.onair.model

/** The tokens that ICynefenSDKOnair's calls are made with. Nothing reads a member of it yet. */
class CynefenTokens
