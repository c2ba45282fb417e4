// Stand-in for the event app's backend (the REST API of NetworkController's ApiMethods and
// B2BApi): an HTTP server on 127.0.0.1 with a free port that answers from a seed file
// (stubs/backend/seed.json) and keeps what the app posts while it runs.
package backend

import com.dalnobex.event.api.ApiDownloadManager
import com.dalnobex.event.service.SaveDataService
import com.dalnobex.event.ui.virtual.socket.SocketConstants
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import io.realm.annotations.PrimaryKey
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.time.LocalTime
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import net.mrbin99.laravelechoandroid.Echo

class BackendStandIn(seed: File = File("stubs/backend/seed.json")) : Closeable {
    private class Refused(val code: Int, message: String) : Exception(message)

    /** A request: its query parameters, its JSON body, and the user its token stands for. */
    private inner class Req(val query: Map<String, List<String>>, val body: JsonObject) {
        fun str(name: String): String? = query[name]?.firstOrNull() ?: body.get(name)?.takeUnless { it.isJsonNull }?.asString
        fun int(name: String): Int = str(name)?.toIntOrNull() ?: 0
        /** The registration id of the token's user, 0 for a guest; refuses an unknown token. */
        val user: Int get() = sessions[str("token")] ?: throw Refused(401, "Your session has expired, please log in again")
    }

    val db: JsonObject = JsonParser.parseString(seed.readText()).asJsonObject
    private val gson = Gson()
    private val sessions = HashMap<String?, Int>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /** The stored files (logos, ads, photos, e-posters): each one is this placeholder picture here. */
    private val placeholder = File(seed.parentFile, "placeholder.png")
    val url: String get() = "http://127.0.0.1:${server.address.port}/"
    /** The chat socket; the app's socket client is pointed at it. */
    val socket = SocketStandIn()

    init {
        server.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
        server.start()
        Echo.host = socket.url
    }

    override fun close() {
        server.stop(0)
        socket.close()
    }

