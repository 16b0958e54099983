// Stub server: stands in, on 127.0.0.1, for the servers the app talks to (the games API, the
// content API and the metadata API). Tests and the start command run it in-process and point the
// app at it with the system properties the clients read.
package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors

class StubRequest(val method: String, val path: String, val query: String?,
                  private val headers: Map<String, String>, val body: String) {
    fun header(name: String): String? = headers[name.lowercase()]
    fun json(): JsonObject = JsonParser.parseString(body).asJsonObject
    fun param(name: String): String? = query?.split("&")?.map { it.split("=", limit = 2) }
        ?.firstOrNull { it[0] == name }?.getOrNull(1)?.let { java.net.URLDecoder.decode(it, "UTF-8") }
}

class StubReply(val code: Int, val body: String = "") {
    companion object {
        fun json(body: JsonObject) = StubReply(200, body.toString())
    }
}

class StubServer : AutoCloseable {

    val games = GamesStub()
    val content = ContentStub()
    val metadata = MetadataStub(content)

    private val http: HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { handle(it) }
            executor = Executors.newCachedThreadPool()
            start()
        }

    val url: String get() = "http://127.0.0.1:${http.address.port}"

    /** Points the app's clients at this server. */
    fun pointAppHere(): StubServer = apply {
        System.setProperty("gamesapi.endpoint", url)
        System.setProperty("api.base.url", "$url/")
        System.setProperty("metadataapi.base.url", "$url/")
    }

    private fun handle(exchange: HttpExchange) {
        val request = StubRequest(
            exchange.requestMethod,
            exchange.requestURI.path,
            exchange.requestURI.rawQuery,
            exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() },
            exchange.requestBody.readBytes().toString(Charsets.UTF_8),
        )
        val reply = runCatching {
            games.handle(request) ?: content.handle(request) ?: metadata.handle(request) ?: StubReply(404)
        }.getOrElse { StubReply(400, it.toString()) }
        val bytes = reply.body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    override fun close() {
        http.stop(0)
        (http.executor as java.util.concurrent.ExecutorService).shutdownNow()
    }
}
