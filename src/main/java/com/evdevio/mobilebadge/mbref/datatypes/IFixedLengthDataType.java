/*
 * Subtype of IBaseDataType that adds no members beyond getNumberOfBytes.
 */
package com.evdevio.mobilebadge.mbref.datatypes;

public interface IFixedLengthDataType extends IBaseDataType {
}
