package tv.zenbetix.voicistars.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.util.Base64
import android.view.View
import com.bumptech.glide.Glide
import com.facebook.login.LoginManager
import com.telsanex.android.tools.analytics2.TrackingManager
import com.telsanex.voicistars.R
import com.yalantis.ucrop.UCrop
import d.a.a.a.a_2
import java.io.File
import kotlinx.android.synthetic.main.activity_edit_profile.*
import tv.zenbetix.voicistars.data.Consts
import tv.zenbetix.voicistars.data.account.StarsAccountHelper
import tv.zenbetix.voicistars.ui.PermissionUtils
import tv.zenbetix.voicistars.ui.StarsTrackingContext
import tv.zenbetix.voicistars.ui.base.StarsBaseActivity

class EditProfileActivity : StarsBaseActivity() {

    val TAG = "TAG-" + EditProfileActivity::class.java.simpleName

    override val layoutId: Int
        get() = R.layout.activity_edit_profile

    var choosenTask: String? = null
    var imageB64: String? = null

    var imageCaptureUri: Uri? = null

    override fun afterSetContentView() {
        super.afterSetContentView()

        if (StarsAccountHelper.isFbUser) {
            button_facebook.visibility = View.GONE
        }

        EditProfileHolder(this)

        TrackingManager.trackPage(StarsTrackingContext(applicationContext, "Profile Edit", "profile/edit", "/profile/edit"))
    }

    override fun setupFb() {
        super.setupFb()
        if (!StarsAccountHelper.isFbUser) {
            val fbFbCallback = SetupFbCallback(this)
            LoginManager.getInstance().registerCallback(callbackManager, fbFbCallback
            )
        }
    }

    fun pickImage(view: View?) {
        TrackingManager.trackEvent(StarsTrackingContext(applicationContext, "Profile Edit", "profile/edit", "/profile/edit"), "profile/edit", "picture", "", "")

        val items = resources.getStringArray(R.array.photos_test)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.photo_choose_profile))
        builder.setItems(items, PickImageListener(this, items))
        builder.show()
    }

    fun galleryIntent() {
        val intent = Intent()
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFile)
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(intent, Consts.KEY_IMAGE_PICK_FILE)
    }

    fun cameraIntent() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFile)
        intent.putExtra("return-data", true)
        startActivityForResult(intent, Consts.KEY_IMAGE_TAKE_SHOT)
    }

    val tempFile: Uri
        get() {
            if (imageCaptureUri == null) {
                imageCaptureUri = Uri.fromFile(File(Environment.getExternalStorageDirectory(),
                        "image_" + System.currentTimeMillis() + ".jpg"))
            }
            return imageCaptureUri!!
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == Consts.KEY_IMAGE_TAKE_SHOT) {
                doCrop()
            } else if (requestCode == Consts.KEY_IMAGE_PICK_FILE) {
                imageCaptureUri = data?.data

                doCrop()
            } else if (requestCode == UCrop.REQUEST_CROP) {

                val resultUri = UCrop.getOutput(data!!)

                iv_register_avatar.setImageDrawable(null)

                resultUri?.let {

                    convertToB64(it)
                }

                Glide.with(this)
                        .a(resultUri)
                        .a(a_2(this))
                        .a(R.drawable.ic_add_avatar_empty)
                        .b(R.drawable.ic_add_avatar_empty)
                        .into(iv_register_avatar)
            }


        } else if (resultCode == UCrop.RESULT_ERROR) {
            val cropError = UCrop.getError(data!!)
            val errorMessage = "Error while cropping : " + (cropError?.message ?: null)
        }

    }

    fun convertToB64(uri: Uri) {

        val stream = contentResolver.openInputStream(uri)

        val byte = stream.readBytes()

        imageB64 = String(Base64.encode(byte, Base64.NO_WRAP))

    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PermissionUtils.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE -> if (grantResults.size > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (choosenTask == getString(R.string.photo_choose_camera))
                    cameraIntent()
                else if (choosenTask == getString(R.string.photo_choose_file))
                    galleryIntent()
            }
            else -> {
            }
        }
    }

    fun doCrop() {

        val destinationUri = Uri.fromFile(File(cacheDir, "avatar_crop-" + System.currentTimeMillis() + ".jpg"))
        val uCrop = UCrop.of(tempFile, destinationUri)

        uCrop.a().b().a(this)
    }
}
