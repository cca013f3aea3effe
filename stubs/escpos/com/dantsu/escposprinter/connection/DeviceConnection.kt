/*
 * Stand-in for com.dantsu.escposprinter.connection.DeviceConnection of DantSu's ESCPOS-ThermalPrinter-Android
 * (JitPack; no registry here serves it): write() buffers bytes, send() writes them to the device's stream.
 *
 * The printer is a device, so this is also where its paper comes out: every send() appends what the printer
 * puts on paper to the file named by the system property `escpos.output` (default `target/printer-output.txt`,
 * relative to the working directory), one ticket line per line. The text is decoded from the ESC/POS bytes
 * (windows-1252); a QR code shows as `[QR <data>]`, the paper cut as `[corte]`, the cash-drawer pulse as `[cajón]`.
 */
package com.dantsu.escposprinter.connection

import com.dantsu.escposprinter.exceptions.EscPosConnectionException
import java.io.File
import java.io.IOException
import java.io.OutputStream

abstract class DeviceConnection {
    protected var outputStream: OutputStream? = null
    protected var data = ByteArray(0)

    abstract fun connect(): DeviceConnection

    abstract fun disconnect(): DeviceConnection

    open fun isConnected(): Boolean = outputStream != null

    fun write(bytes: ByteArray) {
        data += bytes
    }

    fun send() = send(0)

    /** Sends the buffered bytes, then waits [addWaitingTime] ms plus 1 ms per 16 bytes for the printer. */
    fun send(addWaitingTime: Int) {
        val stream = outputStream
        if (!isConnected() || stream == null) throw EscPosConnectionException("Unable to send data to device.")
        val bytes = data
        try {
            stream.write(bytes)
            stream.flush()
        } catch (e: IOException) {
            throw EscPosConnectionException(e.message)
        }
        data = ByteArray(0)
        if (bytes.isNotEmpty()) {
            // A failure writing the paper file is dropped, so send() still returns normally.
            runCatching { File(System.getProperty("escpos.output", "target/printer-output.txt")).appendText(paperText(bytes)) }
        }
        val waitingTime = addWaitingTime + bytes.size / 16
        // An interrupt during this wait escapes as InterruptedException here, while the library
        // wraps it in EscPosConnectionException.
        if (waitingTime > 0) Thread.sleep(waitingTime.toLong())
    }

    /** The text these bytes print: the commands EscPosPrinter and the app send are read and left out. */
    private fun paperText(bytes: ByteArray): String {
        val raw = String(bytes, Charsets.ISO_8859_1)
        val text = String(bytes, charset("windows-1252"))
        val out = StringBuilder()
        var qr = ""
        var i = 0
        while (i < raw.length) {
            val command = raw.getOrNull(i + 1)
            when {
                raw[i] == ESC && command == '@' -> i += 2
                raw[i] == ESC && command == 'p' -> { out.append("[cajón]\n"); i += 5 }
                raw[i] == ESC -> i += 3 // ESC a / E / t / J / d n
                raw[i] == GS && command == '(' -> { // GS ( k pL pH cn fn …: QR code store (fn P) and print (fn Q)
                    val n = raw[i + 3].code + raw[i + 4].code * 256
                    if (raw[i + 6] == 'P') qr = text.substring(i + 8, i + 5 + n)
                    if (raw[i + 6] == 'Q') out.append("[QR $qr]")
                    i += 5 + n
                }
                raw[i] == GS && command == 'V' -> { out.append("[corte]\n"); i += 3 }
                raw[i] == GS -> i += 3 // GS ! n
                else -> out.append(text[i++])
            }
        }
        return out.toString()
    }

    private companion object {
        const val ESC = '\u001B'
        const val GS = '\u001D'
    }
}
