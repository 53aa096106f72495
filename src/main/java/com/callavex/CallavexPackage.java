package com.callavex;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The package React Native starts the native side with: it creates the app's native modules.
 */
public class CallavexPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call makes new modules bound to the given context, and they reach React Native in
        // this order.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new KisiSDKModule(reactContext));
        modules.add(new EvdevioModule(reactContext));
        modules.add(new AssaAbloySDKModule(reactContext));
        modules.add(new SaltoSDKModule(reactContext));
        return modules;
    }
}
