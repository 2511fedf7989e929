/*
 * Collects feedback text, a phone number and selected images, then submits them.
 * SelectImageAdapter fills photoPaths. On submit, each path is passed to uploadImage, the results
 * are JSON-encoded into one string, and everything is sent through feedback_commentFeedback with
 * retry. A success toast follows and the screen closes.
 */
package com.lt.zhaoquanshenqi._work.setting

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import app.common.DrawGuard
import app.common.ToastHelper
import app.core.AppContext
import app.goods.SelectImageAdapter
import app.ui.getTextString
import app.ui.json
import app.ui.requestWithRetry
import app.ui.uploadImage
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.base.BaseActivity
import com.lt.zhaoquanshenqi.view.PreviewTextView
import kotlinx.serialization.encodeToString

class FeedbackA : BaseActivity() {
    override fun createContentView(savedInstanceState: Bundle?): Int {
        return R.layout.a_feedback
    }

    private val photoPaths: MutableList<String> = ArrayList()
    override fun initViews(savedInstanceState: Bundle?) {
        this.findViewById<TextView>(R.id.tvTitle).text = "意见反馈"
        // photoPaths is handed to the adapter here and read again on submit as the images to upload.
        SelectImageAdapter(photoPaths as MutableList<Any>, this.findViewById(R.id.rv), 4, 4)
        val etContent = this.findViewById<EditText>(R.id.etContent)
        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                val tvSubmit = this@FeedbackA.findViewById<PreviewTextView>(R.id.tvSubmit)
                // Submit stays disabled while the content is empty, so a request never goes out
                // without feedback text.
                tvSubmit.isEnabled = text.isNotEmpty()
            }
        })
        val tvSubmit = this.findViewById<PreviewTextView>(R.id.tvSubmit)
        setClickListener(tvSubmit) {
            val api = AppContext.apiService

            val content = etContent.getTextString()
            val etPhoneNumber = this@FeedbackA.findViewById<EditText>(R.id.etPhoneNumber)
            val phoneNum=etPhoneNumber.getTextString()
            // Uploads run one after another in selection order before the request is built; with
            // no images the list is empty and encodes to "[]".
            val images= photoPaths.map {
                uploadImage(it)
            }
            val files = DrawGuard { json.encodeToString(images) }
            
            // If DrawGuard yields null, an empty string is sent in place of the image list.
            val result= api.feedback_commentFeedback(content,0,phoneNum,files ?: "")
            requestWithRetry(result)
            // These run only after requestWithRetry returns, so the screen closes once the request
            // call completes.
            ToastHelper.showToast("反馈成功")
            this@FeedbackA.finish()
        }
    }
}
