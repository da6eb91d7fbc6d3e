// Stand-in for the news CMS web service: a small working replacement that serves the JSON files
// under its root on 127.0.0.1, for the repositories' tests. It is not the real service.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit

class NewsdeskServer(private val root: File) {
    /** Each registered push token and the ids of the topics it is subscribed to. */
    private val subscriptions = mutableMapOf<String, MutableSet<String>>()

    /** Serves on a free loopback port and returns the base URL. */
    fun start(): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
        return "http://127.0.0.1:${server.address.port}"
    }

    private fun answer(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val (name, value) = (it.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
        when (val path = exchange.requestURI.path) {
            "/tncms/webservice/v1/app/profile" -> {
                val versions = File(root, "profile/${query["id"]}")
                val version = query["version"]
                    ?: versions.list()?.mapNotNull { it.removeSuffix(".json").toIntOrNull() }?.maxOrNull()
                send(exchange, File(versions, "$version.json"))
            }
            "/tncms/webservice/v1/video/get_recent_markers" ->
                if (query["authtoken"].isNullOrEmpty()) send(exchange, 401, "") else send(exchange, File(root, "markers.json"))
            "/tncms/webservice/v1/app/notification" -> notification(exchange, query)
            "/tncms/webservice/v1/weather/forecast" -> forecast(exchange, query)
            else -> send(exchange, File(root, path))
        }
    }

    private fun notification(exchange: HttpExchange, query: Map<String, String>) {
        val token = query["token"].orEmpty()
        val topic = query["topic"].orEmpty()
        val topics = JsonParser.parseString(File(root, "topics.json").readText()).asJsonArray.map { it.asJsonObject }
        val subscribed = subscriptions[token]
        val result: Any? = when (query["action"]) {
            "register" -> token.isNotEmpty().also { if (it) subscriptions.getOrPut(token) { mutableSetOf() } }
            "token_refresh" -> subscriptions.remove(query["old_token"])?.also { subscriptions[query["new_token"].orEmpty()] = it } != null
            "topics" -> subscribed?.let { ids -> JsonArray().apply { topics.filter { it["id"].asString in ids }.forEach(::add) } }
            "subscribe" -> subscribed != null && topics.any { it["id"].asString == topic } && subscribed.add(topic)
            "unsubscribe" -> subscribed?.remove(topic) == true
            else -> null
        }
        if (result == null) send(exchange, 404, "") else send(exchange, 200, result.toString())
    }

    /** No weather service can be had here: temperatures are made up from the zipcode and the entry's place. */
    private fun forecast(exchange: HttpExchange, query: Map<String, String>) {
        val zipcode = query["zipcode"].orEmpty()
        val hourly = query["type"] == "hourly"
        if (!zipcode.matches(Regex("\\d{5}")) || !hourly && query["type"] != "daily") return send(exchange, 400, "")
        val base = zipcode.toInt() % 30 + 40
        val hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS)
        val entries = JsonArray()
        for (i in 0 until (query["period"]?.toIntOrNull() ?: 0)) entries.add(JsonObject().apply {
            if (hourly) {
                addProperty("time", hour.plusHours(i.toLong()).toString())
                addProperty("temperature", base + i % 24 / 2)
            } else {
                addProperty("date", LocalDate.now().plusDays(i.toLong()).toString())
                addProperty("high", base + 10 + i)
                addProperty("low", base + i)
            }
        })
        send(exchange, 200, entries.toString())
    }

    private fun send(exchange: HttpExchange, file: File) =
        if (file.isFile) send(exchange, 200, file.readText()) else send(exchange, 404, "")

    private fun send(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
