// Stand-in for the app's backend server (not in this repository): one answer per server call of the app,
// built from the stand-in's state and the request. "status" is the string "true" or "false" (then "msg" says why).
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

private val STAMP = DateTimeFormatter.ofPattern("dd-MM-yyyy hh:mm a", Locale.ENGLISH)
private val DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy")
private val HM = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)
private val PICKED = DateTimeFormatter.ofPattern("u-M-d") // the app sends "2024-03-07" or "2024-3-7"

internal fun JsonObject.s(k: String): String =
    get(k)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""

/** Long and other values go out as strings, Int as a number (msg_status), lists as arrays. */
private fun obj(vararg p: Pair<String, Any?>) = JsonObject().apply {
    for ((k, v) in p) when (v) {
        is JsonElement -> add(k, v)
        is Int -> addProperty(k, v)
        is List<*> -> add(k, JsonArray().apply { v.forEach { add(it as JsonElement) } })
        else -> addProperty(k, v?.toString() ?: "")
    }
}

private fun JsonObject.merge(o: JsonObject) = apply { o.entrySet().forEach { (k, v) -> add(k, v) } }
private fun ok(msg: String, vararg p: Pair<String, Any?>) = obj("status" to "true", "msg" to msg, *p)
private fun no(msg: String, vararg p: Pair<String, Any?>) = obj("status" to "false", "msg" to msg, *p)
private fun noUser() = no("User not found")
private fun rows(key: String, list: List<JsonObject>, vararg p: Pair<String, Any?>) =
    if (list.isEmpty()) no("No data found", key to list, *p) else ok("", key to list, *p)
private fun flag(b: Boolean) = if (b) "1" else "0"
private fun day(s: String) = runCatching { LocalDate.parse(s.trim(), PICKED) }.getOrNull()
internal fun digitOf(pana: String) = (pana.sumOf { it - '0' } % 10).toString()

private fun StandInServer.userOf(r: JsonObject) = userList.find { it.id == r.s("user_id") }
private fun StandInServer.now() = clock().toLocalTime()
private fun StandInServer.openNow(g: Game) = now() < g.open // the open session (a starline game) takes bids
private fun StandInServer.takesBids(g: Game) = now() < g.close

internal fun StandInServer.move(u: User, amount: Long, type: String, note: String, transferNote: String = "", req: String = "") {
    u.balance += if (type == "1") amount else -amount
    val id = nextId()
    txns += Txn(id, u.id, amount, type, note, transferNote, clock(), req.ifEmpty { id })
}

internal fun StandInServer.answer(name: String, r: JsonObject, file: Pair<String, ByteArray>?): JsonObject? {
    if (r.s("app_key") != System.getProperty("api.key", "bulletmatka-app")) return no("Invalid app key")
    return account(name, r) ?: games(name, r) ?: wallet(name, r, file)
}

// ---- account, home, info ----

private fun StandInServer.otp(mobile: String) = (1000..9999).random().toString().also { otps[mobile] = it }