    private fun handle(exchange: HttpExchange) {
        if (exchange.requestURI.path.let { it.startsWith("/storage/") || it.startsWith("/abstracts/") }) {
            exchange.responseHeaders.add("Content-Type", "image/png")
            exchange.sendResponseHeaders(200, placeholder.length())
            exchange.responseBody.use { it.write(placeholder.readBytes()) }
            return
        }
        val query = HashMap<String, MutableList<String>>()
        exchange.requestURI.rawQuery?.split("&")?.filter { it.isNotEmpty() }?.forEach {
            val (k, v) = (it.split("=", limit = 2) + "").map { s -> URLDecoder.decode(s, "UTF-8") }
            query.getOrPut(k) { ArrayList() } += v
        }
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val (code, answer) = try {
            200 to route("${exchange.requestMethod} ${exchange.requestURI.path}", Req(query, body))
        } catch (e: Refused) {
            e.code to JsonObject().apply { addProperty("msg", e.message) }
        }
        // 205 (Reset Content) carries no body.
        val bytes = if (code == 205) ByteArray(0) else answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, if (code == 205) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun ok(data: Any?, msg: String = "Success") = JsonObject().apply {
        addProperty("msg", msg)
        add("data", if (data is JsonElement) data else gson.toJsonTree(data))
    }

    fun table(name: String): JsonArray = db.getAsJsonArray(name) ?: JsonArray().also { db.add(name, it) }

    private fun JsonArray.objects() = map { it.asJsonObject }
    private fun JsonObject.int(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asInt ?: 0
    private fun JsonObject.str(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asString
    private fun registration(id: Int) = table("registrations").objects().firstOrNull { it.int("registrationId") == id }
    private fun jsonArray(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }

    private fun route(call: String, r: Req): JsonElement = when (call) {
        "POST /api/auth-app" -> authApp(r)
        "POST /api/login" -> login(r)
        "POST /api/register" -> register(r)
        "POST /api/sync" -> sync(r)
        "POST /api/support" -> support(r)
        "GET /api/visitors" -> visitors(r)
        "GET /api/messages" -> ok(jsonArray(messagesOf(r.user).map { m ->
            m.deepCopy().apply { add("visitorInfo", registration(m.int("visitorId"))?.let { reg ->
                JsonObject().apply { listOf("registrationId", "firstName", "lastName", "entityName", "exhibitorId").forEach { add(it, reg.get(it)) } }
            } ?: JsonNull.INSTANCE) }
        }))
        "GET /api/visitors/favourited-by" -> favouritedBy(r.user)
        "POST /api/messages" -> sendMessage(r)
        "GET /1.1/statuses/user_timeline.json" -> jsonArray(table("tweets").objects()
            .filter { it.getAsJsonObject("user")?.str("screen_name").equals(r.str("screen_name"), true) }
            .sortedByDescending { it.str("created_at") }.take(r.int("count").takeIf { it > 0 } ?: 20))
        "GET /b2b/user" -> ok(person(registration(r.int("registrationId")) ?: throw Refused(404, "User not found"), r.user))
        "GET /b2b/users" -> people(r)
        "GET /b2b/favourites" -> ok(jsonArray(favourites(r.int("registrationId"), true).map { person(it, r.int("registrationId")) }))
        "GET /b2b/favourited-you" -> ok(jsonArray(favourites(r.int("registrationId"), false).map { person(it, r.int("registrationId")) }))
        "POST /b2b/favourites" -> toggleFavourite(r)
        "GET /b2b/meetings" -> ok(JsonObject().apply { add("meetings", meetings(r.user, r.str("userId")?.toIntOrNull())) })
        "GET /b2b/meetings/count" -> ok(JsonObject().apply { addProperty("count", pendingMeetings(r.user)) })
        "GET /b2b/meeting" -> ok(meeting(r.int("meetingId"), r.user))
        "GET /b2b/meeting-type" -> meetingType(r)
        "POST /b2b/meetings" -> storeMeeting(r)
        "POST /b2b/meetings/reserve" -> reserve(r)
        "POST /b2b/meetings/status" -> meetingStatus(r)
        "GET /b2b/meetings/validate-join" -> validateJoin(r)
        "POST /b2b/meetings/physical" -> checkIn(r)
        "POST /b2b/home" -> home(r)
        "GET /b2b/exhibitor-members" -> exhibitorMembers(r)
        "GET /b2b/matchmaking-criteria" -> criteria(r)
        "POST /b2b/user-interest" -> saveProfilePart(r, "interests")
        "POST /b2b/user-profile" -> saveProfilePart(r, "companyProfile")
        "POST /b2b/booth-availability" -> boothAvailability(r)
        else -> if (call.startsWith("GET /b2b/master/"))
            ok(db.getAsJsonObject("master").get(call.substringAfterLast('/')) ?: throw Refused(404, "Unknown list"))
        else throw Refused(404, "No such endpoint: $call")
    }

    private fun now(): String = iso.format(Date())

    private val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    private fun appEditionOf(editionId: Int) = table("appEditions").objects().firstOrNull { it.int("editionId") == editionId }

    private fun appOfEdition(editionId: Int): JsonObject? {
        val appId = appEditionOf(editionId)?.int("appId")
        return table("apps").objects().firstOrNull { it.int("id") == appId }
    }

    /** An app set inactive (status 0) answers 503, which makes the app log out. */
    private fun checkActive(app: JsonObject?) {
        if (app != null && app.int("status") == 0) throw Refused(503, "App is currently inactive. Please try again later.")
    }

    private fun authApp(r: Req): JsonElement {
        val app = table("apps").objects().firstOrNull { it.str("appIdentifier") == r.str("appIdentifier") }
            ?: throw Refused(404, "Unknown app")
        checkActive(app)
        return ok(JsonObject().apply {
            add("app", app)
            add("appEditions", jsonArray(table("appEditions").objects().filter { it.int("appId") == app.int("id") }))
            addProperty("storageUrl", "${url}storage/")
            addProperty("b2bBaseUrl", url)
            addProperty("abstractBaseUrl", "${url}abstracts/")
        })
    }

    /** A guest (no email) gets a token; a user must give an email and registration number that match. */
    private fun login(r: Req): JsonElement {
        val appEdition = table("appEditions").objects().firstOrNull { it.int("id") == r.int("appEditionId") }
            ?: throw Refused(404, "Unknown edition")
        val editionId = appEdition.int("editionId")
        checkActive(appOfEdition(editionId))
        val email = r.str("email")
        val registration = if (email == null) null else table("registrations").objects().firstOrNull {
            it.int("editionId") == editionId && it.int("registrationId") == r.int("registrationID") &&
                    it.str("email").equals(email.trim(), ignoreCase = true)
        } ?: throw Refused(401, "The email and registration number do not match any registration")
        val token = UUID.randomUUID().toString()
        sessions[token] = registration?.int("registrationId") ?: 0
        return ok(JsonObject().apply {
            addProperty("token", token)
            add("registration", registration ?: JsonNull.INSTANCE)
            // The profile detail carries the registration's B2B status, which the app's start reads.
            add("profileDetail", registration?.let { reg -> reg.get("profile")?.takeIf { it.isJsonObject }?.asJsonObject?.deepCopy()
                ?.apply { addProperty("b2bStatus", reg.int("b2bStatus")) } } ?: JsonNull.INSTANCE)
        }, "Logged in")
    }

    private fun register(r: Req): JsonElement {
        val email = r.str("email") ?: throw Refused(422, "An email is required")
        val editionId = table("appEditions").objects().firstOrNull { it.int("id") == r.int("appEditionId") }?.int("editionId")
            ?: throw Refused(404, "Unknown edition")
        if (table("registrations").objects().any { it.int("editionId") == editionId && it.str("email").equals(email, true) })
            throw Refused(409, "This email is already registered")
        table("registrationRequests").add(JsonObject().apply {
            addProperty("editionId", editionId); addProperty("email", email); addProperty("createdAt", now())
        })
        return ok(null, "Your registration request has been sent")
    }

    /** Whether a row of a module is the user's, or null when the module is the edition's. */
    private fun owner(module: String, row: JsonObject, user: Int, token: String?): Boolean? = when (module) {
        "registration" -> row.int("registrationId") == user
        "messages" -> row.int("visitorId") == user || if (row.str("toType") == "e")
            row.int("toRegistrationId").let { it != 0 && it == registration(user)?.int("exhibitorId") } else row.int("toRegistrationId") == user
        "votingAnswers" -> row.str("uploadedBy") == token
        // A lead is also the exhibitor's it was dropped on (on its page or on one of its products).
        "leads" -> row.int("ownerId") == user || (registration(user)?.int("exhibitorId") ?: 0).let { ex -> ex != 0 && ex ==
            if (row.str("source") != "product") row.int("sourceId") else db.getAsJsonObject("modules").getAsJsonArray("products")
                .objects().firstOrNull { it.int("exhibitorProductId") == row.int("sourceId") }?.int("exhibitorId") }
        in ApiDownloadManager.getCredentialApiServices() -> row.int("ownerId") == user
        else -> null
    }

    /**
     * Modules whose rows the app also makes get a day's slack (it dates its own rows in its own time
     * zone, and products come back owned for the user who asks); the rest are answered from the stamp.
     */
    private fun slack(module: String) =
        if (module in ApiDownloadManager.getCredentialApiServices() || module in listOf("products", "cmeSessions", "cmeLectures")) 86_400_000 else 0

    private fun primaryKey(module: String): String? = SaveDataService.MODULES[module]?.let { c ->
        generateSequence<Class<*>>(c) { it.superclass }.flatMap { it.declaredFields.asSequence() }
            .firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }?.name
    }

    /**
     * Stores the rows the app changed (its own ones), then answers per module the rows changed
     * since the app's time stamp (the newest it stores).
     */
    private fun sync(r: Req): JsonElement {
        val token = r.str("token")
        val user = if (r.body.get("loggedIn")?.asBoolean == false) sessions[token] ?: 0 else r.user
        val editionId = r.int("editionId")
        checkActive(appOfEdition(editionId))
        val appEdition = appEditionOf(editionId)
        // An edition that is no longer active (its app edition's status 0) sends the app back to the edition choice.
        if (appEdition?.int("status") == 0) throw Refused(205, "This edition is no longer active")
        val modules = db.getAsJsonObject("modules")
        val answer = JsonObject()
        // App modules belong to the app edition (its id), the rest to the edition.
        val appEditionId = appEdition?.int("id")
        val exhibitor = registration(user)?.int("exhibitorId")
        for (entry in r.body.getAsJsonArray("sync")?.objects().orEmpty()) {
            val module = entry.str("module") ?: continue
            val rows = modules.getAsJsonArray(module) ?: JsonArray().also { modules.add(module, it) }
            val pk = primaryKey(module)
            val replaced = JsonArray()
            for (up in entry.getAsJsonArray("data")?.objects().orEmpty()) {
                when (module) {
                    "votingAnswers" -> up.addProperty("uploadedBy", token)
                    "products" -> if (exhibitor == 0 || up.int("exhibitorId") != exhibitor) continue
                    "registration", "messages" -> if (user == 0 || owner(module, up, user, token) != true) continue
                    else -> if (user == 0 || owner(module, up, user, token) == null) continue else up.addProperty("ownerId", user)
                }
                up.addProperty("isSynced", true)
                up.addProperty("updatedAt", now())
                // A row made on the device (negative id) gets the next id; the device's copy is answered as removed.
                if (pk != null && (up.str(pk)?.toIntOrNull() ?: 0) < 0) {
                    replaced.add(up.deepCopy().apply { addProperty("status", 3) })
                    up.addProperty(pk, (rows.objects().maxOfOrNull { it.int(pk) } ?: 0) + 1)
                }
                val old = rows.objects().indexOfFirst { pk != null && it.get(pk) == up.get(pk) }
                if (old >= 0) rows.set(old, up) else rows.add(up)
                if (module == "votingAnswers") countVotes(up.int("optionId"))
            }
            val since = entry.str("timestamp")?.let { stamp ->
                runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(stamp)!!.time - slack(module) }.getOrNull()
            } ?: Long.MIN_VALUE
            val own = if (module != "appModules") editionId else appEditionId
            answer.add(module, jsonArray(replaced.toList() + rows.objects().filter { row ->
                (row.get("editionId") == null || row.int("editionId") == own) &&
                        owner(module, row, user, token) != false &&
                        (row.str("updatedAt")?.let { runCatching { iso.parse(it)!!.time }.getOrNull() } ?: Long.MAX_VALUE) > since
            }.map { row -> if (module != "products") row else row.deepCopy().apply { addProperty("owned", if (int("exhibitorId") == exhibitor) 1 else 0) } }))
        }
        return ok(answer)
    }

    /** Recounts a poll option's chosen answers, overall and per round, in its subject. */
    private fun countVotes(optionId: Int) {
        val modules = db.getAsJsonObject("modules")
        val chosen = modules.getAsJsonArray("votingAnswers").objects().filter { it.int("optionId") == optionId && it.int("status") == 1 }
        for (subject in modules.getAsJsonArray("votingSubjects").objects()) {
            val option = subject.getAsJsonArray("votingQuestions").objects()
                .flatMap { it.getAsJsonArray("votingOptions").objects() }.firstOrNull { it.int("id") == optionId } ?: continue
            option.addProperty("answerCount", chosen.size)
            option.addProperty("perBatchCounts", jsonArray(chosen.groupBy { it.int("batchNumber") }.map { (batch, answers) ->
                JsonObject().apply { addProperty("batchNumber", batch); addProperty("answersCount", answers.size) }
            }).toString())
            subject.addProperty("updatedAt", now())
        }
    }

    private fun support(r: Req): JsonElement {
        if (r.body.str("message").isNullOrBlank()) throw Refused(422, "Please write your request")
        table("supportRequests").add(r.body.deepCopy().apply { addProperty("createdAt", now()) })
        return ok(null, "Your request has been sent, we will contact you soon")
    }

    private fun fullName(reg: JsonObject) = listOfNotNull(reg.str("firstName"), reg.str("lastName")).joinToString(" ")

    /** The edition's visitors but the searching user, by name or company. */
    private fun visitors(r: Req): JsonElement {
        val user = r.user
        val search = r.str("search").orEmpty().trim()
        return ok(jsonArray(table("registrations").objects().filter {
            it.int("editionId") == r.int("editionId") && it.int("registrationId") != user &&
                    (fullName(it).contains(search, true) || it.str("entityName").orEmpty().contains(search, true))
        }.map { reg ->
            JsonObject().apply {
                addProperty("registrationId", reg.int("registrationId")); addProperty("fullName", fullName(reg))
                addProperty("entityName", reg.str("entityName")); addProperty("userTitle", reg.str("userTitle"))
            }
        }))
    }

    private fun messagesOf(user: Int) = db.getAsJsonObject("modules").getAsJsonArray("messages")?.objects().orEmpty()
        .filter { owner("messages", it, user, null) == true }

    private fun sendMessage(r: Req): JsonElement {
        val from = r.user
        // To an exhibitor ("e"), toRegistrationId is its id: the message goes to its members.
        val toExhibitor = r.str("type") == "e"
        val to = (if (toExhibitor) table("registrations").objects().firstOrNull { it.int("exhibitorId") == r.int("toRegistrationId") }
        else registration(r.int("toRegistrationId"))) ?: throw Refused(404, "User not found")
        val rows = db.getAsJsonObject("modules").getAsJsonArray("messages")
        val message = JsonObject().apply {
            addProperty("id", (rows.objects().maxOfOrNull { it.int("id") } ?: 0) + 1)
            addProperty("editionId", r.int("editionId")); addProperty("visitorId", from)
            addProperty("toRegistrationId", r.int("toRegistrationId")); addProperty("toType", if (toExhibitor) "e" else "u")
            addProperty("message", r.str("message"))
            addProperty("read", 0); addProperty("createdAt", now()); addProperty("updatedAt", now())
        }
        rows.add(message)
        // An exhibitor's member listens on the exhibitor's channel, anyone else on their own.
        val exhibitor = to.int("exhibitorId")
        val channel = SocketConstants.getChannelName(if (exhibitor != 0) exhibitor else to.int("registrationId"), exhibitor != 0)
        socket.publish(channel, ".SendUserMessage", JsonObject().apply {
            // A member of an exhibitor writes as the exhibitor.
            val sender = registration(from)
            val fromExhibitor = sender?.int("exhibitorId") ?: 0
            addProperty("fromUserId", if (fromExhibitor != 0) fromExhibitor else from)
            addProperty("fromName", sender?.let { if (fromExhibitor != 0) it.str("entityName") else fullName(it) })
            addProperty("message", r.str("message")); addProperty("type", if (fromExhibitor != 0) "e" else "u")
        })
        return ok(message, "Message sent")
    }

    /** Who favourited the user's exhibitor's products (favoriteProducts) or the exhibitor (favoriteExhibitors). */
    private fun favouritedBy(user: Int): JsonElement {
        val exhibitorId = registration(user)?.int("exhibitorId") ?: 0
        val modules = db.getAsJsonObject("modules")
        val products = modules.getAsJsonArray("products").objects().filter { it.int("exhibitorId") == exhibitorId }.map { it.int("exhibitorProductId") }
        fun visitors(module: String, mine: (JsonObject) -> Boolean) = jsonArray(modules.getAsJsonArray(module).objects()
            .filter { exhibitorId != 0 && it.int("status") == 1 && mine(it) }.map { it.int("ownerId") }.distinct()
            .mapNotNull { registration(it) }.map { reg ->
                JsonObject().apply {
                    addProperty("registrationId", reg.int("registrationId")); add("exhibitorId", reg.get("exhibitorId"))
                    add("registration", JsonObject().apply { listOf("registrationId", "firstName", "lastName", "userTitle", "entityName").forEach { add(it, reg.get(it)) } })
                }
            })
        return ok(JsonObject().apply {
            add("products", visitors("favoriteProducts") { it.int("exhibitorProductId") in products })
            add("exhibitors", visitors("favoriteExhibitors") { it.int("exhibitorId") == exhibitorId })
        })
    }

    private fun favourites(user: Int, mine: Boolean) = table("favouritePeople").objects()
        .filter { (if (mine) it.int("registrationId") else it.int("favouriteId")) == user }
        .mapNotNull { registration(if (mine) it.int("favouriteId") else it.int("registrationId")) }

    /** A registration as a person of the B2B directory, seen by [viewer]. */
    private fun person(reg: JsonObject, viewer: Int) = JsonObject().apply {
        val id = reg.int("registrationId")
        reg.getAsJsonObject("person")?.entrySet()?.forEach { (k, v) -> add(k, v) }
        addProperty("registrationId", id)
        addProperty("exhibitorId", reg.int("exhibitorId"))
        addProperty("firstName", reg.str("firstName"))
        addProperty("name", fullName(reg))
        addProperty("completeName", fullName(reg))
        addProperty("entityName", reg.str("entityName"))
        addProperty("myFavorite", if (favourites(viewer, true).any { it.int("registrationId") == id }) 1 else 0)
        addProperty("favoritedMe", if (favourites(viewer, false).any { it.int("registrationId") == id }) 1 else 0)
    }

    /** The edition's B2B people but the user, 20 a page: searched, filtered by answers, sorted. */
    private fun people(r: Req): JsonElement {
        val user = r.int("registrationId")
        val search = r.str("search").orEmpty().trim()
        val filters = r.str("matchmaking")?.let { JsonParser.parseString(it).asJsonArray.objects() }.orEmpty()
        var list = table("registrations").objects().filter {
            it.int("editionId") == r.int("editionId") && it.int("registrationId") != user && it.int("b2bStatus") == 1 &&
                    (fullName(it).contains(search, true) || it.str("entityName").orEmpty().contains(search, true)) &&
                    filters.all { f ->
                        val answers = f.getAsJsonArray("answer").map { a -> a.asString }
                        it.getAsJsonObject("interests")?.getAsJsonArray(f.str("id"))?.any { a -> a.asString in answers } ?: answers.isEmpty()
                    }
        }
        list = when (r.int("sortedBy")) {
            2 -> list.sortedBy { fullName(it).lowercase() }
            3 -> list.sortedBy { it.str("entityName").orEmpty().lowercase() }
            else -> list.sortedByDescending { it.getAsJsonObject("person")?.getAsJsonObject("clientMatchmakingCriterias")?.int("matchmakingCriteriaPercentage") ?: 0 }
        }
        return ok(jsonArray(list.drop(r.int("offset")).take(20).map { person(it, user) }))
    }

    private fun toggleFavourite(r: Req): JsonElement {
        val user = r.user
        val rows = table("favouritePeople")
        val old = rows.objects().indexOfFirst { it.int("registrationId") == user && it.int("favouriteId") == r.int("userId") }
        if (old >= 0) rows.remove(old) else rows.add(JsonObject().apply {
            addProperty("registrationId", user); addProperty("favouriteId", r.int("userId"))
        })
        return ok(null, if (old >= 0) "Removed from your favourites" else "Added to your favourites")
    }

    private fun inMeeting(m: JsonObject, user: Int) =
        m.int("requesterId") == user || m.getAsJsonArray("participants")?.any { it.asInt == user } == true

    /** The user's meetings, or with [other] only those they share; userId tells for whom. */
    private fun meetings(user: Int, other: Int?) = jsonArray(table("meetings").objects()
        .filter { inMeeting(it, user) && (other == null || inMeeting(it, other)) }
        .map { it.deepCopy().apply { addProperty("userId", other ?: user) } })

    private fun pendingMeetings(user: Int) = table("meetings").objects().count { it.int("meetingStatus") == 0 && inMeeting(it, user) }

    private fun meeting(id: Int, user: Int): JsonObject = table("meetings").objects()
        .firstOrNull { it.int("meetingId") == id && inMeeting(it, user) } ?: throw Refused(404, "Meeting not found")

    private fun meetingType(r: Req): JsonElement {
        r.user
        val other = registration(r.int("userId")) ?: throw Refused(404, "User not found")
        val group = other.int("exhibitorId") != 0
        return ok(JsonObject().apply {
            addProperty("minimumParticipants", 2); addProperty("maximumParticipants", if (group) 5 else 2)
        })
    }

    private fun addMeeting(r: Req, requester: Int, fields: JsonObject): JsonElement {
        val rows = table("meetings")
        fields.addProperty("meetingId", (rows.objects().maxOfOrNull { it.int("meetingId") } ?: 0) + 1)
        fields.addProperty("requesterId", requester)
        fields.addProperty("editionId", r.int("editionId"))
        if (!fields.has("meetingStatus")) fields.addProperty("meetingStatus", 0)
        rows.add(fields)
        return ok(fields, "Meeting request sent")
    }

    private fun storeMeeting(r: Req): JsonElement {
        val fields = r.body.deepCopy()
        if (!fields.has("participants") && fields.has("participantIds")) fields.add("participants", fields.get("participantIds"))
        return addMeeting(r, r.user, fields)
    }

    /**
     * Blocks a time of the user's own agenda: a confirmed meeting with no one else. The app sends
     * UTC "hh:mm aa" times; they are kept as the edition's local "HH:mm", as the other meetings are.
     */
    private fun reserve(r: Req): JsonElement {
        val user = r.user
        val zone = TimeZone.getTimeZone(appEditionOf(r.int("editionId"))?.getAsJsonObject("edition")?.str("timeZone") ?: "UTC")
        val (start, end) = listOf("startTime", "endTime").map {
            SimpleDateFormat("HH:mm", Locale.US).apply { timeZone = zone }.format(
                SimpleDateFormat("hh:mm aa", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(r.str(it))!!)
        }
        val clash = table("meetings").objects().any {
            inMeeting(it, user) && it.str("dateOfMeeting") == r.str("date") && it.int("meetingStatus") != 2 &&
                    LocalTime.parse(it.str("startTime")) < LocalTime.parse(end) && LocalTime.parse(start) < LocalTime.parse(it.str("endTime"))
        }
        if (clash) throw Refused(409, "You already have a meeting at this time")
        return addMeeting(r, user, JsonObject().apply {
            addProperty("title", r.str("title")); addProperty("dateOfMeeting", r.str("date"))
            addProperty("startTime", start); addProperty("endTime", end)
            addProperty("meetingStatus", 1); add("participants", JsonArray())
        })
    }

    private fun meetingStatus(r: Req): JsonElement {
        val m = meeting(r.int("meetingId"), r.user)
        m.addProperty("meetingStatus", r.int("status"))
        m.addProperty("reason", r.str("reason"))
        return ok(null, "Meeting updated")
    }

    /** A confirmed online meeting can be joined, from 15 minutes before its start. */
    private fun validateJoin(r: Req): JsonElement {
        val m = meeting(r.int("meetingId"), r.user)
        val start = runCatching {
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("${m.str("dateOfMeeting")} ${m.str("startTime")}")!!.time
        }.getOrDefault(0L)
        val open = m.int("meetingStatus") == 1 && m.str("url") != null && System.currentTimeMillis() >= start - 15 * 60_000
        return ok(JsonObject().apply { addProperty("flag", open); addProperty("url", m.str("url")) })
    }

    private fun checkIn(r: Req): JsonElement {
        val m = meeting(r.int("meetingId"), r.user)
        val checkIn = r.body.get("checkIn")?.asBoolean ?: true
        if (!checkIn && m.str("checkInTime") == null) throw Refused(409, "Please check in first")
        // As the app's server dates: "yyyy-MM-dd HH:mm:ss" in UTC.
        m.addProperty(if (checkIn) "checkInTime" else "checkOutTime",
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date()))
        return ok(JsonObject().apply {
            addProperty("meetingId", m.int("meetingId"))
            addProperty("checkInTime", m.str("checkInTime")); addProperty("checkOutTime", m.str("checkOutTime"))
        })
    }

    private fun home(r: Req): JsonElement {
        val user = r.user
        val top = if (r.int("b2bStatus") == 1) (people(Req(mapOf("registrationId" to listOf("$user"),
            "editionId" to listOf("${r.int("editionId")}")), JsonObject())) as JsonObject).getAsJsonArray("data") else JsonArray()
        return ok(JsonObject().apply {
            addProperty("meetingsCount", pendingMeetings(user))
            add("topUsers", jsonArray(top.take(5)))
            add("meetings", JsonObject().apply { add("meetings", meetings(user, null)) })
        })
    }

    private fun exhibitorMembers(r: Req): JsonElement {
        val viewer = r.user
        val members = table("registrations").objects().filter { it.int("exhibitorId") == r.int("exhibitorId") }
        return ok(JsonObject().apply {
            addProperty("canChat", if (members.any { it.getAsJsonObject("person")?.int("online") == 1 }) 1 else 0)
            add("brands", jsonArray(table("brands").objects().filter { it.int("exhibitorId") == r.int("exhibitorId") }))
            add("registrations", jsonArray(members.map { person(it, viewer) }))
        })
    }

    /** The edition's matchmaking questions, with the user's saved interests as their answers. */
    private fun criteria(r: Req): JsonElement {
        val interests = registration(sessions[r.str("token")] ?: 0)?.getAsJsonObject("interests")
        return ok(jsonArray(table("matchmakingCriteria").objects().filter { it.int("editionId") == r.int("editionId") }.map { q ->
            q.deepCopy().apply { interests?.get(q.str("matchMakingQuestionId"))?.let { add("answers", it) } }
        }))
    }

    /**
     * Interests are kept as question id to answers (as the people filter reads them); a company profile takes the fields
     * sent, and product categories sent go to the profile as well.
     */
    private fun saveProfilePart(r: Req, part: String): JsonElement {
        val reg = registration(r.user) ?: throw Refused(403, "Only registered users have a B2B profile")
        reg.add(part, if (part != "interests") (reg.getAsJsonObject(part) ?: JsonObject()).apply {
            r.body.entrySet().filter { it.key != "token" }.forEach { add(it.key, it.value) }
        } else JsonObject().apply {
            r.body.getAsJsonArray("answers")?.objects()?.forEach { add(it.str("id"), it.get("answer")) }
        })
        reg.getAsJsonObject("profile")?.addProperty("b2bProfileStatus", 1)
        r.body.get("interestedProductCategories")?.let { reg.getAsJsonObject("profile")?.add("interestedProductCategories", it) }
        return ok(null, "Your profile has been updated")
    }

    private fun boothAvailability(r: Req): JsonElement {
        val reg = registration(r.user) ?: throw Refused(403, "Only registered users have a booth")
        if (reg.int("exhibitorId") == 0) throw Refused(403, "Only exhibitors have a booth")
        val profile = reg.getAsJsonObject("profile") ?: JsonObject().also { reg.add("profile", it) }
        profile.addProperty("boothAvailability", r.int("boothAvailability"))
        profile.addProperty("canGoOnline", 1)
        // The booth's meeting, made on first use, opens the link posted or else the booth's default one.
        val meeting = table("meetings").objects().firstOrNull { it.int("meetingId") == profile.int("meetingId") } ?: JsonObject().apply {
            addProperty("title", "Meet now"); addProperty("meetingStatus", 1); add("participants", JsonArray())
        }.also { addMeeting(r, reg.int("registrationId"), it) }
        meeting.addProperty("url", r.str("zoomLink")?.takeIf { it.isNotBlank() } ?: "https://meet.example.org/booth-${reg.int("registrationId")}")
        profile.addProperty("meetingId", meeting.int("meetingId"))
        return ok(profile, "Status updated")
    }
}
