package app.network

import com.lt.zhaoquanshenqi.model.GoodBean
import com.lt.zhaoquanshenqi.model.NetBean
import com.lt.zhaoquanshenqi.model.UpdateBean
import http.Get
import http.Multipart
import http.Part
import http.PartMap
import http.Post
import http.Streaming
import http.Url
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call

/** Retrofit endpoints of the app's server. */
interface ApiService {

    /**
     * Parts are sent as multipart, so form URL encoding is turned off.
     */
    @Multipart
    @Post(value = "upload/uploadVideo", isUseFormUrlEncoded = false)
    fun uploadVideo(@PartMap partMap: Map<String, RequestBody>, @Part file: MultipartBody.Part): Call<NetBean<String>>

    @Streaming
    @Get
    fun downloadFile(@Url fileUrl: String): Call<ResponseBody>

    fun goodsQuery_getCoupon(page: Int, q: String, channel: Int = 0, hasCoupon: Boolean = true): Call<NetBean<List<GoodBean>>>

    fun goodsQuery_getCouponToPassword(q: String, channel: Int = 0, hasCoupon: Boolean = true): Call<NetBean<String>>

    fun goodsQuery_goodsNumberPlus(keyword: String, m: Int): Call<NetBean<Boolean>>

    fun goodsQuery_queryHotGoods(): Call<NetBean<List<String>>>

    fun goodsQuery_toPassword(title: String, url: String, photo_url: String, channel: Int): Call<NetBean<String>>

    fun goodsQuery_get301Url(url: String, channel: Int = 0): Call<NetBean<String>>

    fun feedback_commentFeedback(content: String, user_id: Int, contact: String, photosJson: String): Call<NetBean<Boolean>>

    /**
     * Same multipart form as uploadVideo, with a single file part and no extra fields.
     */
    @Multipart
    @Post(value = "upload/uploadPhoto", isUseFormUrlEncoded = false)
    fun uploadPhoto(@Part file: MultipartBody.Part): Call<NetBean<Int>>

    fun updateApp_getNewVersion(system_type: Int = 0): Call<NetBean<UpdateBean>>

    fun goodsQueryJD_getBigCoupon(page: Int, channel: Int = 0): Call<NetBean<List<GoodBean>>>
}
