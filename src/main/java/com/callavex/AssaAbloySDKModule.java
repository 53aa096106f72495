/*
 * Bridges the mobile keys SDK to React Native JavaScript: JS calls the @ReactMethod methods to
 * initialise the SDK, set up, update or remove the endpoint, query keys and device eligibility,
 * and start or stop Bluetooth scanning. Results return either as promise values or as named device
 * events sent through sendEvent, and every event in this class carries a null payload. initSDK has
 * to run first, because it fills mobileKeysFactory, mobileKeys, deviceEligibility and
 * readerConnectionCallback, which the other methods use. The module is its own MobileKeysCallback
 * for application startup and its own ReaderConnectionListener for reader connection events.
 */
package com.callavex;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.DeviceEligibility;
import com.assaabloy.mobilekeys.api.DeviceEligibilityException;
import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ScanMode;
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Collections;
import java.util.List;

/**
 * Registered with React Native under the name returned by getName, and receives SDK callbacks
 * directly through the two interfaces it implements.
 */
public class AssaAbloySDKModule extends ReactContextBaseJavaModule implements MobileKeysCallback,
    ReaderConnectionListener {
  private MobileKeysApiFactory mobileKeysApiFactory;
  /**
   * Holds the SDK singleton once initSDK has run; it is null before that, so
   * getReaderConnectionController and hasMobileKeys depend on initSDK having been called.
   */
  private MobileKeysApi mobileKeysFactory;
  /**
   * Set by initSDK and used by the endpoint methods; calling them before initSDK dereferences
   * null.
   */
  private MobileKeys mobileKeys;
  private ReaderConnectionController readerConnectionController;
  /**
   * Filled by initSDK from checkEligibility and read by getRecommendedRssiSensitivity and
   * isBleVerified.
   */
  private DeviceEligibility deviceEligibility;

  private static final int LOCK_SERVICE_CODE = 1;
  private static final String AAMK_APP_ID = "YOUR_APPLICATION_ID";
  private static final String AAMK_APP_ID_DESCRIPTION = "Sample AssaAbloy";
  private static final String TAG = "NEXJAVA";
  /**
   * Static, so one count is shared by every instance of the module.
   */
  static int listenerCount = 0;
  private ScanConfiguration scanConfiguration;

  AssaAbloySDKModule(ReactApplicationContext context) {
    super(context);

  }

  /**
   * Kept as a field so that a later initSDK or a successful unregisterEndpoint can unregister the
   * same receiver it registered.
   */
  private ReaderConnectionCallback readerConnectionCallback;

  /**
   * Builds the scan and API configurations, initialises the SDK singleton if needed, registers for
   * connection events, caches the SDK handles, then starts the application startup, whose outcome
   * arrives in handleMobileKeysTransactionCompleted or handleMobileKeysTransactionFailed.
   */
  @ReactMethod
  private void initSDK() throws DeviceEligibilityException {

    // A tap is the only opening trigger, so readers open by tapping rather than by any other
    // trigger type.
    OpeningTrigger[] openingTriggers = {new TapOpeningTrigger(getReactApplicationContext())};
    ScanConfiguration scanConfiguration = new ScanConfiguration.Builder(openingTriggers, LOCK_SERVICE_CODE)
      .setConnectingToReaderStopsScanning(false)//disabling so can scan and connect simultaneously
      .setScanMode(ScanMode.OPTIMIZE_PERFORMANCE)
      .setAllowBackgroundScanning(false)
      .setRssiSensitivity(RssiSensitivity.HIGH)
      .setBluetoothModeIfSupported(BluetoothMode.DUAL).build();

    ApiConfiguration apiConfiguration = new ApiConfiguration.Builder()
      .setApplicationId(AAMK_APP_ID)
      .setApplicationDescription(AAMK_APP_ID_DESCRIPTION)
      .build();

    mobileKeysFactory = MobileKeysApi.getInstance();

    // The local scanConfiguration reaches the SDK only through initialize, so when the singleton
    // is already initialised a repeat call leaves the earlier scan configuration in place.
    if (!mobileKeysFactory.isInitialized()) {
      Log.d(TAG, "SDK is NOT initialised");
      mobileKeysFactory.initialize(getReactApplicationContext(), apiConfiguration, scanConfiguration);
    } else {
      Log.d(TAG, "SDK is initialised");
    }

    MobileKeysApi.getInstance().getReaderConnectionController();
    // If this throws DeviceEligibilityException, initSDK stops here, before the receiver is
    // registered and before startup begins.
    deviceEligibility = MobileKeysApi.checkEligibility(getReactApplicationContext());

    // A receiver of an earlier initSDK goes first, so each connection event reaches JS once.
    if (readerConnectionCallback != null) {
      readerConnectionCallback.unregisterReceiver();
    }
    readerConnectionCallback = new ReaderConnectionCallback(getReactApplicationContext());
    // Passing this as the listener makes onReaderConnectionOpened, onReaderConnectionClosed and
    // onReaderConnectionFailed fire for connection events.
    readerConnectionCallback.registerReceiver(this);

    mobileKeys = mobileKeysFactory.getMobileKeys();
    readerConnectionController = mobileKeysFactory.getReaderConnectionController();

    // Passing this as the callback routes the startup result to the two transaction methods below,
    // which turn it into the didStartup or didFailStartup event.
    mobileKeys.applicationStartup(this);

  }

  /**
   * Also exposed to JS, so a direct JS call emits didStartup without any SDK transaction having
   * run.
   */
  @Override
  @ReactMethod
  public void handleMobileKeysTransactionCompleted() {
    Log.d(TAG, "Application startup success");

    sendEvent(getReactApplicationContext(), "didStartup", null);
  }

  @Override
  public void handleMobileKeysTransactionFailed(MobileKeysException e) {
    Log.d(TAG, "Application startup failed");
    sendEvent(getReactApplicationContext(), "didFailStartup", null);
  }

  /**
   * Asks the singleton for the controller on each call instead of returning the cached field.
   */
  public ReaderConnectionController getReaderConnectionController() {
    return mobileKeysFactory.getReaderConnectionController();
  }

  public void onStartUpComplete() {
    Log.d(TAG, "Application onStartUpComplete()");

    sendEvent(getReactApplicationContext(), "onStartUpComplete", null);

  }

  @ReactMethod
  public void isEndpointSetup(Promise promise) {
    boolean isEndpointSetUp = false;
    try {
      isEndpointSetUp = mobileKeys.isEndpointSetupComplete();
      Log.d(TAG, "IS ENDPOINT SETUP: " + isEndpointSetUp);
    } catch (MobileKeysException e) {
      Log.e(TAG, "isEndpointSetUpComplete() error", e);
    }
    promise.resolve(isEndpointSetUp);
  }

  @ReactMethod
  public void updateEndpoint() {
    mobileKeys.endpointUpdate(new MobileKeysCallback() {
      @Override
      public void handleMobileKeysTransactionCompleted() {
        Log.d(TAG, "didUpdateEndpoint");
        sendEvent(getReactApplicationContext(), "didUpdateEndpoint", null);

      }

      @Override
      public void handleMobileKeysTransactionFailed(MobileKeysException e) {
        Log.d(TAG, "didFailToUpdateEndpoint: " + e);
        sendEvent(getReactApplicationContext(), "didFailToUpdateEndpoint", null);


      }
    });
  }

  @ReactMethod
  public void registerEndpoint(String  hash) {
    mobileKeys.endpointSetup(new MobileKeysCallback() {
      @Override
      public void handleMobileKeysTransactionCompleted() {
        Log.d(TAG, "endpoint set up success");

        sendEvent(getReactApplicationContext(), "didSetupEndpoint", null);
      }

      @Override
      public void handleMobileKeysTransactionFailed(MobileKeysException e) {
        Log.d(TAG, "endpoint setup failure", e);
        sendEvent(getReactApplicationContext(), "didFailToSetupEndpoint", null);

      }
    }, hash, new EndpointSetupConfiguration.Builder().build());
  }

  @ReactMethod
  public void hasMobileKeys(Promise promise) {

    // Fetch mobile keys ---
    List<MobileKey> mobileKeys = null;
    try {
      mobileKeys = mobileKeysFactory.getMobileKeys().listMobileKeys();
    } catch (MobileKeysException e1) {
      Log.e(TAG, "Failed to list keys", e1);
    }

    if (mobileKeys == null) {
      mobileKeys = Collections.emptyList();
    }

    if (mobileKeys.isEmpty() == true) {
      Log.d(TAG, "No mobile keys present");
      promise.resolve(false);
    } else {
      Log.d(TAG, "has keys ok");
      promise.resolve(true);
    }

  }

  @ReactMethod
  public void stopScan(Promise promise) {
    MobileKeysApi.getInstance().getReaderConnectionController().stopScanning();
    Log.d(TAG, "stopping scanning");
    promise.resolve("");
  }

  @ReactMethod
  public void getInfo(Promise promise) {
    ReaderConnectionController readerConnectionController = MobileKeysApi.getInstance().getReaderConnectionController();
    Log.d(TAG, "is Scanning: " + readerConnectionController.isScanning());
    Log.d(TAG, "getScanConfig: " + readerConnectionController.getScanConfiguration());
    Log.d(TAG, "list Readers: " + readerConnectionController.listReaders());
    promise.resolve("");
  }

  @ReactMethod
  public void openClosestReader(Promise promise) {
    //Requires all the key permissions to be available (relay to user to accept if necessary)
    if (hasRequiredPermissions()) {
      Log.d(TAG, "openClosestReader + has permissions");
      Log.d(TAG, "Starting BLE service and enabling HCE");
      MobileKeysApi.getInstance().getReaderConnectionController()
        .startForegroundScanning(UnlockNotification.create(getReactApplicationContext()));
      promise.resolve("");
    } else {
      Log.d(TAG, " JAVA PERMISSIONS ISSUE");
      promise.resolve("PERMISSIONS issue");
    }
  }

  @Override
  public void onReaderConnectionOpened(Reader reader, OpeningType openingType) {
    Log.d(TAG, "didConnectToReader");
    sendEvent(getReactApplicationContext(), "didConnectToReader", null);

  }

  @Override
  public void onReaderConnectionClosed(Reader reader, OpeningResult openingResult) {
    Log.d(TAG, "onReaderConnectionClosed");
    sendEvent(getReactApplicationContext(), "onConnectionClosed", null);

  }

  @Override
  public void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus) {
    Log.d(TAG, "didFailToConnectToReader" + openingStatus);
    sendEvent(getReactApplicationContext(), "didFailToConnectToReader", null);

  }

  @ReactMethod
  public void unregisterEndpoint() {
    mobileKeys.unregisterEndpoint(new MobileKeysCallback() {
      @Override
      public void handleMobileKeysTransactionCompleted() {
        Log.d(TAG, "didTerminateEndpoint");
        sendEvent(getReactApplicationContext(), "didTerminateEndpoint", null);

        readerConnectionCallback.unregisterReceiver();
      }

      @Override
      public void handleMobileKeysTransactionFailed(MobileKeysException e) {
        Log.d(TAG, "didFailToTerminateEndpoint: " + e);
        sendEvent(getReactApplicationContext(), "didFailToTerminateEndpoint", null);
      }
    });

  }

  @ReactMethod
  public void getRecommendedRssiSensitivity(Promise promise) {

    // The recommended sensitivity is sent to JS as its toString form.
    String recommendedRssi = deviceEligibility.recommendedRssiSensitivity().toString();
    Log.d(TAG, "Recommended Rssi: " + recommendedRssi);
    promise.resolve(recommendedRssi);
  }

  @ReactMethod
  public void isBleVerified(Promise promise) {
    Boolean isBleVerified = deviceEligibility.bleVerified();
    Log.d(TAG, "isBleVerified: " + isBleVerified);
    promise.resolve(isBleVerified);
  }

  //validation
  private boolean hasRequiredPermissions() {
    boolean hasPermissions;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      //for Android 12+
      hasPermissions =
        ContextCompat.checkSelfPermission(getReactApplicationContext(),
          Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
          ContextCompat.checkSelfPermission(getReactApplicationContext(),
            Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED &&
          ContextCompat.checkSelfPermission(getReactApplicationContext(),
            Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    } else {
      //below Android 12
      hasPermissions =
        ContextCompat.checkSelfPermission(getReactApplicationContext(),
          Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
          ContextCompat.checkSelfPermission(getReactApplicationContext(),
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
           //Android 10+ also requires fine location
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        hasPermissions &= ContextCompat.checkSelfPermission(getReactApplicationContext(),
          Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
      }
    }
    return hasPermissions;
  }

  /**
   * Returns the permissions to request for the running API level, matching what
   * hasRequiredPermissions checks; it is static so it can be called without a module instance.
   */
  public static String[] getPermissions() {
    String[] permissions;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      //for Android 12+
      permissions = new String[] {
        Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.BLUETOOTH_ADVERTISE,
        Manifest.permission.BLUETOOTH_CONNECT
      };
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      //Android 10 and 11 also require fine location
      permissions = new String[] {
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
      };
    } else {
      //below Android 10 only coarse location is requested
      permissions = new String[]{
        Manifest.permission.ACCESS_COARSE_LOCATION
      };
    }
    return permissions;
  }

  @NonNull
  @Override
  public String getName() {
    // JS looks up the module under this name.
    return "AssaAbloySDK";
  }

  @ReactMethod
  public void addListener(String eventName) {
    // addListener and removeListeners are the bookkeeping calls made by the React Native event
    // emitter on the JS side; removeListeners subtracts the given count in one step.
    listenerCount++;
  }

  @ReactMethod
  public void removeListeners(Integer count) {
    listenerCount -= count;
  }

  /**
   * Emits through RCTDeviceEventEmitter on the JS side.
   */
  private void sendEvent(ReactContext reactContext,
    String eventName,
    @Nullable WritableMap params) {
    reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit(eventName, params);
  }

}
