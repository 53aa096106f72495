/*
 * Drives the module through HostExample.call with string method names and reads the answers either
 * as event strings recorded on the host's context or as resolve strings the call returns. Because
 * MobileKeysApiTest.reset clears the API singleton before and after each test, every test starts
 * with no initialized API. callForEvent bridges the module's asynchronous replies to the test by
 * polling the recorded events while idling the main looper.
 */
package com.callavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysApiTest;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import app.keystore.EventBroadcaster;
import app.keystore.OpeningEvent;

/**
 * The module's jobs as the package creates it. With the SDK's own clients every transaction stops where
 * EndpointHttpClient's hidden charset name fails its class set-up; the module then gets the failure events.
 */
@RunWith(RobolectricTestRunner.class)
public class AssaAbloySDKModuleTest {
    /**
     * A fresh host for each test, created after the reset so its module sees an uninitialized API.
     */
    private HostExample host;

    @Before
    public void setUp() throws Exception {
        MobileKeysApiTest.reset();
        host = new HostExample();
    }

    @After
    public void tearDown() throws Exception {
        // Reset again so later test classes in the same Robolectric process do not inherit this
        // test's API.
        MobileKeysApiTest.reset();
    }

    /** Calls a method and waits for the event that ends it on the SDK's work thread. */
    private String callForEvent(String method, Object... args) throws Exception {
        // Only events recorded after this count can answer this call.
        int before = host.context.events.size();
        host.call("AssaAbloySDK", method, args);
        // Up to 100 rounds of 20 ms, about two seconds; each round idles the main looper so events
        // posted there get recorded.
        for (int i = 0; i < 100 && host.context.events.size() == before; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Returns the first new event, or null when none arrived within the rounds.
        return host.context.events.size() == before ? null : host.context.events.get(before);
    }

    @Test
    public void callsBeforeInitSdkFail() throws Exception {
        // host.call goes through reflection, so the module's exception arrives wrapped in
        // InvocationTargetException, and with the API not initialized its cause must be a
        // NullPointerException.
        try {
            host.call("AssaAbloySDK", "hasMobileKeys");
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof NullPointerException);
            return;
        }
        throw new AssertionError("hasMobileKeys ran before initSDK");
    }

    @Test
    public void initSdkInitializesTheApiOnceAndReportsTheStartup() throws Exception {
        // initSDK ends in a didFailStartup event, yet the API counts as initialized afterwards.
        assertEquals("didFailStartup null", callForEvent("initSDK"));
        Object keys = MobileKeysApi.getInstance().getMobileKeys();
        assertTrue(MobileKeysApi.getInstance().isInitialized());
        // A second initSDK must keep the same mobile keys instance instead of building a new one.
        callForEvent("initSDK");
        assertSame(keys, MobileKeysApi.getInstance().getMobileKeys());
    }

    @Test
    public void endpointTransactionsEndInTheirFailureEvents() throws Exception {
        callForEvent("initSDK");
        // Each endpoint call ends in its own failure event; the calls run one after another, each
        // waited for with callForEvent.
        assertEquals("didFailToSetupEndpoint null", callForEvent("registerEndpoint", "INVITE"));
        assertEquals("didFailToUpdateEndpoint null", callForEvent("updateEndpoint"));
        assertEquals("didFailToTerminateEndpoint null", callForEvent("unregisterEndpoint"));
    }

    @Test
    public void localReadsResolveFalseWhenTheyFail() throws Exception {
        callForEvent("initSDK");
        // These calls resolve during the call, so their result list is read directly; a failed
        // read resolves false instead of rejecting.
        assertEquals(List.of("AssaAbloySDK.isEndpointSetup resolve false"), host.call("AssaAbloySDK", "isEndpointSetup"));
        assertEquals(List.of("AssaAbloySDK.hasMobileKeys resolve false"), host.call("AssaAbloySDK", "hasMobileKeys"));
    }

    @Test
    public void eligibilityIsResolved() throws Exception {
        callForEvent("initSDK");
        // HIGH and false match what checkEligibility gives on Robolectric's model without a custom
        // matcher, as MobileKeysApiTest expects.
        assertEquals(List.of("AssaAbloySDK.getRecommendedRssiSensitivity resolve HIGH"),
                host.call("AssaAbloySDK", "getRecommendedRssiSensitivity"));
        assertEquals(List.of("AssaAbloySDK.isBleVerified resolve false"), host.call("AssaAbloySDK", "isBleVerified"));
    }

    @Test
    public void openingEventsReachJsAsTheirEvents() throws Exception {
        callForEvent("initSDK");
        int before = host.context.events.size();
        EventBroadcaster broadcaster = EventBroadcaster.getInstance(host.context);
        // Three events, each with a null first argument: opened, a SUCCESS result and a TIMED_OUT
        // failure.
        broadcaster.dispatch(OpeningEvent.createOpened(null, OpeningType.PROXIMITY));
        broadcaster.dispatch(OpeningEvent.create(null,
                new OpeningResult(OpeningStatus.SUCCESS, new byte[0], OpeningType.PROXIMITY)));
        broadcaster.dispatch(OpeningEvent.createFailed(null, OpeningType.PROXIMITY, OpeningStatus.TIMED_OUT));
        // The broadcaster's deliveries are idled through the main looper before the new events are
        // compared, in dispatch order.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("didConnectToReader null", "onConnectionClosed null", "didFailToConnectToReader null"),
                host.context.events.subList(before, host.context.events.size()));
    }
}