private fun StandInServer.account(name: String, r: JsonObject): JsonObject? {
    val mobile = r.s("mobile")
    val known = userList.find { it.mobile == mobile }
    return when (name) {
        "apiforgetcheckmobile" ->
            if (known != null) no("This mobile number is already registered") else ok("OTP sent", "otp" to otp(mobile))
        "apiforgetmobile" ->
            if (known == null) no("This mobile number is not registered") else ok("OTP sent", "otp" to otp(mobile))
        "apiresendotp" -> ok("OTP sent again", "otp" to otp(mobile))
        "apiregistration" -> {
            if (known != null) return no("This mobile number is already registered")
            val u = User(nextId(), r.s("name"), r.s("email"), mobile, r.s("password"), r.s("security_pin"))
            userList += u
            ok("Registered successfully", "user_id" to u.id, "user_name" to u.name, "mobile" to u.mobile,
                "email" to u.email, "security_pin" to u.pin)
        }
        "apiuserlogin" -> {
            val u = known?.takeIf { it.password == r.s("password") } ?: return no("Invalid mobile number or password")
            ok("Login successful", "user_id" to u.id, "user_name" to u.name, "email" to u.email,
                "mobile_no" to supportMobile(), "mobile" to u.mobile, "security_pin" to u.pin)
        }
        "apiforgotpassword" -> {
            val u = known ?: return no("This mobile number is not registered")
            u.password = r.s("new_pass")
            ok("Password changed successfully")
        }
        "apigetprofile" -> {
            val u = userOf(r) ?: return noUser()
            ok("", "profile" to listOf(obj("user_name" to u.name, "email" to u.email, "mobile" to u.mobile,
                "wallet_balance" to u.balance)))
        }
        "apiprofileupdate" -> {
            val u = userOf(r) ?: return noUser()
            u.name = r.s("user_name")
            u.email = r.s("email")
            ok("Profile updated successfully")
        }
        "apigetsliderimages" ->
            rows("sliderdata", seed.getAsJsonArray("slider_images").map { obj("slider_image" to baseUrl + "image/" + it.asString) })
        "apigetcontactdetails" -> ok("").merge(seed.getAsJsonObject("contact"))
        "apihowtoplay" -> ok("", "content" to listOf(seed.getAsJsonObject("how_to_play")))
        "apigamerates" -> ok("", "game_rates" to listOf(seed.getAsJsonObject("game_rates")))
        "apigetdashboarddata" -> {
            val u = userOf(r)
            (if (u == null) noUser() else ok("")).merge(seed.getAsJsonObject("app")).merge(obj(
                "withdraw_status" to flag(flags.withdraw), "maintainence_msg_status" to flag(flags.maintenance),
                "wallet_amt" to (u?.balance ?: 0L), "mobile_no" to supportMobile(), "betting_status" to flag(flags.betting),
                "transfer_point_status" to flag(flags.transfer), "account_block_status" to flag(u?.blocked != true),
                "app_date" to clock().format(DAY), "result" to games.filter { !it.starline }.map { gameRow(it) }))
        }
        else -> null
    }
}

// ---- games and bids ----

private fun StandInServer.gameRow(g: Game): JsonObject {
    val (msg, status) = when {
        openNow(g) -> "Betting is Running Now" to 1
        takesBids(g) -> "Betting is Running for Close" to 1
        else -> "Betting is Closed for Today" to 2
    }
    return obj("game_id" to g.id, "game_name" to g.name, "game_name_hindi" to g.nameHindi,
        "open_time" to g.open.format(HM), "close_time" to g.close.format(HM), "open_time_sort" to g.open.toString(),
        "open_result" to g.openResult, "close_result" to g.closeResult, "msg" to msg, "msg_status" to status).apply {
        if (!g.starline) {
            addProperty("game_name_letter", g.letter)
            addProperty("web_chart_url", baseUrl + "chart/" + g.id)
        }
    }
}

private fun StandInServer.games(name: String, r: JsonObject): JsonObject? {
    val starline = name.startsWith("apistarline")
    val from = day(r.s("bid_from").ifEmpty { r.s("date_from") })
    val to = day(r.s("bid_to").ifEmpty { r.s("date_to") })
    return when (name) {
        "apicheckgamestatus", "apistarlinecheckgamestatus" -> {
            val g = games.find { it.id == r.s("game_id") && it.starline == starline }
                ?: return no("Game not found", "game_status" to "0")
            ok(gameRow(g).s("msg"), "game_status" to flag(openNow(g)))
        }
        "apicheckgamesactiveinactive" -> {
            val g = games.find { it.id == r.s("game_id") } ?: return no("Game not found", "result" to emptyList<JsonObject>())
            ok("", "result" to listOf(obj("game_status" to flag(takesBids(g)))))
        }
        "apigetcurrentdate" -> {
            val u = userOf(r)
            val limits = seed.getAsJsonObject("limits")
            val today = clock().toLocalDate()
            (if (u == null) noUser() else ok("")).merge(obj("wallet_amt" to (u?.balance ?: 0L),
                "min_bid_amount" to limits.s("min_bid_amount"), "max_bid_amount" to limits.s("max_bid_amount"),
                "date" to today.format(DAY), "new_date" to today.toString()))
        }
        "apisubmitbid", "apistarlinesubmitbid" -> submit(r.getAsJsonObject("new_result") ?: JsonObject(), starline)
        "apibidhistorydata", "apistarlinebidhistorydata" -> {
            val u = userOf(r) ?: return noUser()
            if (from == null || to == null) return no("Select valid dates")
            rows("bid_data", bidList.filter { it.userId == u.id && it.starline == starline && it.time.toLocalDate() in from..to }
                .asReversed().map {
                    obj("game_name" to it.gameName, "pana" to it.pana, "session" to it.session, "digits" to it.digits,
                        "closedigits" to it.closeDigits, "points" to it.points, "bid_tx_id" to it.id,
                        "bid_date" to it.time.format(STAMP))
                })
        }
        "apiwininghistorydata", "apistarlinewininghistorydata" -> {
            val u = userOf(r) ?: return noUser()
            if (from == null || to == null) return no("Select valid dates")
            rows("win_data", bidList.filter {
                it.userId == u.id && it.starline == starline && it.won == true && it.winTime!!.toLocalDate() in from..to
            }.asReversed().sortedByDescending { it.winTime }.map {
                obj("amount" to it.winAmount, "transaction_type" to "1", "transaction_note" to "Win on ${it.gameName} (${it.pana})",
                    "amount_status" to "1", "tx_request_number" to it.id, "wining_date" to it.winTime!!.format(STAMP),
                    "game_name" to it.gameName, "pana" to it.pana, "session" to it.session, "digits" to it.digits,
                    "closedigits" to it.closeDigits)
            })
        }
        "apigetrates" -> ok("", "game_rates" to listOf(seed.getAsJsonObject("starline_rates")))
        "apigetgames" -> ok("", "web_starline_chart_url" to baseUrl + "chart/starline",
            "result" to games.filter { it.starline }.map { gameRow(it) })
        else -> null
    }
}

