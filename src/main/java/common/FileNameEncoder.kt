/*
 * For example, "a b.jpg" becomes "a+b.jpg", and non-ASCII characters become %XX escapes of their
 * UTF-8 bytes.
 */
package common

import java.net.URLEncoder

/** Makes a file name safe for a multipart Content-Disposition header (OkHttp takes ASCII only). */
object FileNameEncoder {
    fun encode(name: String): String = URLEncoder.encode(name, "UTF-8")
}
