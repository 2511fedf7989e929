/*
 * Declares the Retrofit calls the app makes to its server: goods and coupon queries, link
 * conversion, feedback, photo and video upload, version check and a raw file download. Form fields
 * pass through the string converter of ResponseConverterFactory. Most replies come back as NetBean
 * envelopes that its response converter parses.
 */
package app.network

import com.lt.zhaoquanshenqi.model.GoodBean
import com.lt.zhaoquanshenqi.model.NetBean
import com.lt.zhaoquanshenqi.model.UpdateBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Streaming
import retrofit2.http.Url
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call

/** Retrofit endpoints of the app's server. */
interface ApiService {

    @Multipart
    @POST("upload/uploadVideo")
    fun uploadVideo(@PartMap partMap: Map<String, @JvmSuppressWildcards RequestBody>, @Part file: MultipartBody.Part): Call<NetBean<String>>

    @Streaming
    @GET
    fun downloadFile(@Url fileUrl: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("goodsQuery/getCoupon")
    fun goodsQuery_getCoupon(@Field("page") page: Int, @Field("q") q: String, @Field("channel") channel: Int = 0, @Field("hasCoupon") hasCoupon: Boolean = true): Call<NetBean<List<GoodBean>>>

    @FormUrlEncoded
    @POST("goodsQuery/getCouponToPassword")
    fun goodsQuery_getCouponToPassword(@Field("q") q: String, @Field("channel") channel: Int = 0, @Field("hasCoupon") hasCoupon: Boolean = true): Call<NetBean<String>>

    @FormUrlEncoded
    @POST("goodsQuery/goodsNumberPlus")
    fun goodsQuery_goodsNumberPlus(@Field("keyword") keyword: String, @Field("m") m: Int): Call<NetBean<Boolean>>

    @POST("goodsQuery/queryHotGoods")
    fun goodsQuery_queryHotGoods(): Call<NetBean<List<String>>>

    @FormUrlEncoded
    @POST("goodsQuery/toPassword")
    fun goodsQuery_toPassword(@Field("title") title: String, @Field("url") url: String, @Field("photo_url") photo_url: String, @Field("channel") channel: Int): Call<NetBean<String>>

    @FormUrlEncoded
    @POST("goodsQuery/get301Url")
    fun goodsQuery_get301Url(@Field("url") url: String, @Field("channel") channel: Int = 0): Call<NetBean<String>>

    @FormUrlEncoded
    @POST("feedback/commentFeedback")
    fun feedback_commentFeedback(@Field("content") content: String, @Field("user_id") user_id: Int, @Field("contact") contact: String, @Field("photosJson") photosJson: String): Call<NetBean<Boolean>>

    @Multipart
    @POST("upload/uploadPhoto")
    fun uploadPhoto(@Part file: MultipartBody.Part): Call<NetBean<Int>>

    @FormUrlEncoded
    @POST("updateApp/getNewVersion")
    fun updateApp_getNewVersion(@Field("system_type") system_type: Int = 0): Call<NetBean<UpdateBean>>

    @FormUrlEncoded
    @POST("goodsQueryJD/getBigCoupon")
    fun goodsQueryJD_getBigCoupon(@Field("page") page: Int, @Field("channel") channel: Int = 0): Call<NetBean<List<GoodBean>>>
}
