// Stand-in for the app's two servers, which can't be had here: the time-and-attendance REST API
// (answering from Store's state) and a plain identity server (authorize redirect and a token
// endpoint for the authorization-code and refresh-token grants, issuing HMAC-signed JWTs that
// carry tenantId). Both are served over https on this machine with the certificate in
// localhost.p12. Run: see README ("Stand-ins").
package si.welvevio.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.time.LocalDate
import java.time.OffsetDateTime
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class StubServer(dataFile: File, port: Int = 0) {

    private val seed = JsonParser.parseString(dataFile.readText()).asJsonObject

    @Volatile
    var store = Store(seed)
        private set
    private val gson = GsonBuilder().serializeNulls().create()
    private val secret = UUID.randomUUID().toString().toByteArray()
    private val codes = HashMap<String, String>()
    private val refreshTokens = HashMap<String, String>()
    private val validAccessTokens = HashSet<String>()

    /** The user whom the next sign-in (authorize) signs in: the first in the data unless set. */
    @Volatile
    var signInUserId: String = store.users.first()["Id"].asString

    private val tokenLifetimeSeconds: Long = store.tokenLifetimeSeconds

    private val server: HttpsServer = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        httpsConfigurator = HttpsConfigurator(sslContext())
        executor = Executors.newFixedThreadPool(4)
        createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    val port: Int get() = server.address.port
    val baseUrl: String get() = "https://localhost:$port/"
    val apiUrl: String get() = "${baseUrl}api/v1/"

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /** Back to the starting data; issued tokens stay valid. */
    fun reset() = synchronized(this) { store = Store(seed) }

    /** Makes every access token issued so far invalid, as when it expires on the server. */
    fun expireAccessTokens() = synchronized(this) { validAccessTokens.clear() }

    /** Makes every refresh token invalid, so the next refresh fails. */
    fun revokeRefreshTokens() = synchronized(this) { refreshTokens.clear() }

    private fun sslContext(): SSLContext {
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            StubServer::class.java.getResourceAsStream("/localhost.p12")!!.use { load(it, PASSWORD) }
        }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, PASSWORD) }
        return SSLContext.getInstance("TLS").apply { init(keyManagers.keyManagers, null, null) }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.trimEnd('/')
        val query = parameters(exchange.requestURI.rawQuery)
        try {
            when {
                path == "/connect/authorize" -> authorize(exchange, query)
                path == "/connect/token" -> token(exchange)
                path.startsWith("/api/v1/") || path.startsWith("/api/v2/") -> {
                    val userId = authorizedUser(exchange) ?: return send(exchange, 401, mapOf("Message" to "Authorization has been denied for this request."))
                    val (status, body) = synchronized(this) { api(exchange.requestMethod, path.substring(8), query, exchange, userId) }
                    send(exchange, status, body)
                }
                else -> send(exchange, 404, mapOf("Message" to "Not found"))
            }
        } catch (e: Exception) {
            send(exchange, 400, mapOf("Message" to (e.message ?: e.javaClass.simpleName)))
        }
    }

    // region Identity

    /** Signs in [signInUserId]; one that is not in the data is refused (access_denied). */
    private fun authorize(exchange: HttpExchange, query: Map<String, String>) {
        // No sign-in page is shown, and client_id, response_type, scope and any code_challenge are
        // not read. redirect_uri is used as given, whereas an OAuth 2.0 server checks it against
        // the ones registered for the client before redirecting.
        val known = store.users.any { it["Id"].asString == signInUserId }
        val code = UUID.randomUUID().toString()
        if (known) synchronized(this) { codes[code] = signInUserId }
        val result = if (known) "code=$code" else "error=access_denied"
        val redirect = "${query["redirect_uri"]}?$result&state=${query["state"]}"
        exchange.responseHeaders.add("Location", redirect)
        exchange.sendResponseHeaders(302, -1)
    }

    private fun token(exchange: HttpExchange) {
        val form = parameters(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val userId = synchronized(this) {
            // Only grant_type and the code or refresh token are read from the form. client_id,
            // redirect_uri and any PKCE code_verifier are ignored, whereas an OAuth 2.0 token
            // endpoint checks that a code is redeemed by the client and redirect URI it was issued
            // for.
            when (form["grant_type"]) {
                "authorization_code" -> codes.remove(form["code"])
                "refresh_token" -> refreshTokens.remove(form["refresh_token"])
                else -> null
            }
        } ?: return send(exchange, 400, mapOf("error" to "invalid_grant"))
        val refreshToken = UUID.randomUUID().toString()
        synchronized(this) { refreshTokens[refreshToken] = userId }
        send(
            exchange, 200, mapOf(
                "access_token" to accessToken(userId), "token_type" to "Bearer",
                "refresh_token" to refreshToken, "expires_in" to tokenLifetimeSeconds
            )
        )
    }

    /** A new token each time (its jti), even when issued within the same second as another. */
    private fun accessToken(userId: String): String {
        val now = System.currentTimeMillis() / 1000
        val header = base64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = base64(gson.toJson(mapOf("sub" to userId, "tenantId" to store.tenantId, "iat" to now, "exp" to now + tokenLifetimeSeconds, "jti" to UUID.randomUUID().toString())).toByteArray())
        return "$header.$payload.${sign("$header.$payload")}".also { synchronized(this) { validAccessTokens.add(it) } }
    }

    /** The user of a bearer token this server issued, signed, unexpired and not expired early. */
    private fun authorizedUser(exchange: HttpExchange): String? {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") ?: return null
        val parts = token.split(".")
        if (parts.size != 3 || sign("${parts[0]}.${parts[1]}") != parts[2]) return null
        if (synchronized(this) { token !in validAccessTokens }) return null
        val claims = JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1]))).asJsonObject
        return if (claims["exp"].asLong * 1000 <= System.currentTimeMillis()) null else claims["sub"].asString
    }

    private fun sign(content: String) = base64(Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(content.toByteArray()))

    private fun base64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    // endregion

    // region API

    private fun api(method: String, path: String, query: Map<String, String>, exchange: HttpExchange, userId: String): Pair<Int, Any?> {
        val segments = path.split("/")
        fun body() = JsonParser.parseString(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
        fun date(name: String) = query[name]!!.let { if (it.length > 10) OffsetDateTime.parse(it).toLocalDate() else LocalDate.parse(it) }
        return when {
            method == "GET" && path == "CurrentUser" -> 200 to store.user(userId)
            method == "GET" && path == "blebeacons" -> 200 to store.beacons()
            method == "GET" && path == "clockingPointsGeoLocations" -> 200 to store.geoLocations()
            method == "GET" && path == "CurrentPresence" -> 200 to store.presencePage(
                query["viewType"] ?: "all", query["unitIds"]?.split(",")?.filter { it.isNotEmpty() },
                query["tagIds"]?.split(",")?.filter { it.isNotEmpty() }, query["searchString"],
                query["skipFirstCount"]?.toInt() ?: 0, query["takeNextCount"]?.toInt() ?: 20
            )
            method == "GET" && path == "Presence/PresenceViewFilterTypes" -> 200 to store.presenceViewFilterTypes
            method == "GET" && path == "localization" -> 200 to store.translations(exchange.requestHeaders.getFirst("Accept-Language") ?: "en")
            method == "GET" && path == "OrganizationUnits" -> 200 to store.organizationUnits
            method == "GET" && path == "Tags" -> 200 to store.tags
            method == "GET" && path == "ClockingDefinitions" -> 200 to store.clockingDefinitionList()
            method == "GET" && path == "AbsenceDefinitions" -> 200 to store.absenceDefinitionList()
            method == "GET" && path == "clock" -> 200 to store.clockingStatus(userId)
            method == "POST" && path == "events" -> {
                val event = body().getAsJsonArray("Events")[0].asJsonObject
                val added = store.addEvent(
                    userId, event["eventDefinitionId"].asString,
                    event["timeStamp"]?.takeIf { !it.isJsonNull }?.asString?.let(store::parseTime),
                    event["ClockingPointId"]?.takeIf { !it.isJsonNull }?.asString,
                    event["comment"]?.takeIf { !it.isJsonNull }?.asString, event["EventOriginId"]?.asInt ?: 4
                )
                200 to store.page(listOf(store.eventJson(added)))
            }
            method == "POST" && path == "Clockings/BulkInsert" -> {
                val body = body()
                val added = store.addEvent(
                    userId, body["ClockingDefinitionId"].asString, store.parseTime(body["PeriodFrom"].asString), null,
                    body["Comment"]?.takeIf { !it.isJsonNull }?.asString, body["Origin"]?.asInt ?: 1
                )
                200 to store.page(listOf(store.eventJson(added)))
            }
            method == "DELETE" && segments.size == 3 && segments[0] == "events" && segments[1] == "UndoClockEvent" ->
                store.undoEvent(segments[2])?.let { 200 to store.eventJson(it) } ?: (404 to mapOf("Message" to "No such event"))
            method == "GET" && segments.size == 2 && segments[0].equals("UserCalculations", true) ->
                200 to store.userCalculations(segments[1], date("dateFrom"), date("dateTo"))
            method == "GET" && segments.size == 3 && segments[2] == "CalculationValues" ->
                200 to store.calculationValues(segments[1], date("date"), query["calculationResultTypeCode"]!!.toInt())
            method == "POST" && segments.size == 3 && segments[2] == "Recalculate" -> 200 to null
            method == "GET" && segments.size == 2 && segments[0] == "presence" -> 200 to store.presence(segments[1])
            method == "POST" && path == "Absences/Bulk" -> 200 to listOf(store.requestJson(store.addAbsence(body())))
            method == "GET" && path == "Absences/Availability" ->
                200 to store.availability(query["userId"]!!, date("dateFrom"), date("dateTo"))
            method == "GET" && path == "ApprovalRequests/Personal" ->
                200 to store.personalRequests(userId, date("dateFrom"), date("dateTo"), query["eventDefinitionType"]!!.toInt())
            method == "GET" && path == "ApprovalRequests" ->
                200 to store.requestsToDecide(userId, date("dateFrom"), date("dateTo"), query["eventDefinitionType"]!!.toInt())
            method == "PUT" && segments.size == 2 && segments[0] == "ApprovalRequests" ->
                store.decide(segments[1], userId, query["approvalAction"]!!.toInt())?.let { 200 to store.requestJson(it) }
                    ?: (404 to mapOf("Message" to "No such request"))
            method == "DELETE" && segments.size == 2 && segments[0] == "ApprovalRequests" ->
                if (store.deleteRequest(userId, segments[1])) 200 to null else 404 to mapOf("Message" to "No such request")
            else -> 404 to mapOf("Message" to "No endpoint $method $path")
        }
    }

    // endregion

    private fun parameters(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { it.contains("=") }.associate {
        val (key, value) = it.split("=", limit = 2)
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }

    private fun send(exchange: HttpExchange, status: Int, body: Any?) {
        val bytes = if (body == null) ByteArray(0) else gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        private val PASSWORD = "stubpass".toCharArray()

        /** Serves until stopped: `data.json` and a port (default 8443) may be given. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer(File(args.getOrElse(0) { "data.json" }), args.getOrElse(1) { "8443" }.toInt()).start()
            println("Stub servers at ${server.baseUrl} (API ${server.apiUrl}, identity ${server.baseUrl}connect/)")
        }
    }
}
