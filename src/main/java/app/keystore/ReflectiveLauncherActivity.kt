/*
 * Activity whose Context comes from the constructor and is returned by getApplicationContext, so
 * launchDelegate uses the application context of that injected Context. launchDelegate looks up a
 * class and a one-argument method by names decoded at runtime and invokes it with that context. It
 * rethrows the invoked method's own exception instead of the reflective wrapper.
 */
package app.keystore

import android.app.Activity
import android.content.Context
import android.os.Bundle

import java.lang.reflect.InvocationTargetException

class ReflectiveLauncherActivity(private val context: Context) : Activity(), DynamicGuards {
    override fun getApplicationContext(): Context {
        return context
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
    }

    override fun launchDelegate() {
        val applicationContext = getApplicationContext().getApplicationContext()
        // Looks up a static method at runtime and calls it with the application context
        val method = Class.forName(StringDecoder.decodeB("", (XorKeySourceC.value3() xor 0x7f185e24).toChar(), (XorKeyB.value1() xor 0x7563a).toChar()))
            .getMethod(StringDecoder.decodeA("", (XorKeySourceC.value3() xor 0x7f185e74).toChar(), (XorKeySourceB.value2() xor 0x9c699711.toInt()).toChar(), (XorKeySourceD.value4() xor 0xe746d24b.toInt()).toChar()),
                Class.forName(StringDecoder.decodeA("", (XorKeySourceB.value2() xor 0x9c6997ba.toInt()).toChar(), (XorKeySourceC.value3() xor 0x7f185e56).toChar(), (XorKeySourceB.value2() xor 0x9c699737.toInt()).toChar())))

        try {
            // Passing null as the receiver only works when the looked-up method is static; an
            // instance method would throw here.
            method.invoke(null, applicationContext)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }
    }
}