private val BOTH = listOf("Jodi Digit", "Half Sangam", "Full Sangam") // bid types on both results, taken before the open

/** new_result{user_id, gameid, pana (the bid type), result[]{session, digits, closedigits, points}}: debits the total. */
private fun StandInServer.submit(b: JsonObject, starline: Boolean): JsonObject {
    val u = userList.find { it.id == b.s("user_id") } ?: return noUser()
    val g = games.find { it.id == b.s("gameid") && it.starline == starline } ?: return no("Game not found")
    val list = b.getAsJsonArray("result")?.map { it.asJsonObject } ?: emptyList()
    if (list.isEmpty()) return no("Add a bid first")
    val points = list.map { it.s("points").toLongOrNull()?.takeIf { p -> p > 0 } ?: return no("Enter valid points") }
    val pana = b.s("pana")
    for (row in list) {
        val closes = if (row.s("session") == "Close" && pana !in BOTH) g.close else g.open
        if (now() >= closes) return no("Betting is closed for ${g.name}")
    }
    val total = points.sum()
    if (total > u.balance) return no("You don't have enough points in your wallet")
    list.forEachIndexed { i, row ->
        bidList += Bid(nextId(), u.id, g.id, g.name, starline, pana, row.s("session"), row.s("digits"),
            row.s("closedigits"), points[i], clock())
    }
    move(u, total, "2", "Bid on ${g.name} ($pana)")
    return ok("Bid placed successfully")
}

/** Decides the game's open bids its declared result covers; a win credits points x rate (val_2 / val_1). */
internal fun StandInServer.settle(g: Game) {
    val op = g.openResult.substringBefore('-')
    val od = g.openResult.substringAfter('-')
    val cd = g.closeResult.substringBefore('-')
    val cp = g.closeResult.substringAfter('-')
    val rates = seed.getAsJsonObject(if (g.starline) "starline_rates" else "game_rates")
    for (b in bidList) {
        if (b.gameId != g.id || b.starline != g.starline || b.won != null) continue
        val close = b.session == "Close"
        val needsClose = close || b.pana in BOTH
        if (if (needsClose) g.closeResult.isEmpty() else g.openResult.isEmpty()) continue
        val won = when (b.pana) {
            "Single Digit" -> b.digits == (if (close) cd else od)
            "Jodi Digit" -> b.digits == od + cd
            "Half Sangam", "Full Sangam" -> (b.digits == od && b.closeDigits == cp) || (b.digits == op && b.closeDigits == cd)
            else -> b.digits == (if (close) cp else op) // Single, Double and Triple Pana
        }
        b.won = won
        if (!won) continue
        val key = b.pana.lowercase().replace(' ', '_').replace("triple", "tripple")
        val v1 = rates.s("${key}_val_1").toLongOrNull() ?: 1
        b.winAmount = b.points * (rates.s("${key}_val_2").toLongOrNull() ?: 0) / v1
        b.winTime = clock()
        move(userList.first { it.id == b.userId }, b.winAmount, "1", "Win on ${g.name} (${b.pana})", req = b.id)
    }
}

