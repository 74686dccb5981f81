// Stand-in for the app's backend server (not in this repository). It answers every call the app makes
// (see the calls in Calls.kt) over HTTP on loopback, from in-memory state seeded from stubs/server/seed.json,
// and serves small placeholders for the image, chart and receipt addresses it hands out.
package standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.time.LocalDateTime
import java.time.LocalTime
import javax.imageio.ImageIO

class StandInServer(private val seedFile: File = File("stubs/server/seed.json")) {
    internal val lock = Any()
    private var http: HttpServer? = null
    var port = 0
        private set
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** The server's idea of now; tests set it to make a game open or closed. */
    @Volatile var clock: () -> LocalDateTime = { LocalDateTime.now() }

    internal var seed = JsonObject()
    internal val userList = mutableListOf<User>()
    internal val txns = mutableListOf<Txn>()
    internal val games = mutableListOf<Game>()
    internal val bidList = mutableListOf<Bid>()
    internal val depositList = mutableListOf<Deposit>()
    internal val withdrawalList = mutableListOf<Withdrawal>()
    internal val otps = mutableMapOf<String, String>()
    val flags = Flags(maintenance = false, betting = true, withdraw = true, transfer = true)
    private var seq = 0
    private val png: ByteArray by lazy {
        val img = BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 16) for (y in 0 until 8) img.setRGB(x, y, if (x < 8) 0xD81B60 else 0x1E88E5)
        ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    init { reset() }

    internal fun nextId(): String = (++seq).toString()

    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        http = s
        this.port = s.address.port
        return this.port
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    /** Fresh state from the seed file, and the clock back to now. */
    fun reset(): Unit = synchronized(lock) {
        clock = { LocalDateTime.now() }
        seed = JsonParser.parseString(seedFile.readText()).asJsonObject
        listOf(userList, txns, games, bidList, depositList, withdrawalList).forEach { it.clear() }
        otps.clear()
        seq = 1000
        seed.getAsJsonArray("users").map { it.asJsonObject }.forEach {
            userList += User(it.s("user_id"), it.s("name"), it.s("email"), it.s("mobile"), it.s("password"),
                it.s("security_pin"), it.s("balance").toLong())
        }
        for (starline in listOf(false, true)) {
            seed.getAsJsonArray(if (starline) "starline_games" else "games").map { it.asJsonObject }.forEach {
                val open = LocalTime.parse(it.s("open_time"))
                games += Game(it.s("game_id"), it.s("game_name"), it.s("game_name_hindi"), it.s("game_name_letter"),
                    open, if (starline) open else LocalTime.parse(it.s("close_time")), starline)
            }
        }
        val f = seed.getAsJsonObject("flags")
        flags.maintenance = f["maintenance"].asBoolean
        flags.betting = f["betting"].asBoolean
        flags.withdraw = f["withdraw"].asBoolean
        flags.transfer = f["transfer"].asBoolean
    }

    // ---- for tests: set-up and inspection ----

    fun addUser(name: String, mobile: String, password: String, pin: String = "1234", email: String = "",
                balance: Long = 0): User = synchronized(lock) {
        User(nextId(), name, email, mobile, password, pin, balance).also { userList += it }
    }

    fun users(): List<User> = synchronized(lock) { userList.toList() }
    fun user(id: String): User? = synchronized(lock) { userList.find { it.id == id } }
    fun userByMobile(mobile: String): User? = synchronized(lock) { userList.find { it.mobile == mobile } }
    fun supportMobile(): String = synchronized(lock) { seed.getAsJsonObject("contact").s("mobile_1") }
    fun lastOtp(mobile: String): String? = synchronized(lock) { otps[mobile] }
    fun balance(userId: String): Long = user(userId)?.balance ?: 0
    fun transactions(userId: String): List<Txn> = synchronized(lock) { txns.filter { it.userId == userId } }
    fun bids(userId: String, starline: Boolean = false): List<Bid> =
        synchronized(lock) { bidList.filter { it.userId == userId && it.starline == starline } }
    fun deposits(userId: String): List<Deposit> = synchronized(lock) { depositList.filter { it.userId == userId } }
    fun withdrawals(userId: String): List<Withdrawal> = synchronized(lock) { withdrawalList.filter { it.userId == userId } }
    fun game(id: String, starline: Boolean = false): Game? =
        synchronized(lock) { games.find { it.id == id && it.starline == starline } }

