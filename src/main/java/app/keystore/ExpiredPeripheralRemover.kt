/*
 * Runs as a task's completion step. When the peripheral map is not empty, it calls a static
 * no-argument method through reflection and passes the Long it returns to the removeExpired
 * callback.
 */
package app.keystore

import java.lang.reflect.InvocationTargetException

class ExpiredPeripheralRemover<T>(val peripherals: Map<String, T>,
        val removeExpired: (Long) -> Unit) : Task<Unit> {
    override fun onTaskComplete(result: Unit?) {
        if (!peripherals.isEmpty()) {
            // The Long passed on comes from a reflectively invoked static method.
            val method = Class.forName(StringDecoder.decodeWithThreeKeys(
	            	"",
	            	(XorKeyB.key() xor 0x75605).toChar(),
	            	(CharMaskD.key() xor 0x7f185eb3).toChar(),
	            	(XorKeyB.key() xor 0x7563f).toChar())
	            ).getMethod(
	            	StringDecoder.decodeWithThreeKeys(
						"",
						(XorKeyB.key() xor 0x756fb).toChar(),
						(CharMaskA.key() xor 0xe746d23b.toInt()).toChar(),
						(CharKeySourceC.key() xor 0x9c699733.toInt()).toChar()))
            val result = try {
                method.invoke(null)
            } catch (e: InvocationTargetException) {
                // Unwraps the reflection wrapper so callers see the exception that the invoked
                // method itself threw.
                throw e.cause!!
            }
            removeExpired.invoke(result as Long)
        }
    }
}
