// Stands in for the NTP servers behind pool.ntp.org that NtpQuery asks, written for this project, for
// tests and local runs: a UDP NTP server (mode 4) answering each client request with this machine's
// current time. Runs point pool.ntp.org at this machine with -Djdk.net.hosts.file=stubs/hosts.
package com.zensadex.standin

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketException
import org.apache.commons.net.ntp.NtpV3Impl
import org.apache.commons.net.ntp.NtpV3Packet
import org.apache.commons.net.ntp.TimeStamp

class NtpResponder {

    private var socket: DatagramSocket? = null

    fun start(port: Int = 123) {
        val socket = try {
            DatagramSocket(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
        } catch (e: SocketException) {
            throw IllegalStateException("NTP stand-in cannot bind UDP port $port on 127.0.0.1 (${e.message}): " +
                    "binding a port below 1024 needs root or a lower net.ipv4.ip_unprivileged_port_start", e)
        }
        this.socket = socket
        Thread({ serve(socket) }, "NtpResponder").apply { isDaemon = true }.start()
    }

    fun stop() {
        socket?.close()
        socket = null
    }

    private fun serve(socket: DatagramSocket) {
        while (!socket.isClosed) {
            val packet = DatagramPacket(ByteArray(48), 48)
            try {
                socket.receive(packet)
            } catch (e: SocketException) {
                return
            }
            val receiveTime = TimeStamp.getNtpTime(System.currentTimeMillis())
            val request = NtpV3Impl()
            request.setDatagramPacket(packet)
            if (request.mode != NtpV3Packet.MODE_CLIENT) continue
            val reply = NtpV3Impl()
            reply.mode = NtpV3Packet.MODE_SERVER
            reply.version = request.version
            // Claims stratum 1 and serves this machine's unsynchronized clock, with the reference
            // time set to the moment each request arrives, whereas pool.ntp.org servers are synced
            // to upstream sources and report when they last synced.
            reply.stratum = 1
            reply.poll = request.poll
            reply.precision = -20
            reply.referenceId = 0x4C4F434C // "LOCL"
            reply.setReferenceTime(receiveTime)
            reply.setOriginateTimeStamp(request.transmitTimeStamp)
            reply.setReceiveTimeStamp(receiveTime)
            reply.setTransmitTime(TimeStamp.getNtpTime(System.currentTimeMillis()))
            val out = reply.datagramPacket
            out.socketAddress = packet.socketAddress
            socket.send(out)
        }
    }
}
