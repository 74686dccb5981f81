// Stand-in for the app's backend server (not in this repository): the records it keeps in memory.
package standin

import java.time.LocalDateTime
import java.time.LocalTime

/** An account with its wallet balance and saved payout details. */
data class User(
    val id: String, var name: String, var email: String, val mobile: String, var password: String, var pin: String,
    var balance: Long = 0, var blocked: Boolean = false,
    var bankName: String = "", var branchAddress: String = "", var acHolderName: String = "", var acNumber: String = "",
    var ifscCode: String = "", var paytm: String = "", var googlePay: String = "", var phonePe: String = "",
)

/** A wallet row: type "1" credit, "2" debit. */
data class Txn(
    val id: String, val userId: String, val amount: Long, val type: String, val note: String,
    val transferNote: String, val time: LocalDateTime, val requestNumber: String,
)

/** A market game (open and close session) or a starline game (open time only). Results: "ppp-d", "d-ppp". */
data class Game(
    val id: String, val name: String, val nameHindi: String, val letter: String, val open: LocalTime, val close: LocalTime,
    val starline: Boolean, var openResult: String = "", var closeResult: String = "",
)

/** One bid row; won stays null until a result decides it. */
data class Bid(
    val id: String, val userId: String, val gameId: String, val gameName: String, val starline: Boolean,
    val pana: String, val session: String, val digits: String, val closeDigits: String, val points: Long,
    val time: LocalDateTime, var won: Boolean? = null, var winAmount: Long = 0, var winTime: LocalDateTime? = null,
)

/** A fund request: fundStatus "0" pending, "1" approved, "2" rejected; depositType "1" auto (UPI). */
data class Deposit(
    val id: String, val userId: String, val amount: Long, val txnId: String, val txnRef: String,
    val time: LocalDateTime, var fundStatus: String, val depositType: String, var rejectRemark: String = "",
    var slipName: String = "", var slip: ByteArray? = null,
)

/** A withdrawal request: status "0" pending, "1" rejected, "2" approved; payTo is the user's details when asked. */
data class Withdrawal(
    val requestNumber: String, val userId: String, val amount: Long, val method: String, val payTo: User,
    val time: LocalDateTime, var status: String = "0", var remark: String = "", var receipt: String = "",
)

/** App-wide switches, from the seed; tests may change them. */
data class Flags(var maintenance: Boolean, var betting: Boolean, var withdraw: Boolean, var transfer: Boolean)
