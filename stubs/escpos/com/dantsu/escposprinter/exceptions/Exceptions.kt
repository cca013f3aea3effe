// Stand-in for the exceptions of DantSu's ESCPOS-ThermalPrinter-Android (JitPack; no registry here serves it):
// only the two the app catches.
package com.dantsu.escposprinter.exceptions

class EscPosConnectionException(message: String?) : Exception(message)

class EscPosEncodingException(message: String?) : Exception(message)
