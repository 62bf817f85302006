/*
 * Shows the user's real-name verification status and, when none is on record or it failed, a form
 * that collects a name, ID card number and optional pictures of both card sides before uploading
 * them. Each side's picture goes from camera or gallery to the system crop activity, which writes
 * into a cache file behind FileProvider. onActivityResult then decodes that file, stores it as
 * Base64 JPEG in img1 or img2 and deletes it. isPositive is the shared state that routes each
 * result to the front or back side. Submitting calls identify, which shows progress, uploads, and
 * on success broadcasts a home reload and finishes.
 */
package com.misato.hailagou.ui.shop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.view.View
import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.task.NetworkTask
import com.drabera.hnacommon.utils.Base64
import com.misato.hailagou.R
import com.misato.hailagou.api.impl.ShopApiImpl
import com.misato.hailagou.event.CommonEvent
import com.misato.hailagou.event.EventTypeConstant
import com.misato.hailagou.extension.idCardFormat
import com.misato.hailagou.extension.singleClick
import com.misato.hailagou.manager.LocalUserManager
import com.misato.hailagou.ui.base.BaseActivity
import com.misato.hailagou.utils.DialogUtils
import com.misato.hailagou.view.BottomDialog
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.activity_autonym.*
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import kotlin.properties.Delegates
import org.jetbrains.anko.toast

class AutonymActivity : BaseActivity() {
    companion object {
        /**
         * Request codes 0xb0, 0xb1 and 0xb2 are distinct, which lets onActivityResult tell a
         * gallery pick, a camera capture and a crop result apart.
         */
        val CODE_GALLERY_REQUEST = 0x00b0
        val CODE_CAMERA_REQUEST = 0xb1
        val CODE_RESULT_REQUEST = 0xb2
    }

    val POSITIVE = "temp_positive.jpg"
    val NEGATIVE = "temp_negative.jpg"
    /**
     * The crop output of 640 by 400 matches the 8:5 aspect ratio requested in cropImageUri, since
     * 640/400 = 1.6 = 8/5.
     */
    val output_X = 640
    val output_Y = 400
    /**
     * Tells which card side the next picker, crop and result belong to: true for the front
     * (positiveUri, img1), false for the back (negativeUri, img2).
     */
    var isPositive = true
    var cardNo = ""
    var name = ""
    /**
     * Set only in the crop-result branch of onActivityResult, img1 for the front and img2 for the
     * back.
     */
    var img1 = ""
    var img2 = ""
    /**
     * Filled in initView; reading either URI before that throws IllegalStateException from
     * Delegates.notNull.
     */
    var positiveUri: Uri by Delegates.notNull()
    var negativeUri: Uri by Delegates.notNull()

    override fun getLayoutResource(): Int = R.layout.activity_autonym