    /** The admin side's result: fills open_result ("ppp-d") and close_result ("d-ppp") and settles bids. */
    fun declareResult(gameId: String, openPana: String, closePana: String?, starline: Boolean = false): Unit = synchronized(lock) {
        val g = games.find { it.id == gameId && it.starline == starline } ?: throw IllegalArgumentException("no game $gameId")
        for (p in listOfNotNull(openPana, closePana)) require(p.length == 3 && p.all { it.isDigit() }) { "pana $p" }
        g.openResult = "$openPana-${digitOf(openPana)}"
        g.closeResult = if (closePana == null || starline) "" else "${digitOf(closePana)}-$closePana"
        settle(g)
    }

    /** The admin side's answer to a withdrawal: approved gets a receipt address, rejected refunds. */
    fun settleWithdrawal(requestNumber: String, approve: Boolean, remark: String = ""): Unit = synchronized(lock) {
        val w = withdrawalList.first { it.requestNumber == requestNumber && it.status == "0" }
        w.remark = remark
        if (approve) {
            w.status = "2"
            w.receipt = baseUrl + "receipt/" + w.requestNumber
        } else {
            w.status = "1"
            move(userList.first { it.id == w.userId }, w.amount, "1", "Withdrawal rejected, points returned", req = requestNumber)
        }
    }

    // ---- HTTP ----

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trim('/')
            val body = ex.requestBody.readBytes()
            if (ex.requestMethod == "GET") return placeholder(ex, path)
            val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
            var file: Pair<String, ByteArray>? = null
            val req = if (type.startsWith("multipart/")) multipart(body, type) { file = it }
            else JsonParser.parseString(String(body, Charsets.UTF_8)).let { if (it.isJsonObject) it.asJsonObject else JsonObject() }
            val answer = synchronized(lock) { answer(path, req, file) }
            if (answer == null) send(ex, 404, "text/plain", "no such call: $path".toByteArray())
            else send(ex, 200, "application/json; charset=utf-8", answer.toString().toByteArray(Charsets.UTF_8))
        } catch (e: Exception) {
            send(ex, 500, "text/plain", e.toString().toByteArray())
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** image/... gets a tiny PNG; chart/... and receipt/... get a tiny HTML page. */
    private fun placeholder(ex: HttpExchange, path: String) = when (path.substringBefore('/')) {
        "image" -> send(ex, 200, "image/png", png)
        "chart", "receipt" -> send(ex, 200, "text/html; charset=utf-8",
            "<html><body><h3>${path.replace('/', ' ')}</h3><p>Placeholder page of the stand-in server.</p></body></html>"
                .toByteArray(Charsets.UTF_8))
        else -> send(ex, 404, "text/plain", "not found".toByteArray())
    }

    /** Minimal multipart/form-data reading: text parts become fields, a part with a filename is the file. */
    private fun multipart(body: ByteArray, type: String, onFile: (Pair<String, ByteArray>) -> Unit): JsonObject {
        val boundary = "--" + type.substringAfter("boundary=").substringBefore(';').trim('"')
        val req = JsonObject()
        for (part in String(body, Charsets.ISO_8859_1).split(boundary).drop(1)) {
            if (part.startsWith("--")) break
            val head = part.substringBefore("\r\n\r\n")
            val data = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (fileName != null) onFile(fileName to data) else req.addProperty(name, String(data, Charsets.UTF_8))
        }
        return req
    }
}

/** Runs the stand-in on its own: the port is the first argument (8080 by default). */
fun main(args: Array<String>) {
    val server = StandInServer()
    server.start(args.firstOrNull()?.toIntOrNull() ?: 8080)
    println("Stand-in server listening at ${server.baseUrl}")
    Thread.currentThread().join()
}
