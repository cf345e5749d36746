// Stands in for the Uber voucher API (base path /v1.2/) that UberVoucherRedeemer calls through UberEndpoint,
// written for this project, for tests and local runs. Every request needs a bearer token; any code
// redeems once per server, and a second redeem of it answers the code_already_redeemed error.
package com.zensadex.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.squareup.moshi.Moshi
import com.zensadex.consumer.api.model.UberRedeemVoucherBody
import com.zensadex.consumer.api.model.UberVoucherError
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class UberApiServer {

    private val moshi = Moshi.Builder().build()
    private val errorAdapter = moshi.adapter(UberVoucherError::class.java)
    private val redeemedCodes = ConcurrentHashMap<String, String>()
    private var server: HttpServer? = null

    /** The codes redeemed so far, each with the bearer token that redeemed it. */
    val redeemed: Map<String, String> get() = redeemedCodes

    fun start(port: Int) {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/v1.2/") { exchange -> exchange.use { handle(it) } }
        server.start()
        this.server = server
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        if (token.isNullOrEmpty()) {
            return respond(exchange, 401, errorAdapter.toJson(UberVoucherError("unauthorized", "Invalid OAuth 2.0 credentials provided.")))
        }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        when ("${exchange.requestMethod} ${exchange.requestURI.path}") {
            "POST /v1.2/me/vouchers/redeem" -> {
                val code = moshi.adapter(UberRedeemVoucherBody::class.java).fromJson(body)!!.codeText
                if (redeemedCodes.putIfAbsent(code, token) != null) {
                    respond(exchange, 409, errorAdapter.toJson(UberVoucherError("code_already_redeemed", "This code has already been redeemed.")))
                } else {
                    respond(exchange, 200, "{}")
                }
            }
            else -> respond(exchange, 404, errorAdapter.toJson(UberVoucherError("not_found", "Not found.")))
        }
    }

    private fun respond(exchange: HttpExchange, status: Int, json: String) {
        val bytes = json.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
