/*
 * Wraps one byte parsed from the first two hex characters.
 */
package com.evdevio.mobilebadge.mbref.datatypes;

public class Byte extends SingleByteDataType {

    public Byte(String data) {
        super(data);
    }

}
