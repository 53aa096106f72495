package com.callavex;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.MutableLiveData;

import com.evdevio.mobilebadge.mbref.BluetoothLE.ScanManager;
import com.evdevio.mobilebadge.mbref.enums.ConnectionStatus;
import com.evdevio.mobilebadge.mbref.ui.AppController;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Objects;

/**
 * React Native module "Evdevio" that starts and stops the Evdevio mobile badge BLE scanning.
 */
public class EvdevioModule extends ReactContextBaseJavaModule {
    private static final int REQUEST_BT_CONNECT = 2;
    private final MutableLiveData<ConnectionStatus> connectionStatusLD = new MutableLiveData<>();
    /**
     * Only filled by observeConnectionStatus; nothing here ever disposes it.
     */
    private CompositeDisposable disposableContainer = new CompositeDisposable();

    public EvdevioModule(ReactApplicationContext reactContext){
        super(reactContext);
    }

    /**
     * Called from the javascript code, this will fire all the internal functions to startup the SDK
     */
    @ReactMethod
    public void start(Callback callback){
        try{
            BluetoothAdapter m_bluetoothAdapter = null;
            // getDefaultAdapter returns null on devices without Bluetooth; both that case and a
            // disabled adapter show the same toast, and start then carries on.
            m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (m_bluetoothAdapter != null) {
                if (!m_bluetoothAdapter.isEnabled()){
                    Toast.makeText(getReactApplicationContext(), "Bluetooth is not available", Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(getReactApplicationContext(), "Bluetooth is not available", Toast.LENGTH_LONG).show();
            }

            // From Android 12 (S) BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions. The request is
            // asynchronous, so scanning below starts before the user answers. It throws if no
            // activity is attached; the catch then reports that message.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                ActivityCompat.requestPermissions(Objects.requireNonNull(getReactApplicationContext().getCurrentActivity()),
                        new String[]{ Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN }, REQUEST_BT_CONNECT);
            }

            if (!getReactApplicationContext().getPackageManager().
                    hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(getReactApplicationContext(), "BLE is not support on this device", Toast.LENGTH_SHORT)
                        .show();
                callback.invoke("BLE is not support on this device");
                return;
            }else{
                ScanManager.startScanningForConnection(getReactApplicationContext());
            }
            // Reached only after scanning has been started.
            callback.invoke("Initialized EvdevioModule");
        }catch (Exception e){
            e.printStackTrace();
            Log.v("ta", String.valueOf(e.getMessage()));
            callback.invoke(e.getLocalizedMessage());
        }

    }

    /**
     * Called from javascript code, this will tell the SDK to stop looking for services and stop the SDK
     */
    @ReactMethod
    public void stop(Callback callback){
        try{
            ScanManager.stopScanningForConnection(getReactApplicationContext());
            callback.invoke("Stopped EvdevioModule");
        }catch (Exception e){
            callback.invoke(e.getLocalizedMessage());
        }
    }

    /**
     * Not used since this observable is not being observed in our React Native modules
     */
    public void observeConnectionStatus(AppController appController) {
        // Posts each status to the LiveData from any thread; errors are only printed.
        disposableContainer.add(appController.getConnectionStatus().subscribe(
                connectionStatusLD::postValue,
                Throwable::printStackTrace
        ));

    }
    @Override
    public String getName(){
        return "Evdevio";
    }
}