    override fun initView(savedInstanceState: Bundle?) {
        // getUriForFile needs a FileProvider declared under this authority whose paths cover
        // cacheDir; each side reuses its one fixed file name for every capture and crop.
        positiveUri = FileProvider.getUriForFile(this, "$packageName.fileprovider", File(cacheDir, POSITIVE))
        negativeUri = FileProvider.getUriForFile(this, "$packageName.fileprovider", File(cacheDir, NEGATIVE))
        // Statuses 1 to 3 show the stored name and formatted card number under a status label;
        // only status 3 offers the retry link, and status 0 shows the input form directly.
        when (LocalUserManager.getIdentifyStatus()) {
            0 -> {
                ll_autonym_layout1.visibility = View.GONE
                ll_autonym_layout2.visibility = View.VISIBLE
                tv_autonym_again.visibility = View.GONE
            }
            1 -> {
                ll_autonym_layout1.visibility = View.VISIBLE
                ll_autonym_layout2.visibility = View.GONE
                tv_autonym_status.text = "审核中"
                tv_autonym_again.visibility = View.GONE
                tv_autonym_name.text = LocalUserManager.getIdName()
                tv_autonym_id.text = idCardFormat(LocalUserManager.getIdCard())
            }
            2 -> {
                ll_autonym_layout1.visibility = View.VISIBLE
                ll_autonym_layout2.visibility = View.GONE
                tv_autonym_status.text = "认证成功"
                tv_autonym_again.visibility = View.GONE
                tv_autonym_name.text = LocalUserManager.getIdName()
                tv_autonym_id.text = idCardFormat(LocalUserManager.getIdCard())
            }
            3 -> {
                ll_autonym_layout1.visibility = View.VISIBLE
                ll_autonym_layout2.visibility = View.GONE
                tv_autonym_status.text = "认证失败"
                tv_autonym_again.visibility = View.VISIBLE
                tv_autonym_name.text = LocalUserManager.getIdName()
                tv_autonym_id.text = idCardFormat(LocalUserManager.getIdCard())
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        tv_submit.singleClick {
            cardNo = xet_autonym_id.text.toString()
            name = xet_autonym_name.text.toString()
            // Images are only sent when both sides are present; a side already picked is kept
            val both = img1.length != 0 && img2.length != 0
            // The name is checked before the card number, so with both empty only the name prompt
            // appears.
            if (name.length == 0) {
                toast("请输入姓名")
            } else if (cardNo.length == 0) {
                toast("请输入身份证号码")
            } else {
                identify(cardNo, name, if (both) img1 else "", if (both) img2 else "")
            }
        }

        iv_autonym_positive.singleClick {
            // Set before the dialog so that the later result branches treat this pick as the
            // front.
            isPositive = true
            BottomDialog(this).show(arrayListOf("拍照", "从相册中选择"), BottomDialog.OnItemClickListener {
                when (it) {
                    0 -> choseIdImageFromCameraCapture()
                    1 -> choseIdImageFromGallery()
                }
            })
        }

        iv_autonym_negative.singleClick {
            isPositive = false
            BottomDialog(this).show(arrayListOf("拍照", "从相册中选择"), BottomDialog.OnItemClickListener {
                when (it) {
                    0 -> choseIdImageFromCameraCapture()
                    1 -> choseIdImageFromGallery()
                }
            })
        }

        // Retry only swaps the visible sections; images already held in img1 and img2 are kept.
        tv_autonym_again.singleClick {
            ll_autonym_layout1.visibility = View.GONE
            ll_autonym_layout2.visibility = View.VISIBLE
            tv_autonym_again.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled picker or crop only shows a toast and skips the super call; any other result
        // code is handled as a success.
        if (resultCode == Activity.RESULT_CANCELED) {
            toast("取消")
        } else {
            when (requestCode) {
                CODE_GALLERY_REQUEST -> {
                    // Both branches crop the picked content URI; cropImageUri writes the crop into
                    // positiveUri or negativeUri according to isPositive.
                    if (isPositive) {
                        cropImageUri(data!!.data, output_X, output_Y)
                    } else {
                        cropImageUri(data!!.data, output_X, output_Y)
                    }
                }
                CODE_CAMERA_REQUEST -> {
                    // The camera got an output file only when storage was mounted, so without it
                    // there is nothing to crop and only a toast is shown.
                    if (hasSdcard()) {
                        if (isPositive) {
                            cropImageUri(positiveUri, output_X, output_Y);
                        } else {
                            cropImageUri(negativeUri, output_X, output_Y);
                        }
                    } else {
                        toast("没有SDCard!");
                    }
                }
                CODE_RESULT_REQUEST -> {
                    if (isPositive) {
                        // Example for the front: the crop file is decoded for the preview, decoded
                        // again and compressed at JPEG quality 100 into bos, encoded into img1,
                        // and the cache file is deleted so the next front capture starts fresh.
                        iv_autonym_positive.setImageBitmap(getBitmapFromUri(positiveUri))
                        var bos: ByteArrayOutputStream = ByteArrayOutputStream()
                        getBitmapFromUri(positiveUri)?.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                        img1 = Base64.encode(bos.toByteArray())
                        File(cacheDir, POSITIVE).delete()
                    } else {
                        iv_autonym_negative.setImageBitmap(getBitmapFromUri(negativeUri))
                        var bos: ByteArrayOutputStream = ByteArrayOutputStream()
                        getBitmapFromUri(negativeUri)?.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                        img2 = Base64.encode(bos.toByteArray())
                        File(cacheDir, NEGATIVE).delete()
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Asks the system cropper to write a JPEG of outputX by outputY to the current side's cache
     * URI instead of returning the data in the intent, so the crop-result branch reads the file.
     */
    fun cropImageUri(uri: Uri, outputX: Int, outputY: Int) {
        val intent = Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 8);/**X方向上的比例*/
        intent.putExtra("aspectY", 5);/**Y方向上的比例*/
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        if (isPositive) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, positiveUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, negativeUri);
        }
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // The cropper reads and writes the photo through the app's own file provider.
        for (info in packageManager.queryIntentActivities(intent, 0)) {
            grantUriPermission(info.activityInfo.packageName, if (isPositive) positiveUri else negativeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        startActivityForResult(intent, CODE_RESULT_REQUEST);
    }

    /**
     * Decodes the image at uri and closes the stream through use; returns null when the file is
     * missing, and BitmapFactory also yields null for data it cannot decode.
     */
    private fun getBitmapFromUri(uri: Uri): Bitmap? {
        try {
            return contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) };
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null;
        }
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount (MEDIA_MOUNTED_READ_ONLY) counts as absent.
     */
    fun hasSdcard(): Boolean {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * Lets any app return image content; the chosen URI arrives as the result intent's data and is
     * then cropped.
     */
    fun choseIdImageFromGallery() {
        var intentFromGallery = Intent();
        intentFromGallery.setType("image/*"); // 设置文件类型
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
    }


    /**
     * With storage mounted, the camera writes the full photo to the current side's cache URI;
     * otherwise no output location is set.
     */
    fun choseIdImageFromCameraCapture() {
        var intentFromCapture = Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (hasSdcard()) {
            if (isPositive) {
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, positiveUri);
            } else {
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, negativeUri);
            }

        }
        startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
    }

    /**
     * The parameters shadow the img1 and img2 fields, so the values passed by the caller are what
     * get uploaded.
     */
    fun identify(cardNo: String, name: String, img1: String, img2: String) {
        DialogUtils.showProgressDialog(this)
        ShopApiImpl.identify(cardNo, name, img1, img2, object : SimpleTXResponce<Boolean>() {
            override fun onSuccess(model: Boolean) {
                super.onSuccess(model)
                toast("上传成功")
                // Posted before finishing so that listeners reload the home data with the new
                // verification status.
                EventBus.getDefault().post(CommonEvent(EventTypeConstant.RELOAD_HOMEDATA));
                DialogUtils.dismissProgress()
                this@AutonymActivity.finish()
            }

            // On failure the screen stays open with its inputs, and the server message is shown
            // only when it is non-empty.
            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                super.onError(errorException, errorMsg)
                DialogUtils.dismissProgress()
                if (!TextUtils.isEmpty(errorMsg)) toast(errorMsg!!)
            }

            override fun onFinish(task: NetworkTask): Boolean {
                return checkContext()
            }
        })
    }
}
