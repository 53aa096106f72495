package de.telneria.android.nearby

/** A lock near the phone, with the one-time value that its beacon sends now. */
data class KisiBeacon(val lockId: Int, val totp: Int)

/**
 * A lock's beacon sends its id masked by the current time value, so that the id it sends changes with the time;
 * this takes the mask off again.
 */
fun getLockIdBy(lockId: Int, time: Int): Int = lockId xor time

/** The time value that the beacon sends is the lock's current one-time value (16 bits). */
fun getTotp(time: Int): Int = time and 0xFFFF
