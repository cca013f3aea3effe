/*
 * Stand-in for com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection and BluetoothPrintersConnections
 * of DantSu's ESCPOS-ThermalPrinter-Android (JitPack; no registry here serves it): a paired printer reached over
 * Android's Bluetooth API (bonded devices, an RFCOMM socket on the serial-port profile).
 */
package com.dantsu.escposprinter.connection.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import com.dantsu.escposprinter.connection.DeviceConnection
import com.dantsu.escposprinter.exceptions.EscPosConnectionException
import java.io.IOException
import java.util.UUID

class BluetoothConnection(val device: BluetoothDevice) : DeviceConnection() {
    private var socket: BluetoothSocket? = null

    override fun isConnected(): Boolean = socket?.isConnected == true && super.isConnected()

    override fun connect(): BluetoothConnection {
        if (isConnected()) return this
        try {
            // This stub always uses the serial-port UUID, while the library uses the device's own
            // advertised UUID when it reports one.
            val socket = device.createRfcommSocketToServiceRecord(SPP_UUID).also { socket = it }
            BluetoothAdapter.getDefaultAdapter()?.cancelDiscovery()
            socket.connect()
            outputStream = socket.outputStream
            data = ByteArray(0)
        } catch (e: IOException) {
            disconnect()
            throw EscPosConnectionException("Unable to connect to bluetooth device.")
        }
        return this
    }

    override fun disconnect(): BluetoothConnection {
        data = ByteArray(0)
        runCatching { outputStream?.close() }
        runCatching { socket?.close() }
        outputStream = null
        socket = null
        return this
    }

    private companion object {
        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")
    }
}

class BluetoothPrintersConnections {
    /** The paired devices of the imaging class (printers); null when Bluetooth is off. */
    val list: Array<BluetoothConnection>?
        get() {
            val adapter = BluetoothAdapter.getDefaultAdapter()?.takeIf { it.isEnabled } ?: return null
            return adapter.bondedDevices.orEmpty()
                .filter { it.bluetoothClass?.majorDeviceClass == BluetoothClass.Device.Major.IMAGING }
                .map { BluetoothConnection(it) }
                .toTypedArray()
        }

    companion object {
        /** The first paired printer that connects, or null. */
        @JvmStatic
        fun selectFirstPaired(): BluetoothConnection? = BluetoothPrintersConnections().list?.firstOrNull {
            try {
                it.connect()
                true
            } catch (_: EscPosConnectionException) {
                false
            }
        }
    }
}
