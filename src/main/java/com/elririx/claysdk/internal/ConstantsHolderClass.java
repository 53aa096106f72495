package com.elririx.claysdk.internal;

/**
 * Base of the classes that hold the SDK's constants.
 */
public class ConstantsHolderClass {
}
