/*
 * Lets the shop owner change the shop icon, name and WeChat id, and opens the announcement and
 * identity screens. For the icon, a bottom dialog starts either the camera or the gallery, and
 * both results go to the system crop activity. The crop writes a 600x600 JPEG into the shared temp
 * file under external storage. When the crop result returns, that file is decoded, shown,
 * compressed, Base64-encoded and uploaded through ShopApiImpl. Name and WeChat edits run in child
 * activities, and on return their labels are re-read from LocalUserManager.
 */
package com.misato.hailagou.ui.shop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView

import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.task.NetworkTask
import com.drabera.hnacommon.utils.Base64
import com.misato.hailagou.R
import com.misato.hailagou.api.impl.ShopApiImpl
import com.misato.hailagou.event.CommonEvent
import com.misato.hailagou.event.EventTypeConstant
import com.misato.hailagou.extension.singleClick
import com.misato.hailagou.manager.LocalUserManager
import com.misato.hailagou.ui.base.BaseActivity
import com.misato.hailagou.utils.ViewUtils
import com.misato.hailagou.view.BottomDialog

import de.greenrobot.event.EventBus
import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException

import kotlin.properties.Delegates

import org.jetbrains.anko.toast

class ShopManageActivity : BaseActivity() {

    /**
     * Each request code differs from the others, so onActivityResult can tell which started
     * activity is returning from the request code alone.
     */
    companion object {
        val CODE_GALLERY_REQUEST = 0xa0
        val CODE_CAMERA_REQUEST = 0xa1
        val CODE_RESULT_REQUEST = 0xa2
        val SHOP_NAME = 0x101
        val SHOP_WECHAT = 0x102
    }

    /**
     * The name is fixed, so camera output, crop output and the decoded upload all resolve to this
     * one file, also in an instance recreated while the camera or the cropper was open.
     */
    val IMAGE_FILE_NAME = "temp_head_image.jpg"
    /**
     * These are the crop output width and height in pixels, passed to cropImageUri as outputX and
     * outputY.
     */
    val output_X = 600
    val output_Y = 600
    /**
     * Delegates.notNull throws if this is read before initView assigns it; cropImageUri reads it
     * as the crop destination.
     */
    var imageUri: Uri by Delegates.notNull()
    //剪切后图像文件

    override fun getLayoutResource() = R.layout.activity_shop_manage

    override fun initView(savedInstanceState: Bundle?) {

        imageUri = Uri.fromFile(File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME))
        if (!TextUtils.isEmpty(LocalUserManager.getIconUrl())) {
            ViewUtils.loadUrlForImage(findViewById(R.id.civ_shop_icon) as CircleImageView, LocalUserManager.getIconUrl(), R.mipmap.img_head)
        }
        (findViewById(R.id.tv_shop_name) as TextView).text = LocalUserManager.getShopName()
        (findViewById(R.id.tv_shop_weChat) as TextView).text = LocalUserManager.getWeChat()

        // A status of 0 shows the prompt label, and any other value clears the label.
        when (LocalUserManager.getIdentifyStatus()) {
            0 -> (findViewById(R.id.tv_shop_autonym_status) as TextView).text = "去认证"
            else -> (findViewById(R.id.tv_shop_autonym_status) as TextView).text = ""
        }
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        (findViewById(R.id.ll_shop_icon) as LinearLayout).singleClick {
            BottomDialog(this).show(arrayListOf("拍照", "从相册中选择"), object : BottomDialog.OnItemClickListener {
                override fun onItemClick(itemPosition: Int) {
                    // Position 0 is the first entry in the list passed to show (camera), and
                    // position 1 is the second (gallery).
                    when (itemPosition) {
                        0 ->
                            //拍照
                            choseHeadImageFromCameraCapture()
                        1 ->
                            //相册
                            choseHeadImageFromGallery()
                    }
                }
            })
        }
        (findViewById(R.id.ll_shop_name) as LinearLayout).singleClick {
            // On return, the label is refreshed from LocalUserManager, not from the returned
            // intent.
            startActivityForResult(Intent(this, ShopNameActivity::class.java), SHOP_NAME)
        }

        (findViewById(R.id.ll_shop_weChat) as LinearLayout).singleClick {
            startActivityForResult(Intent(this, EditweChatNameActivity::class.java), SHOP_WECHAT)
        }

