/*
 * Checks how ClayCallback turns each result and failure into an unlock event on the React context,
 * which in these tests records every emitted event as a string.
 */
package com.callavex;

import static org.junit.Assert.assertEquals;

import com.elririx.claysdk.api.ClayResult;
import com.elririx.claysdk.api.error.ClayException;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClayCallbackTest {
    @Test
    public void resultsBecomeUnlockEvents() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // One call for each case: FAILURE without a message, FAILURE with one, CANCELLED, SUCCESS
        // with a message, and an exception.
        ClayCallback callback = new ClayCallback(context);
        callback.onSuccess(ClayResult.FAILURE, "");
        callback.onSuccess(ClayResult.FAILURE, "JustIN error 406");
        callback.onSuccess(ClayResult.CANCELLED, "");
        callback.onSuccess(ClayResult.SUCCESS, "dropped");
        callback.onFailure(new ClayException("Bluetooth is not available"));
        // Every event has eventType=1; an empty FAILURE message falls back to a generic text,
        // CANCELLED becomes Key is not valid., SUCCESS drops its message and carries no error, and
        // onFailure passes the exception's message through.
        assertEquals(List.of(
                "salto-unlock-event {eventType=1, success=false, error=A general error has occurred in the Salto SDK.}",
                "salto-unlock-event {eventType=1, success=false, error=JustIN error 406}",
                "salto-unlock-event {eventType=1, success=false, error=Key is not valid.}",
                "salto-unlock-event {eventType=1, success=true}",
                "salto-unlock-event {eventType=1, success=false, error=Bluetooth is not available}"), context.events);
    }
}
