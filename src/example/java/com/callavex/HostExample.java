package com.callavex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import app.keystore.device.BleLockReader;
import app.keystore.device.NfcKeyReader;
import app.keystore.server.LocalKeystoreServer;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ble.BleScanService;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.evdevio.badge.BadgeReader;
import com.evdevio.mobilebadge.mbref.ui.AppController;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.oblevex.justinmobile.lock.JustinLock;

import androidkeystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import devices.nfc.NfcReader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;

/**
 * Does React Native's part under Robolectric: builds the context on the application, asks the package for its
 * modules, calls their @ReactMethods by name as the bridge does, and prints each promise value, callback and event.
 * Run it with {@code mvn test -Dtest=HostExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /** Every promise value and callback, as "Module.method kind value", in order. */
    public final List<String> replies = new CopyOnWriteArrayList<>();
    /**
     * Built once per test instance. Every module in this instance shares it, so events the modules
     * emit all land in the same context.
     */
    public final ReactApplicationContext context;
    /**
     * Insertion order keeps the package's module order for the printed list. A later module with
     * the same name replaces the earlier one.
     */
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();

    public HostExample() {
        // Runs before the context and the package's modules exist, so it is in place for anything
        // they do while they are built.
        AndroidKeyStoreProvider.install();
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // A set-up activity resumed on the context gives modules that ask for the current activity
        // a live one.
        context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        for (NativeModule module : new CallavexPackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
    }

    /**
     * Calls a module's @ReactMethod by name with the JS arguments; a trailing Promise or Callback parameter gets
     * one that records what comes back. Returns the replies that came before the main looper went idle.
     */
    public List<String> call(String moduleName, String methodName, Object... args) throws Exception {
        // An unknown module name gives null here and then a NullPointerException, not the
        // NoSuchMethodException below.
        NativeModule module = modules.get(moduleName);
        // Only methods declared on the module's own class are searched, so inherited @ReactMethods
        // are not found. With overloads, the first name match wins, in the unspecified order
        // reflection returns.
        for (Method method : module.getClass().getDeclaredMethods()) {
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            // The JS arguments fill the leading parameters. More arguments than parameters throw
            // IndexOutOfBoundsException, and parameters left unfilled stay null.
            System.arraycopy(args, 0, values, 0, args.length);
            String from = moduleName + "." + methodName;
            // Only the parameter right after the given arguments gets a recorder. For example,
            // start(String, String, String, String, Promise) called with four strings gets the
            // promise at index 4.
            if (types.length > args.length && types[args.length] == Promise.class) {
                values[args.length] = new Promise() {
                    @Override public void resolve(Object value) { reply(from + " resolve " + value); }
                    @Override public void reject(String code, String message) { reply(from + " reject " + code + " " + message); }
                };
            } else if (types.length > args.length && types[args.length] == Callback.class) {
                // One argument prints as itself; several print as a list, and none prints as [].
                values[args.length] = (Callback) a -> reply(from + " callback " + (a.length == 1 ? a[0] : List.of(a)));
            }
            // Lets private @ReactMethods be called.
            method.setAccessible(true);
            int before = replies.size();
            // An exception from the method comes out wrapped in InvocationTargetException, which
            // assaAbloy relies on.
            method.invoke(module, values);
            // Runs main-looper work the call posted. Replies that arrive from other threads after
            // this point are not in the returned list.
            ShadowLooper.idleMainLooper();
            // A view of the shared list, and it stops being readable once replies grows again.
            // Copy it to keep it.
            return replies.subList(before, replies.size());
        }
        throw new NoSuchMethodException(moduleName + "." + methodName);
    }

    private void reply(String line) {
        // Copy-on-write, so callbacks on SDK threads can add replies while the test iterates.
        replies.add(line);
        System.out.println(line);
    }

    @Test
    public void run() throws Exception {
        System.out.println("registered modules " + modules.keySet());
    }

    /** Stores a login, lets a door reader tap the phone twice (its key, then a wrong one), and logs out. */
    @Test
    public void kisi() throws Exception {
        call("KisiSDK", "start", "42", "phone-key-42", "certificate-42", "token-42");
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        // The reader is given the service's binder directly, as the NFC stack would be.
        IBinder binder = Robolectric.buildService(ScramService.class).create().get().onBind(new Intent());
        new NfcReader(binder, 7, "phone-key-42").tap();
        // Idled after each tap so the first tap's replies print before the second tap starts.
        ShadowLooper.idleMainLooper();
        new NfcReader(binder, 8, "another-key").tap();
        ShadowLooper.idleMainLooper();
        call("KisiSDK", "stop");
    }

    /** Evdevio: start the badge scan, a badge reader comes in range, stop. */
    @Test
    public void evdevio() throws Exception {
        // The LE feature and an enabled adapter are needed first. Without enable() the adapter
        // gives no LE scanner, and shadowOf below fails.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        adapter.enable();
        // Subscribed before start so the statuses start produces are printed; disposed at the end.
        Disposable status = AppController.getInstance().getConnectionStatus()
                .subscribe(s -> System.out.println("Evdevio status " + s));
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        call("Evdevio", "start");
        System.out.println("Evdevio scans running " + scanner.getActiveScans().size());
        ScanResult heard = new BadgeReader("00:11:22:33:44:55").advertise(context);
        // Robolectric delivers no scan results by itself. The advertisement goes to every active
        // scan with a filter that matches it, and scans without filters get nothing.
        scanner.getActiveScans().stream().filter(scan -> scan.scanFilters().stream().anyMatch(f -> f.matches(heard)))
                .forEach(scan -> scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, heard));
        call("Evdevio", "stop");
        System.out.println("Evdevio scans running " + scanner.getActiveScans().size());
        status.dispose();
    }

    /** SaltoSDK: init details, then a key the lock takes and one it refuses. */
    @Test
    public void salto() throws Exception {
        shadowOf(context.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        call("SaltoSDK", "getInitDetails", "installation-1", "http://localhost/clay");
        // The two keys differ only in their 16-byte middle part, and only the first is granted to
        // the lock.
        String key = "8110" + "00112233445566778899AABBCCDDEEFF" + "8205" + "0102030405";
        String otherKey = "8110" + "FFEEDDCCBBAA99887766554433221100" + "8205" + "0102030405";
        // The lock advertises before sendDigitalKey is called.
        new JustinLock("C4:7F:51:00:00:01", 2, 0, "0000A001", "00000001").grant(key).advertise(context);
        call("SaltoSDK", "sendDigitalKey", key);
        call("SaltoSDK", "sendDigitalKey", otherKey);
    }

    /**
     * AssaAbloySDK: a call before initSDK, then initSDK, the endpoint against the keystore server stand-in (on a free
     * port, where the manifest's setting is pointed), the keys, the two eligibility calls and unregistering.
     */
    @Test
    public void assaAbloy() throws Exception {
        // Port 0 takes any free port, and url() reports the one in use. The metadata is set before
        // initSDK, which is the call that reads it.
        LocalKeystoreServer server = new LocalKeystoreServer(0);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("app.keystore.ENDPOINT_URL", server.url());
        server.invite("INVITE-1", Map.of("key-1", new byte[] {1, 2, 3}));
        try {
            // The cause of the wrapped exception is printed, and the run goes on to initSDK.
            try {
                call("AssaAbloySDK", "isEndpointSetup");
            } catch (InvocationTargetException e) {
                System.out.println("AssaAbloySDK.isEndpointSetup before initSDK throws " + e.getCause());
            }
            for (String[] step : new String[][] {{"initSDK"}, {"isEndpointSetup"}, {"registerEndpoint", "INVITE-1"},
                    {"hasMobileKeys"}, {"getRecommendedRssiSensitivity"}, {"isBleVerified"}, {"unregisterEndpoint"}}) {
                int events = context.events.size();
                // registerEndpoint gets "INVITE-1"; every other step gets no arguments. The cast
                // passes the array as the varargs themselves.
                call("AssaAbloySDK", step[0], (Object[]) Arrays.copyOfRange(step, 1, step.length));
                // initSDK, registerEndpoint and unregisterEndpoint end later, in an event from the SDK's work thread
                boolean later = step[0].equals("initSDK") || step[0].endsWith("Endpoint");
                // Polls up to 100 × 20 ms = 2 s, and stops as soon as one new event shows up.
                for (int i = 0; later && i < 100 && context.events.size() == events; i++) {
                    Thread.sleep(20);
                    ShadowLooper.idleMainLooper();
                }
                if (later && context.events.size() == events) {
                    System.out.println("AssaAbloySDK." + step[0] + " sends no event");
                }
            }
        } finally {
            // Frees the port even when a step throws.
            server.stop();
        }
    }

    /**
     * AssaAbloySDK, reading side: openClosestReader without and with the Bluetooth permissions, Android starting the
     * scan service, a lock reader in range, getInfo, stopScan and Android stopping the service.
     */
    @Test
    public void assaAbloyReader() throws Exception {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        adapter.enable();
        call("AssaAbloySDK", "initSDK");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        String[] bluetooth = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_CONNECT};
        // The first openClosestReader runs without the three Bluetooth permissions, and the second
        // runs with them.
        app.denyPermissions(bluetooth);
        call("AssaAbloySDK", "openClosestReader");
        app.grantPermissions(bluetooth);
        call("AssaAbloySDK", "openClosestReader");

        // Android's part: it starts the service the module asked for, and lists it as running.
        Intent start = app.getNextStartedService();
        ServiceController<BleScanService> service = Robolectric.buildService(BleScanService.class, start).create();
        try {
            // Flags 0, start id 1, as for a first start.
            service.startCommand(0, 1);
        } catch (RuntimeException e) {
            System.out.println("AssaAbloySDK BleScanService.onStartCommand threw " + e);
        }
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, BleScanService.class);
        // Code that asks ActivityManager for running services now sees the scan service.
        shadowOf(context.getSystemService(ActivityManager.class)).setServices(List.of(running));
        // A wall-clock wait rather than a looper idle, for work running off the main thread.
        Thread.sleep(500);

        // Index 1 needs at least two lock UUID pairs in the configuration, or get(1) throws.
        UuidPair lock = MobileKeysApi.getInstance().getReaderConnectionController().getScanConfiguration()
            .lockServiceCodeUuids().get(1);
        ScanResult heard = new BleLockReader("AA:00:00:00:00:01", lock.getServiceUuid(), lock.getCharacteristicUuid(), "door")
            .advertise(context, -50);
        ShadowBluetoothLeScanner radio = shadowOf(adapter.getBluetoothLeScanner());
        System.out.println("AssaAbloySDK scans running " + radio.getActiveScans().size());
        radio.getActiveScans().stream().filter(scan -> scan.scanFilters().stream().anyMatch(f -> f.matches(heard)))
            .forEach(scan -> scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, heard));

        call("AssaAbloySDK", "getInfo");
        ShadowLog.getLogsForTag("NEXJAVA").stream().map(item -> item.msg)
            .filter(msg -> msg.startsWith("is Scanning") || msg.startsWith("getScanConfig") || msg.startsWith("list Readers"))
            .forEach(msg -> System.out.println("AssaAbloySDK.getInfo log " + msg));
        call("AssaAbloySDK", "stopScan");
        // The service is destroyed only if stopScan asked Android to stop it.
        if (app.getNextStoppedService() != null) {
            try {
                service.destroy();
            } catch (RuntimeException e) {
                System.out.println("AssaAbloySDK BleScanService.onDestroy threw " + e);
            }
        }
        System.out.println("AssaAbloySDK events " + context.events);
    }

    /**
     * AssaAbloySDK, NFC: a door reader taps the phone and the mobile keys' HCE service answers it from the stored keys.
     * Here the endpoint holds none (its setup stops at the SDK's hidden strings), so the service leaves the tap
     * unanswered.
     */
    @Test
    public void assaAbloyNfc() throws Exception {
        call("AssaAbloySDK", "initSDK");
        call("AssaAbloySDK", "hasMobileKeys");
        IBinder binder = Robolectric.buildService(HceService.class).create().get().onBind(new Intent());
        NfcKeyReader reader = new NfcKeyReader(binder, List.of(new byte[] {1, 2, 3}));
        reader.tap();
        ShadowLooper.idleMainLooper();
        System.out.println("AssaAbloySDK " + reader.result());
    }
}
