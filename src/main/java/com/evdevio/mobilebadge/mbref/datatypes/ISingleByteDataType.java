/*
 * Marker subinterface of IBaseDataType; it declares nothing beyond getNumberOfBytes.
 */
package com.evdevio.mobilebadge.mbref.datatypes;

public interface ISingleByteDataType extends IBaseDataType {
}
