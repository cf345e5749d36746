// Starts the stand-in servers of this project on this machine, for tests and local runs: the app
// server on 18080, the Uber voucher API on 18081 and the NTP responder on 123.
package com.zensadex.standin

import java.io.File

object StandIns {

    val appServer = AppServer(File("stubs/standin-seed.json"))
    val uberApiServer = UberApiServer()
    val ntpResponder = NtpResponder()
    private var started = false

    /** Does nothing when they are already running in this JVM. */
    @Synchronized
    fun start() {
        if (started) return
        appServer.start(18080)
        uberApiServer.start(18081)
        ntpResponder.start()
        started = true
    }

    @Synchronized
    fun stop() {
        if (!started) return
        appServer.stop()
        uberApiServer.stop()
        ntpResponder.stop()
        started = false
    }
}

fun main() {
    StandIns.start()
    Thread.currentThread().join()
}
