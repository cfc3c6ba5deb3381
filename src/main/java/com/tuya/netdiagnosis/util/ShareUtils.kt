/*
 * Small helpers for the diagnosis screens: tinting a drawable, reading the app's version name, and
 * handing text such as the diagnosis log to the clipboard, an email app or one fixed sharing
 * component. The copy and share helpers catch launch or clipboard failures and report them with a
 * short toast.
 */
package com.tuya.netdiagnosis.util

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

import com.tuya.netdiagnosis.R

/**
 * Tint is set on the wrapped drawable, and the wrapper is returned, as it carries the tint.
 */
fun Drawable.tint(@ColorInt color: Int): Drawable {
    val wrap = DrawableCompat.wrap(this)
    DrawableCompat.setTintList(wrap, ColorStateList.valueOf(color))
    return wrap
}

fun getVersionName(context: Context): String =
    context.applicationContext.packageManager.getPackageInfo(context.applicationContext.packageName, 0).versionName

fun copyToClipboard(context: Context, content: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // Any Throwable from setting the clip or showing the toast is caught, and its message is shown
    // instead, or "error" when it has no message.
    try {
        clipboard.setPrimaryClip(ClipData.newPlainText("text", content))
        Toast.makeText(context, R.string.copy_2_clipboard, Toast.LENGTH_SHORT).show()
    } catch (t: Throwable) {
        Toast.makeText(context, t.message ?: "error", Toast.LENGTH_SHORT).show()
    }
}

fun sendEmail(context: Context, content: String, email: String?) {
    Intent(Intent.ACTION_SENDTO).apply {
        // A mailto: URI with ACTION_SENDTO limits the chooser to apps that handle email. The
        // recipient comes only from email, so a null email leaves it empty.
        data = Uri.parse("mailto:")
        email?.let { putExtra(Intent.EXTRA_EMAIL, arrayOf(it)) }
        putExtra(Intent.EXTRA_CC, arrayOf(""))
        putExtra(Intent.EXTRA_BCC, arrayOf(""))
        putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.network_diagnosis_log))
        putExtra(Intent.EXTRA_TEXT, content)
    }.also {
        try {
            context.startActivity(Intent.createChooser(it, context.getString(R.string.choose_email_client)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, context.getString(R.string.no_email_client), Toast.LENGTH_SHORT).show()
        }
    }
}

fun shareToWechat(context: Context, content: String) {
    Intent().apply {
        // The explicit component sends the intent to one fixed app activity, so if that app is
        // missing, startActivity throws ActivityNotFoundException and the toast is shown.
        component = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
        action = Intent.ACTION_SEND
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, content)
    }.also {
        try {
            context.startActivity(it)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, context.getString(R.string.no_wechat_client), Toast.LENGTH_SHORT).show()
        }
    }
}
