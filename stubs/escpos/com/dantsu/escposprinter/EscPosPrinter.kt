/*
 * Stand-in for com.dantsu.escposprinter.EscPosPrinter of DantSu's ESCPOS-ThermalPrinter-Android (JitPack; no
 * registry here serves it). It reads the library's formatted text, one printed line per "\n": [L], [C] and [R]
 * open columns that share the line's characters (a column too long for its share pushes the next one right),
 * <b>…</b> prints bold (also across columns), other tags are left out, and a line holding
 * <qrcode size='mm'>data</qrcode> prints a QR code. It sends ESC/POS commands and windows-1252 text.
 */
package com.dantsu.escposprinter

import com.dantsu.escposprinter.connection.DeviceConnection
import java.io.ByteArrayOutputStream
import kotlin.math.roundToInt

/**
 * printerWidthMM is ignored in this stub. The library uses it to work out the printable width in
 * pixels, for example for images.
 */
class EscPosPrinter(
    private val printerConnection: DeviceConnection,
    private val printerDpi: Int,
    printerWidthMM: Float,
    private val printerNbrCharactersPerLine: Int,
) {
    init {
        printerConnection.connect()
    }

    fun printFormattedText(text: String, mmFeedPaper: Float): EscPosPrinter {
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(ESC, '@'.b, ESC, 't'.b, 16)) // reset, code page windows-1252
        text.split("\n").forEach { line -> printLine(if (COLUMN.matchesAt(line, 0)) line else "[L]$line", out) }
        out.write(byteArrayOf(ESC, 'J'.b, mmToDots(mmFeedPaper).coerceAtMost(255).toByte()))
        printerConnection.write(out.toByteArray())
        printerConnection.send()
        return this
    }

    fun disconnectPrinter(): EscPosPrinter {
        printerConnection.disconnect()
        return this
    }

    private fun printLine(line: String, out: ByteArrayOutputStream) {
        val tags = COLUMN.findAll(line).toList()
        val columns = tags.mapIndexed { i, tag ->
            tag.groupValues[1] to line.substring(tag.range.last + 1, tags.getOrNull(i + 1)?.range?.first ?: line.length)
        }
        val qr = QRCODE.find(line)
        if (qr != null) {
            // A code of 29 modules (version 3) fills the size given in millimetres.
            val module = (mmToDots(qr.groupValues[1].toFloatOrNull() ?: 20f) / 29).coerceIn(1, 16)
            out.write(byteArrayOf(ESC, 'a'.b, ALIGN.getValue(columns.first().first)))
            out.write(qrCommand('C', module.toByte()))
            out.write(qrCommand('P', '0'.b, *qr.groupValues[2].toByteArray(CP1252)))
            out.write(qrCommand('Q', '0'.b))
            out.write(byteArrayOf(ESC, 'a'.b, 0, LF))
            return
        }
        val share = printerNbrCharactersPerLine / columns.size
        var position = 0
        columns.forEachIndexed { i, (align, content) ->
            val length = TAG.replace(content, "").length
            val end = if (i == columns.lastIndex) printerNbrCharactersPerLine else (i + 1) * share
            val room = maxOf(end - position, length)
            val before = when (align) { "R" -> room - length; "C" -> (room - length) / 2; else -> 0 }
            out.write(" ".repeat(before).toByteArray())
            TAG_OR_TEXT.findAll(content).forEach {
                when {
                    it.value == "<b>" -> out.write(byteArrayOf(ESC, 'E'.b, 1))
                    it.value == "</b>" -> out.write(byteArrayOf(ESC, 'E'.b, 0))
                    !it.value.startsWith("<") -> out.write(it.value.toByteArray(CP1252))
                }
            }
            if (i < columns.lastIndex) out.write(" ".repeat(room - length - before).toByteArray())
            position += room
        }
        out.write(LF.toInt())
    }

    private fun mmToDots(mm: Float): Int = (mm * printerDpi / 25.4f).roundToInt()

    /** GS ( k pL pH 49 fn …: a QR code command (C size, P store data, Q print). */
    private fun qrCommand(fn: Char, vararg params: Byte): ByteArray {
        val n = params.size + 2
        return byteArrayOf(GS, '('.b, 'k'.b, (n % 256).toByte(), (n / 256).toByte(), 49, fn.b) + params
    }

    private companion object {
        const val ESC: Byte = 0x1B
        const val GS: Byte = 0x1D
        const val LF: Byte = 0x0A
        val CP1252 = charset("windows-1252")
        val ALIGN = mapOf("L" to 0.toByte(), "C" to 1.toByte(), "R" to 2.toByte())
        val COLUMN = Regex("\\[([LCR])]")
        val QRCODE = Regex("<qrcode(?: size='(\\d+)')?>(.*)</qrcode>")
        val TAG = Regex("<[^>]*>")
        val TAG_OR_TEXT = Regex("<[^>]*>|[^<]+")
        val Char.b: Byte get() = code.toByte()
    }
}
