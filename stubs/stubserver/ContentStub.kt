// Stub server part that stands in for the content API (API.java): device registration, the
// catalogue update, search, home tabs, podcasts, geolocation and the stats upload, all answered
// from the data file catalogue.json. Uploads are kept for the tests to read.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class ContentStub(catalogueFile: File = File("stubs/stubserver/catalogue.json")) {

    /** The data file; tests may change it (for example to publish a new catalogue). */
    val catalogue: JsonObject = JsonParser.parseString(catalogueFile.readText()).asJsonObject

    val deviceTokens = CopyOnWriteArrayList<String>()
    val registeredDevices = CopyOnWriteArrayList<JsonObject>()
    val searches = CopyOnWriteArrayList<String>()
    val statsUploads = CopyOnWriteArrayList<JsonObject>()

    private val updateKeys = listOf("countries", "states", "cities", "genres", "radios", "global_ops",
        "radio_app_list", "radio_app_list_detail")

    fun handle(request: StubRequest): StubReply? {
        val podcastPath = Regex("/v1/podcasts/(\\d+)(/episodes)?").matchEntire(request.path)
        return when {
            request.path == "/v1/devices/register" -> register(request.json())
            request.path == "/v1/update" -> update(request)
            request.path == "/v1/search" -> search(request.json())
            request.path == "/v1/home" -> home()
            request.path == "/v1/podcasts/tops" -> ok { add("tops", podcasts()) }
            podcastPath != null -> podcast(podcastPath.groupValues[1].toLong(), podcastPath.groupValues[2].isNotEmpty())
            request.path == "/v1/geolocation" -> StubReply.json(catalogue["geolocation"].asJsonObject.deepCopy())
            request.path == "/v1/stats" -> stats(request.json())
            else -> null
        }
    }

    private fun register(body: JsonObject): StubReply {
        if (body["app_codename"]?.asString.isNullOrEmpty()) return error(400, "app_codename missing")
        registeredDevices += body
        val token = UUID.randomUUID().toString()
        deviceTokens += token
        return ok { addProperty("device_token", token) }
    }

    /** The whole catalogue, unless the client already has its timestamp: then no change. */
    private fun update(request: StubRequest): StubReply {
        if (request.param("device_token") !in deviceTokens) return error(401, "unknown device")
        val timestamp = catalogue["timestamp"].asLong
        val current = request.param("timestamp")?.toLongOrNull() == timestamp
        return ok {
            addProperty("is_full", !current)
            addProperty("timestamp", timestamp)
            if (!current) updateKeys.forEach { add(it, catalogue[it].deepCopy()) }
        }
    }

    private fun search(body: JsonObject): StubReply {
        val terms = body["search_terms"].asString
        searches += terms
        val results = JsonArray()
        catalogue["radios"].asJsonArray.map { it.asJsonObject }
            .filter { it["name"].asString.contains(terms, ignoreCase = true) }
            .forEach { radio ->
                results.add(JsonObject().apply {
                    add("id", radio["id"]); addProperty("type", "radio")
                    add("name", radio["name"]); add("artwork_url", radio["image_url"])
                })
            }
        podcasts().map { it.asJsonObject }
            .filter { it["name"].asString.contains(terms, ignoreCase = true) }
            .forEach { podcast ->
                results.add(JsonObject().apply {
                    add("id", podcast["podcast_id"]); addProperty("type", "podcast")
                    add("name", podcast["name"]); add("artist_name", podcast["artist_name"])
                    add("artwork_url", podcast["artwork_url"])
                })
            }
        return ok { add("search_results", results) }
    }

    /** One tab per radio list, then one with the podcasts. */
    private fun home(): StubReply {
        val tabs = JsonArray()
        catalogue["radio_app_list"].asJsonArray.map { it.asJsonObject }.forEach { list ->
            val items = JsonArray()
            catalogue["radio_app_list_detail"].asJsonArray.map { it.asJsonObject }
                .filter { it["radio_app_list_id"] == list["id"] }
                .sortedBy { it["rank"].asInt }
                .forEach { items.add(JsonObject().apply { add("radio", it["radio_id"]) }) }
            tabs.add(JsonObject().apply { add("key", list["id"]); add("name", list["name"]); add("list", items) })
        }
        val podcasts = JsonArray()
        podcasts().forEach { podcast -> podcasts.add(JsonObject().apply { add("podcast", podcast) }) }
        tabs.add(JsonObject().apply { addProperty("key", "podcasts"); addProperty("name", "Podcasts"); add("list", podcasts) })
        return ok { add("tabs", tabs) }
    }

    private fun podcast(id: Long, episodes: Boolean): StubReply {
        val podcast = catalogue["podcasts"].asJsonArray.map { it.asJsonObject }
            .firstOrNull { it["podcast_id"].asLong == id } ?: return error(404, "unknown podcast")
        return if (episodes) ok { add("episodes", podcast["episodes"].deepCopy()) }
        else ok { add("podcast", podcast.deepCopy().apply { remove("episodes") }) }
    }

    private fun stats(body: JsonObject): StubReply {
        if (body["device_token"]?.asString !in deviceTokens) return error(401, "unknown device")
        statsUploads += body
        return ok { }
    }

    /** The podcasts by position, without their episodes and description. */
    private fun podcasts(): JsonArray = JsonArray().apply {
        catalogue["podcasts"].asJsonArray.map { it.asJsonObject }.sortedBy { it["position"].asInt }.forEach {
            add(it.deepCopy().apply { remove("episodes"); remove("description") })
        }
    }

    private fun ok(fill: JsonObject.() -> Unit) =
        StubReply.json(JsonObject().apply { addProperty("error_code", 0); fill() })

    private fun error(code: Int, message: String) = StubReply.json(JsonObject().apply {
        addProperty("error_code", code)
        addProperty("error_message", message)
    })
}
