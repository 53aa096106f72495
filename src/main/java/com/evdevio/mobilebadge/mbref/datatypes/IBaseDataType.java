/*
 * Declares how many bytes a data type occupies, through getNumberOfBytes.
 */
package com.evdevio.mobilebadge.mbref.datatypes;

public interface IBaseDataType {
    int getNumberOfBytes();
}
