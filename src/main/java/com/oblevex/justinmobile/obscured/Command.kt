package com.oblevex.justinmobile.obscured

import java.io.ByteArrayOutputStream

/**
 * A command to the JustIN unit: its id and payload.
 */
internal class Command(val id: Long, val payload: ByteArray)

/**
 * Frames commands for the SBAPS data writer: for each command, its id in one byte, the payload
 * length in two bytes (big-endian), then the payload.
 */
internal object CommandEncoder {
    fun encode(commands: List<Command>): ByteArray {
        val out = ByteArrayOutputStream()
        commands.forEach {
            // Only the low byte of the id is written; ids above 255 wrap.
            out.write(it.id.toInt())
            // Big-endian; 300 writes 0x01 then 0x2C. Above 65535 the high bits are lost.
            out.write(it.payload.size shr 8)
            out.write(it.payload.size)
            out.write(it.payload)
        }
        return out.toByteArray()
    }
}
