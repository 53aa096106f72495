/*
 * Scans for Bluetooth beacons in a fixed set of UUID regions through the luch library and hands
 * the results to the caller as KisiBeacon lists. The scanner is built lazily on the first
 * startRanging or stopRanging call. Each batch it delivers goes through beaconListener, which maps
 * the beacons and forwards them only when the result differs from the last list kept in
 * inMemoryCache. Start and stop run only when coarse or fine location permission is granted, and
 * scanner exceptions go to onScanFailure instead of being thrown.
 */
package de.telneria.android.nearby

import aga.android.luch.Beacon
import aga.android.luch.BeaconScanner
import aga.android.luch.Region
import aga.android.luch.ScanDuration
import aga.android.luch.parsers.BeaconParserFactory
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import java.util.UUID

class KisiBeaconTracker(
  private val context: Context,
  private val onScanFailure: (Exception) -> Unit,
  private val onBeaconsDetected: (List<KisiBeacon>) -> Unit
) {

  private companion object {

    @Deprecated("Definition of regions should be moved to the server")
    val KISI_BEACON_UUIDS = listOf(
      UUID.fromString("6dfe2064-5186-11ea-8dfe-4b73218bf946"),
      UUID.fromString("6f9e62a8-5186-11ea-8ed0-4314341d01dd"),
      UUID.fromString("71fb9eb2-5186-11ea-b1f4-bb928fefb7fd"),
      UUID.fromString("73f789ec-5186-11ea-9973-87896ce82dd8"),
      UUID.fromString("74689eac-5186-11ea-be2d-27ec120c3b0f")
    )

    @Deprecated("Definition of scheme should be moved to the server")
    const val KISI_BEACON_SCHEME = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"

  }

  private val inMemoryCache = mutableListOf<KisiBeacon>()

  /**
   * Runs for every batch the scanner delivers, reading identifiers 2 and 3 of each beacon as ints
   * and building one KisiBeacon per beacon through getLockIdBy and getTotp.
   */
  private val beaconListener: (Collection<Beacon>) -> Unit = { beacons ->
    val mappedBeacons = beacons.map { beacon ->
      val lockId = beacon.getIdentifierAsInt(2)
      val time = beacon.getIdentifierAsInt(3)
      KisiBeacon(
        lockId = getLockIdBy(lockId, time),
        totp = getTotp(time)
      )
    }
    // Only report when the set of detected beacons has changed
    if (inMemoryCache != mappedBeacons) {
      // List equality depends on order, so the same beacons in a new order count as a change; an
      // empty batch after beacons were seen clears the cache and reports an empty list.
      inMemoryCache.clear()
      inMemoryCache.addAll(mappedBeacons)
      onBeaconsDetected(mappedBeacons)
    }
  }

  private val luchScanner by lazy {
    BeaconScanner.Builder(context)
      .setRegions(
        KISI_BEACON_UUIDS.map { uuid ->
          Region.Builder()
            .addNullField()
            .addUuidField(uuid)
            .build()
        }
      )
      .setBeaconParser(BeaconParserFactory.createFromLayout(KISI_BEACON_SCHEME))
      .setScanDuration(ScanDuration.preciseDuration(10_000, 6_000))
      .setBeaconExpirationDuration(15)
      .setBeaconBatchListener(beaconListener)
      .build()
  }

  fun startRanging() {
    // Without either location permission this returns silently and never calls onScanFailure.
    if (isLocationPermissionGiven(context)) {
      try {
        luchScanner.start()
      } catch (e: Exception) {
        onScanFailure(e)
      }
    }
  }

  fun stopRanging() {
    // Reading luchScanner here builds the scanner even if startRanging never ran.
    if (isLocationPermissionGiven(context)) {
      try {
        luchScanner.stop()
      } catch (e: Exception) {
        onScanFailure(e)
      }
    }
  }

  private fun isLocationPermissionGiven(context: Context): Boolean {
    return ContextCompat.checkSelfPermission(
      context,
      Manifest.permission.ACCESS_COARSE_LOCATION,
    ) == PackageManager.PERMISSION_GRANTED ||
      ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.ACCESS_FINE_LOCATION,
      ) == PackageManager.PERMISSION_GRANTED
  }

}
