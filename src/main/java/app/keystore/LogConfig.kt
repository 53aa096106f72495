/*
 * Builds a logging configuration through a fluent Builder and supplies a default line formatter.
 * Builder's init fills in defaults (storage directory, a three-file limit, 5 MiB per file, 15 MiB
 * total), and each with... call overrides one field and returns the same builder for chaining.
 * build() replaces an empty directory and, only when logging is enabled, adds a formatter and
 * checks the limit that matches rotationLimit. DefaultFormatter turns timestamps and log entries
 * into text using per-thread date formatters.
 */
package app.keystore

import android.annotation.SuppressLint
import android.content.Context
import android.os.Process
import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The private constructor means instances come only from Builder.build(), and it keeps the builder
 * itself, so later changes to the builder's fields are seen through this object.
 */
class LogConfig private constructor(val builder: Builder) {

    class Builder(@SuppressLint("StaticFieldLeak") context: Context) {

        var directory: String

        var fileName: String

        /**
         * Stays false unless withEnabled(true) is called, and while false build() skips the
         * formatter default and every limit check.
         */
        var enabled: Boolean = false

        /**
         * Defaults to 5L * 1024 * 1024 = 5,242,880 bytes in init.
         */
        var maxFileSize: Long

        /**
         * Defaults to 15L * 1024 * 1024 = 15,728,640 bytes, which is three default-sized files.
         */
        var maxTotalSize: Long

        var maxFiles: Int

        var strategy: LogFormatter? = null

        // 1 limits by file count, 2 limits by total size
        var rotationLimit: Int

        /**
         * Set from context.applicationContext in init rather than from the context passed in.
         */
        var context: Context

        fun withDirectory(directory: String): Builder {
            this.directory = directory
            return this
        }

        fun withMaxTotalSize(maxSize: Long): Builder {
            this.maxTotalSize = maxSize
            return this
        }

        fun withRotationLimit(rotationLimit: Int): Builder {
            this.rotationLimit = rotationLimit
            return this
        }

        fun withStrategy(strategy: LogFormatter?): Builder {
            this.strategy = strategy
            return this
        }

        fun withMaxFiles(maxFiles: Int): Builder {
            this.maxFiles = maxFiles
            return this
        }

        /**
         * Takes an Int and widens it, so this method cannot set a size above Int.MAX_VALUE, about
         * 2 GiB.
         */
        fun withMaxFileSize(size: Int): Builder {
            maxFileSize = size.toLong()
            return this
        }

        fun withBufferSize(bufferSize: Int): Builder {
            this.bufferSize = bufferSize
            return this
        }

        /**
         * Declared after the methods but still initialised to 0 before init runs, and build() does
         * not check it.
         */
        var bufferSize: Int = 0

        fun withEnabled(enabled: Boolean): Builder {
            this.enabled = enabled
            return this
        }

        /**
         * fileName is the app's internal files directory path with a decoded suffix appended.
         */
        init {
            directory = FileUtils.storageDirectory(context)
            rotationLimit = 1
            maxFiles = 3
            maxFileSize = 5L * 1024 * 1024
            maxTotalSize = 15L * 1024 * 1024
            this.context = context.applicationContext
            fileName = context.filesDir
                    .toString() + StringDecoder.decodeThreeKeys("", (XorKey.nextKey() xor 0x75689).toChar(),
                    (XorKey.nextKey() xor 0x756e4).toChar(), (CharMask.nextMask() xor 0x7f185ee0).toChar())
        }

        fun build(): LogConfig {
            if (TextUtils.isEmpty(directory)) {
                directory = FileUtils.storageDirectory(context)
            }
            if (enabled) {
                if (strategy == null) {
                    strategy = DefaultFormatter()
                }
                // Only the check for the selected mode runs: rotationLimit 1 with maxFiles 0
                // throws, and 2 with maxTotalSize 0 throws. Any other value is rejected only when
                // negative, so -1 throws with the value appended to the message, while 0 or 3 pass
                // unchecked.
                when (rotationLimit) {
                    1 -> if (maxFiles <= 0) {
                        val message: String = StringDecoder.decode("",
                                (XorKey.nextKey() xor 0x7560c).toChar(), (CharMask.nextMask() xor 0x7f185ee1).toChar())
                        throw IllegalArgumentException(message)
                    }
                    2 -> if (maxTotalSize <= 0L) {
                        val message: String = StringDecoder.decodeThreeKeys("", (CharMaskTable.nextMask() xor 0xe746d217.toInt()).toChar()
                            , (CharMask.nextMask() xor 0x7f185ea0).toChar(), (XorKey.nextKey() xor 0x7563e).toChar())
                        throw IllegalArgumentException(message)
                    }
                    else -> if (rotationLimit < 0) {
                        val message: String = StringDecoder.decodeThreeKeys("", (CharKeySource.nextKey() xor 0x9c699783.toInt()).toChar(),
                                (CharKeySource.nextKey() xor 0x9c699737.toInt()).toChar(), (XorKey.nextKey() xor 0x7563d).toChar())
                        throw IllegalArgumentException(message + rotationLimit)
                    }
                }
            }
            return LogConfig(this)
        }
    }

    class DefaultFormatter : LogFormatter {
        /**
         * Each thread gets its own SimpleDateFormat, because one instance must not be shared
         * between threads.
         */
        @SuppressLint("SimpleDateFormat")
        private val lineDateFormat = object : ThreadLocal<SimpleDateFormat>() {
            public override fun initialValue(): SimpleDateFormat {
                return SimpleDateFormat(StringDecoder.decode("",
                        (XorKey.nextKey() xor 0x7562e).toChar(), (CharMask.nextMask() xor 0x7f185eed).toChar()), Locale.ENGLISH)
            }
        }
        @SuppressLint("SimpleDateFormat")
        private val timestampDateFormat = object : ThreadLocal<SimpleDateFormat>() {
            public override fun initialValue(): SimpleDateFormat {
                return SimpleDateFormat(StringDecoder.decode("",
                        (CharMaskTable.nextMask() xor 0xe746d246.toInt()).toChar(), (CharMaskTable.nextMask() xor 0xe746d242.toInt()).toChar()), Locale.ENGLISH)
            }
        }
        /**
         * Each thread reuses one Date, whose time is set just before formatting on that thread, so
         * no new Date is created per call.
         */
        private val date = object : ThreadLocal<Date>() {
            public override fun initialValue(): Date {
                return Date()
            }
        }
        private val logPattern =
                StringDecoder.decode("", (CharKeySource.nextKey() xor 0x9c69976f.toInt()).toChar()
                    , (CharMaskTable.nextMask() xor 0xe746d24d.toInt()).toChar())

        /**
         * Returns the formatted time followed by a decoded suffix.
         */
        override fun formatTimestamp(timeInMillis: Long): String {
            date.get().time = timeInMillis
            return timestampDateFormat.get().format(date.get()) + StringDecoder.decode("",
                (CharMaskTable.nextMask() xor 0xe746d2a0.toInt()).toChar(),
                (CharMaskTable.nextMask() xor 0xe746d249.toInt()).toChar())
        }

        /**
         * The pattern gets six arguments in a fixed order: formatted date, process id, thread id,
         * level, tag and message.
         */
        override fun formatLine(timeInMillis: Long, level: String, tag: String, log: String): String {
            date.get().time = timeInMillis
            return String.format(Locale.ENGLISH, logPattern, lineDateFormat.get().format(date.get()),
                   Process.myPid(), Process.myTid(), level, tag, log)
        }
    }

}