        (findViewById(R.id.ll_shop_announcement) as LinearLayout).singleClick {
            // This is started without a request code, so nothing on this screen is refreshed when
            // it closes.
            ActivityCompat.startActivity(this, Intent(this, ShopAnnouncementActivity::class.java), null)
        }
        (findViewById(R.id.ll_shop_autonym) as LinearLayout).singleClick {
            ActivityCompat.startActivity(this, Intent(this, AutonymActivity::class.java), null)
        }
    }

    /**
     * 从相册获取
     */
    private fun choseHeadImageFromGallery() {
        // The old temp file is removed before picking, so an image from an earlier run is not left
        // in the path the crop later writes to.
        val file = File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)
        if (file.exists()) {
            file.delete()
        }
        val intentFromGallery = Intent(Intent.ACTION_PICK, null)
        // 如果朋友们要限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型"
        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST)
    }

    /**
     * 从相机获取
     */
    private fun choseHeadImageFromCameraCapture() {
        val file = File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)
        if (file.exists()) {
            file.delete()
        }
        val intentFromCapture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // If storage is not mounted, no EXTRA_OUTPUT is set, and onActivityResult then shows a
        // toast instead of cropping.
        if (hasSdcard()) {
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(File(Environment.getExternalStorageDirectory(),
                            IMAGE_FILE_NAME)))
        }

        startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST)
    }

    /**
     * 处理返回结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // A cancelled result returns early without calling super. Any result code other than OK or
        // CANCELED skips the when and reaches super.
        when (resultCode) {
            Activity.RESULT_OK -> if (requestCode == CODE_GALLERY_REQUEST) {
                // The gallery returns the chosen image as a content URI in the intent data, and
                // that URI is handed straight to the crop.
                cropImageUri(intent!!.data, output_X, output_Y)
            } else if (requestCode == CODE_CAMERA_REQUEST) {
                if (hasSdcard()) {
                    val tempFile = File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)
                    cropImageUri(Uri.fromFile(tempFile), output_X, output_Y)
                } else {
                    toast("没有SDCard!")
                }
            } else if (requestCode == CODE_RESULT_REQUEST) {
                // This reads the file the crop wrote through imageUri, which resolves to the same
                // path.
                val imgUri = Uri.fromFile(File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME))
                val photo = getBitmapFromUri(imgUri)
                (findViewById(R.id.civ_shop_icon) as CircleImageView).setImageBitmap(photo)
                //设置的是顶部图片
                val bos = ByteArrayOutputStream()
                // Quality 100 is the highest JPEG quality. If decoding returned null, nothing is
                // written and the byte array stays empty.
                photo?.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                headUpload(Base64.encode(bos.toByteArray()))
            } else if (requestCode == SHOP_NAME) {
                (findViewById(R.id.tv_shop_name) as TextView).text = LocalUserManager.getShopName()
            } else if (requestCode == SHOP_WECHAT) {
                (findViewById(R.id.tv_shop_weChat) as TextView).text = LocalUserManager.getWeChat()
            }
            Activity.RESULT_CANCELED -> return
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * 裁剪图片
     */
    fun cropImageUri(uri: Uri, outputX: Int, outputY: Int) {
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        if (Build.MANUFACTURER.contains("HUAWEI")) {
            intent.putExtra("aspectX", 9998)
            intent.putExtra("aspectY", 9999)
        } else {
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
        }
        intent.putExtra("outputX", outputX)
        intent.putExtra("outputY", outputY)
        intent.putExtra("scale", true)
        // With return-data false, the crop writes to EXTRA_OUTPUT instead of putting the bitmap in
        // the result intent. That is why the CODE_RESULT_REQUEST branch decodes the file.
        intent.putExtra("return-data", false)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true)
        startActivityForResult(intent, CODE_RESULT_REQUEST)
    }

    private fun getBitmapFromUri(uri: Uri): Bitmap? {
        try {
            // The use block closes the stream after decoding. BitmapFactory.decodeStream returns
            // null when the data cannot be decoded.
            return contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * 判断sdcard是否被挂载
     */
    fun hasSdcard(): Boolean {
        // Only MEDIA_MOUNTED counts as available, so storage mounted read-only returns false.
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    fun headUpload(base64ImgStr: String) {
        ShopApiImpl.headUpload(base64ImgStr, object : SimpleTXResponce<Boolean>() {
            override fun onSuccess(model: Boolean) {
                super.onSuccess(model)

                toast("头像上传成功")
                // A successful upload posts a reload event on the default EventBus, so any
                // subscribers can refresh their data.
                EventBus.getDefault().post(CommonEvent(EventTypeConstant.RELOAD_HOMEDATA))
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                super.onError(errorException, errorMsg)

            }

            // Each request, whether it succeeds or fails, ends by calling checkContext.
            override fun onFinish(task: NetworkTask) = checkContext()
        })
    }
}
