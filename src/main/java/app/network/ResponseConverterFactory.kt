/*
 * Converts request and response bodies for the app's server and is installed for every type
 * Retrofit asks about. Responses are read as a JSON envelope whose code and data fields decide how
 * it is deserialised into the declared type. Request bodies and string parameters are serialised
 * and then passed through NativeLibUtil.f.
 */
package app.network

import app.ui.deserializeWith
import app.ui.getResourceString
import app.ui.optString as optStringOrNull
import app.ui.serialize
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.model.NativeLibUtil
import java.lang.reflect.Type
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit

/** Retrofit converter that passes bodies through [NativeLibUtil] and unwraps `data` envelopes. */
class ResponseConverterFactory : Converter.Factory() {

    class JsonRequestBodyConverter(private val type: Type) : Converter<Any?, RequestBody> {
        override fun convert(param: Any?): RequestBody {
            val encoded = serialize(param, type)
            val safe = NativeLibUtil.f(encoded ?: "")
            return RequestBody.create(MEDIA_TYPE, safe)
        }

        companion object {
            private val MEDIA_TYPE = MediaType.parse("application/json;charset=UTF-8")
        }
    }

    class JsonResponseConverter(private val type: Type) : Converter<ResponseBody, Any> {
        override fun convert(param: ResponseBody): Any {
            val text = param.string()
            val value = JSONObject(text)
            // A missing code reads as 0 and also takes this branch. Removing data lets the
            // envelope's other fields deserialise without it. A null result becomes a service-busy
            // exception.
            if (value.optInt("code") != 200) {
                value.remove("data")
                val decoded = value.toString().deserializeWith<Any>(type)
                if (decoded == null) {
                    throw RuntimeException(getResourceString(R.string.service_busy))
                }
                return decoded
            }
            if (!value.has("data")) {
                val payload = NativeLibUtil.o(text).deserializeWith<Any>(type)
                if (payload == null) {
                    throw RuntimeException(getResourceString(R.string.service_busy))
                }
                return payload
            }
            val raw = value.optStringOrNull("data")?.let { NativeLibUtil.o(it) }
            // Re-parsing lets a list or object type deserialise from real JSON instead of a
            // string. For example, a value starting with '[' becomes a JSONArray for
            // NetBean<List<GoodBean>>. With org.json, putting a null value removes the key.
            val data: Any? = when {
                raw == null -> null
                raw.startsWith('[') -> JSONArray(raw)
                raw.startsWith('{') -> JSONObject(raw)
                else -> raw
            }
            value.put("data", data)
            val decoded = value.toString().deserializeWith<Any>(type)
            if (decoded == null) {
                throw RuntimeException(getResourceString(R.string.service_busy))
            }
            return decoded
        }
    }

    class StringResponseConverter(private val type: Type) : Converter<Any?, String> {
        override fun convert(value: Any?): String {
            val encoded = serialize(value, type)
            return NativeLibUtil.f(encoded ?: "")
        }
    }

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        return JsonResponseConverter(type)
    }

    override fun stringConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<*, String> {
        return StringResponseConverter(type)
    }

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody> {
        return JsonRequestBodyConverter(type)
    }
}
