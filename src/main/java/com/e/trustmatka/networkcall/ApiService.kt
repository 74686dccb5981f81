/*
 * Declares the server endpoints for Retrofit, each a POST path relative to AppUtils' base address.
 * Retrofit builds the implementation, and the Gson converter that AppUtils installs sends each
 * JsonObject body as JSON and parses the reply into a JsonObject. Nothing is sent until a caller
 * enqueues or executes the returned Call. The paths have no leading slash, so they resolve beneath
 * the base path, which is how the tests make every call fail by adding a segment to it.
 */
package com.e.trustmatka.networkcall

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/** The app's server calls: each posts a JSON object to its own name and answers one. */
interface ApiService {
    /**
     * Account calls: mobile checks, OTP resend, sign-up, login, password recovery, and profile
     * read and update. The field names in each body are chosen by callers, not here.
     */
    @POST("apiforgetcheckmobile") fun apiforgetcheckmobile(@Body body: JsonObject): Call<JsonObject>
    @POST("apiresendotp") fun apiresendotp(@Body body: JsonObject): Call<JsonObject>
    @POST("apiregistration") fun apiregistration(@Body body: JsonObject): Call<JsonObject>
    @POST("apiuserlogin") fun apiuserlogin(@Body body: JsonObject): Call<JsonObject>
    @POST("apiforgetmobile") fun apiforgetmobile(@Body body: JsonObject): Call<JsonObject>
    @POST("apiforgotpassword") fun apiforgotpassword(@Body body: JsonObject): Call<JsonObject>
    @POST("apigetprofile") fun apigetprofile(@Body body: JsonObject): Call<JsonObject>
    @POST("apiprofileupdate") fun apiprofileupdate(@Body body: JsonObject): Call<JsonObject>

    /**
     * Content for the dashboard and information screens: slider images, dashboard data, contact
     * details, how-to-play text and game rates.
     */
    @POST("apigetsliderimages") fun apigetsliderimages(@Body body: JsonObject): Call<JsonObject>
    @POST("apigetdashboarddata") fun apigetdashboarddata(@Body body: JsonObject): Call<JsonObject>
    @POST("apigetcontactdetails") fun apigetcontactdetails(@Body body: JsonObject): Call<JsonObject>
    @POST("apihowtoplay") fun apihowtoplay(@Body body: JsonObject): Call<JsonObject>
    @POST("apigamerates") fun apigamerates(@Body body: JsonObject): Call<JsonObject>

    /**
     * Main game calls: status and active checks, the server's current date, bid submission, and
     * the bid and winning histories.
     */
    @POST("apicheckgamestatus") fun apicheckgamestatus(@Body body: JsonObject): Call<JsonObject>
    @POST("apicheckgamesactiveinactive") fun apicheckgamesactiveinactive(@Body body: JsonObject): Call<JsonObject>
    @POST("apigetcurrentdate") fun apigetcurrentdate(@Body body: JsonObject): Call<JsonObject>
    @POST("apisubmitbid") fun apisubmitbid(@Body body: JsonObject): Call<JsonObject>
    @POST("apibidhistorydata") fun apibidhistorydata(@Body body: JsonObject): Call<JsonObject>
    @POST("apiwininghistorydata") fun apiwininghistorydata(@Body body: JsonObject): Call<JsonObject>

    /**
     * The same flow for the starline games, with their own rates, game list, status check, bid
     * submission and histories.
     */
    @POST("apigetrates") fun apigetrates(@Body body: JsonObject): Call<JsonObject>
    @POST("apigetgames") fun apigetgames(@Body body: JsonObject): Call<JsonObject>
    @POST("apistarlinecheckgamestatus") fun apistarlinecheckgamestatus(@Body body: JsonObject): Call<JsonObject>
    @POST("apistarlinesubmitbid") fun apistarlinesubmitbid(@Body body: JsonObject): Call<JsonObject>
    @POST("apistarlinebidhistorydata") fun apistarlinebidhistorydata(@Body body: JsonObject): Call<JsonObject>
    @POST("apistarlinewininghistorydata") fun apistarlinewininghistorydata(@Body body: JsonObject): Call<JsonObject>

    /**
     * Wallet calls: balance, transaction history, deposit list and fund requests, admin and user
     * bank or UPI details, withdrawals, and transfers to another user after a recipient check.
     */
    @POST("apiuserwalletbalance") fun apiuserwalletbalance(@Body body: JsonObject): Call<JsonObject>
    @POST("apiwallettransactionhistory") fun apiwallettransactionhistory(@Body body: JsonObject): Call<JsonObject>
    @POST("apilastfundrequestdetail") fun apilastfundrequestdetail(@Body body: JsonObject): Call<JsonObject>
    @POST("apigetdepositlist") fun apigetdepositlist(@Body body: JsonObject): Call<JsonObject>
    @POST("apiadminbankdetails") fun apiadminbankdetails(@Body body: JsonObject): Call<JsonObject>
    @POST("apiaddmoneyviaupi") fun apiaddmoneyviaupi(@Body body: JsonObject): Call<JsonObject>
    /**
     * The only multipart call. app_key and fund_request_id go as plain parts, and the payment slip
     * goes as a file part whose body may be a ProgressRequestBody, so the upload can report
     * progress.
     */
    @Multipart @POST("editfundpayment")
    fun editfundpayment(@Part("app_key") appKey: RequestBody, @Part("fund_request_id") fundRequestId: RequestBody,
                        @Part paymentSlip: MultipartBody.Part): Call<JsonObject>
    @POST("apiuserpaymentmethodlist") fun apiuserpaymentmethodlist(@Body body: JsonObject): Call<JsonObject>
    @POST("apiuserwithdrawfundrequest") fun apiuserwithdrawfundrequest(@Body body: JsonObject): Call<JsonObject>
    @POST("apiuserwithdrawtransactionhistory") fun apiuserwithdrawtransactionhistory(@Body body: JsonObject): Call<JsonObject>
    @POST("apicheckuserfortransferamt") fun apicheckuserfortransferamt(@Body body: JsonObject): Call<JsonObject>
    @POST("apiusertransferwalletbalance") fun apiusertransferwalletbalance(@Body body: JsonObject): Call<JsonObject>
    @POST("apigetuserpaymentdetails") fun apigetuserpaymentdetails(@Body body: JsonObject): Call<JsonObject>
    @POST("apiadduserbankdetails") fun apiadduserbankdetails(@Body body: JsonObject): Call<JsonObject>
    @POST("apiadduserupidetails") fun apiadduserupidetails(@Body body: JsonObject): Call<JsonObject>
}
