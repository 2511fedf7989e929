// Stand-in for uCrop's UCrop (com.yalantis:ucrop, not served): only the three members
// app.image.PickerUtils calls. It has no crop screen of its own: the request goes to whatever
// image editor the device offers, and the output is the destination given to of().
package com.yalantis.ucrop

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

class UCrop private constructor(private val source: Uri, private val destination: Uri) {

    fun getIntent(context: Context): Intent =
        Intent(Intent.ACTION_EDIT)
            .setDataAndType(source, "image/*")
            .putExtra(MediaStore.EXTRA_OUTPUT, destination)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

    companion object {
        fun of(source: Uri, destination: Uri): UCrop = UCrop(source, destination)

        @Suppress("DEPRECATION")
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
    }
}