// ---- wallet ----

private fun payout(u: User, type: String) = when (type) { "1" -> u.acNumber; "2" -> u.paytm; "3" -> u.googlePay; else -> u.phonePe }

private fun StandInServer.wallet(name: String, r: JsonObject, file: Pair<String, ByteArray>?): JsonObject? {
    val limits = seed.getAsJsonObject("limits")
    val target = userList.find { it.mobile == r.s("mobile_no") }
    return when (name) {
        "apiadminbankdetails" -> ok("", "bank_details" to listOf(seed.getAsJsonObject("admin_bank")))
        "apicheckuserfortransferamt" ->
            if (target == null) no("No user with this mobile number") else ok("", "user_name" to target.name)
        "editfundpayment" -> {
            val d = depositList.find { it.id == r.s("fund_request_id") } ?: return no("Fund request not found")
            val f = file ?: return no("Select a payment slip")
            d.slipName = f.first
            d.slip = f.second
            ok("Payment slip uploaded successfully")
        }
        "apiuserwalletbalance" -> {
            val u = userOf(r) ?: return noUser()
            ok("", "wallet_amt" to u.balance, "transfer_point_status" to flag(flags.transfer),
                "min_withdrawal" to limits.s("min_withdrawal"), "withdraw_open_time" to limits.s("withdraw_open_time"),
                "withdraw_close_time" to limits.s("withdraw_close_time"))
        }
        "apiwallettransactionhistory" -> {
            val u = userOf(r) ?: return noUser()
            rows("transaction_history", txns.filter { it.userId == u.id }.asReversed().map {
                obj("transaction_id" to it.id, "amount" to it.amount, "transaction_type" to it.type,
                    "transaction_note" to it.note, "transfer_note" to it.transferNote, "amount_status" to "1",
                    "insert_date" to it.time.format(STAMP), "tx_request_number" to it.requestNumber)
            })
        }
        "apilastfundrequestdetail" -> {
            val always = obj("min_amt" to limits.s("min_deposit"), "max_amt" to limits.s("max_deposit"))
                .merge(seed.getAsJsonObject("upi_options"))
            val u = userOf(r) ?: return noUser().merge(always)
            val d = depositList.lastOrNull { it.userId == u.id } ?: return no("No fund request yet").merge(always)
            // this screen reads request_status "0" pending, "1" rejected, else approved
            ok("", "last_req_detail" to listOf(obj("fund_request_id" to d.id, "request_amount" to d.amount,
                "request_number" to d.id, "request_status" to when (d.fundStatus) { "0" -> "0"; "2" -> "1"; else -> "2" },
                "insert_date" to d.time.format(STAMP)))).merge(always)
        }
        "apigetdepositlist" -> {
            val u = userOf(r) ?: return noUser()
            rows("result", depositList.filter { it.userId == u.id }.asReversed().map {
                obj("id" to it.id, "user_id" to it.userId, "amount" to it.amount, "tx_request_number" to it.id,
                    "txn_id" to it.txnId, "txn_ref" to it.txnRef, "insert_date" to it.time.format(STAMP),
                    "fund_status" to it.fundStatus, "deposit_type" to it.depositType, "reject_remark" to it.rejectRemark)
            })
        }
        "apiaddmoneyviaupi" -> {
            val u = userOf(r) ?: return noUser()
            val amount = r.s("amount").toLongOrNull()?.takeIf { it > 0 } ?: return no("Enter valid points")
            val d = Deposit(nextId(), u.id, amount, r.s("txn_id"), r.s("txn_ref"), clock(), "1", "1")
            depositList += d
            move(u, amount, "1", "Points added via UPI", req = d.id)
            ok("Points added to your wallet")
        }
        "apiuserpaymentmethodlist" -> {
            val always = obj("min_amt" to limits.s("min_withdrawal"))
            val u = userOf(r) ?: return noUser().merge(always).merge(obj("result" to emptyList<JsonObject>()))
            rows("result", seed.getAsJsonArray("withdraw_methods").map { it.asJsonObject }
                .filter { payout(u, it.s("type")).isNotEmpty() }
                .map { obj("name" to it.s("name"), "value" to payout(u, it.s("type")), "type" to it.s("type")) }).merge(always)
        }
        "apiuserwithdrawfundrequest" -> {
            val u = userOf(r) ?: return noUser()
            val amount = r.s("request_amount").toLongOrNull() ?: return no("Enter valid points")
            val method = r.s("payment_method")
            when {
                !flags.withdraw -> no("Withdrawals are closed now")
                withdrawalList.any { it.userId == u.id && it.status == "0" } -> no("Your previous withdrawal request is still pending")
                amount < limits.s("min_withdrawal").toLong() -> no("Minimum withdrawal is ${limits.s("min_withdrawal")} points")
                amount > u.balance -> no("You don't have enough points in your wallet")
                payout(u, method).isEmpty() -> no("Add the details of this payment method first")
                else -> {
                    val w = Withdrawal(nextId(), u.id, amount, method, u.copy(), clock())
                    withdrawalList += w
                    move(u, amount, "2", "Withdrawal request", req = w.requestNumber)
                    ok("Withdrawal request submitted")
                }
            }
        }
        "apiuserwithdrawtransactionhistory" -> {
            val u = userOf(r) ?: return noUser().merge(obj("last_request_status" to ""))
            val mine = withdrawalList.filter { it.userId == u.id }
            rows("withdrawdata", mine.asReversed().map {
                val p = it.payTo
                obj("request_amount" to it.amount, "request_number" to it.requestNumber, "request_status" to it.status,
                    "payment_method" to it.method, "bank_name" to p.bankName, "branch_address" to p.branchAddress,
                    "ac_holder_name" to p.acHolderName, "ac_number" to p.acNumber, "ifsc_code" to p.ifscCode,
                    "paytm_number" to p.paytm, "google_pay_number" to p.googlePay, "phone_pay_number" to p.phonePe,
                    "remark" to it.remark, "payment_receipt" to it.receipt, "insert_date" to it.time.format(STAMP))
            }, "last_request_status" to (mine.lastOrNull()?.status ?: ""))
        }
        "apiusertransferwalletbalance" -> {
            val u = userOf(r) ?: return noUser()
            val amount = r.s("amount").toLongOrNull()?.takeIf { it > 0 } ?: return no("Enter valid points")
            when {
                !flags.transfer -> no("Point transfer is not allowed")
                target == null -> no("No user with this mobile number")
                target.id == u.id -> no("You can't transfer points to yourself")
                amount > u.balance -> no("You don't have enough points in your wallet")
                else -> {
                    val note = r.s("transfer_note")
                    move(u, amount, "2", "Transferred to ${target.name} (${target.mobile})", note)
                    move(target, amount, "1", "Received from ${u.name} (${u.mobile})", note)
                    ok("Points transferred successfully")
                }
            }
        }
        "apigetuserpaymentdetails" -> {
            val u = userOf(r) ?: return noUser()
            if (listOf(u.bankName, u.acNumber, u.paytm, u.googlePay, u.phonePe).all { it.isEmpty() })
                return no("No payment details saved yet", "payment_details" to emptyList<JsonObject>())
            ok("", "payment_details" to listOf(obj("bank_detail_id" to u.id, "bank_name" to u.bankName,
                "branch_address" to u.branchAddress, "ac_holder_name" to u.acHolderName, "ac_number" to u.acNumber,
                "ifsc_code" to u.ifscCode, "paytm_number" to u.paytm, "google_pay_number" to u.googlePay,
                "phone_pay_number" to u.phonePe)))
        }
        "apiadduserbankdetails" -> {
            val u = userOf(r) ?: return noUser()
            u.bankName = r.s("bank_name")
            u.branchAddress = r.s("branch_address")
            u.acHolderName = r.s("ac_holder_name")
            u.acNumber = r.s("ac_number")
            u.ifscCode = r.s("ifsc_code")
            ok("Bank details saved successfully")
        }
        "apiadduserupidetails" -> {
            val u = userOf(r) ?: return noUser()
            when (r.s("upi_type")) {
                "1" -> u.paytm = r.s("paytm_no")
                "2" -> u.googlePay = r.s("google_pay_no")
                else -> u.phonePe = r.s("phon_pay_no")
            }
            ok("Number saved successfully")
        }
        else -> null
    }
}
