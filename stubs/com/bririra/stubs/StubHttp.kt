// Stand-in support: a tiny in-process HTTP server on 127.0.0.1 (port picked by the OS)
// that the controller and cloud stand-ins route their endpoints through. Not the app's code.
package com.bririra.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder

class StubRequest(val exchange: HttpExchange, val body: ByteArray) {
    val method: String = exchange.requestMethod.uppercase()
    val path: String = exchange.requestURI.path.trim('/')
    val query: Map<String, String> = parseForm(exchange.requestURI.rawQuery.orEmpty())
    fun header(name: String): String = exchange.requestHeaders.getFirst(name).orEmpty()
    fun text(): String = String(body, Charsets.UTF_8)
    fun json(): JSONObject? = runCatching { JSONObject(text()) }.getOrNull()
    fun form(): Map<String, String> = parseForm(text())
}

class StubResponse(val code: Int, val body: ByteArray, val contentType: String, val headers: Map<String, String> = emptyMap())

fun jsonResponse(code: Int, json: JSONObject, headers: Map<String, String> = emptyMap()) =
    StubResponse(code, json.toString().toByteArray(Charsets.UTF_8), "application/json", headers)

fun errorResponse(code: Int, message: String) = jsonResponse(code, JSONObject().put("error", message))

fun parseForm(raw: String): Map<String, String> = raw.split('&').filter { it.contains('=') }.associate {
    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
}

abstract class StubServer {
    private var server: HttpServer? = null
    /** Every request received, as "METHOD path", oldest first. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    val isRunning: Boolean get() = server != null
    val port: Int get() = server?.address?.port ?: 0
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    protected abstract fun handle(request: StubRequest): StubResponse

    fun start(port: Int = 0): StubServer {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { exchange ->
            val request = StubRequest(exchange, exchange.requestBody.readBytes())
            requests += "${request.method} ${request.path}"
            val response = runCatching { handle(request) }
                .getOrElse { errorResponse(500, it.message ?: "stand-in failure") }
            response.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
            exchange.responseHeaders.add("Content-Type", response.contentType)
            exchange.sendResponseHeaders(response.code, if (response.body.isEmpty()) -1 else response.body.size.toLong())
            if (response.body.isNotEmpty()) exchange.responseBody.use { it.write(response.body) }
            exchange.close()
        }
        http.start()
        server = http
        return this
    }

    /** Stops answering; [start] with the old [port] brings it back at the same address. */
    fun stop() {
        server?.stop(0)
        server = null
    }
}
