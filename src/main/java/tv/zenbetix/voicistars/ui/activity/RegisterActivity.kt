/*
 * Runs the sign-up screen, which validates the form, lets the user pick or shoot an avatar, crops
 * it and sends the new account to the server. A click on the connect button goes to the inner form
 * holder, which validates the fields and, on success, builds a User and posts it through
 * RestService. The avatar takes the path pickImage → cameraIntent or galleryIntent →
 * onActivityResult → doCrop → onActivityResult again with the crop result. That last step stores
 * the Base64 image in imageB64, which the holder reads when it builds the User. A layout listener
 * hides the close button while the soft keyboard is open.
 */
package tv.zenbetix.voicistars.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.design.widget.Snackbar
import android.support.design.widget.TextInputLayout
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.mobsandgeeks.saripaar.ValidationError
import com.mobsandgeeks.saripaar.Validator
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword
import com.mobsandgeeks.saripaar.annotation.Email
import com.mobsandgeeks.saripaar.annotation.NotEmpty
import com.mobsandgeeks.saripaar.annotation.Password
import com.telsanex.voicistars.R
import com.yalantis.ucrop.UCrop

import jp.wasabeef.glide.transformations.CropCircleTransformation

import java.io.File

import tv.zenbetix.tools.ui.utils.ImageUtils
import com.telsanex.voicistars.R as StarsR
import tv.zenbetix.voicistars.data.Consts
import tv.zenbetix.voicistars.data.model.User
import tv.zenbetix.voicistars.data.network.RestService
import tv.zenbetix.voicistars.ui.PermissionUtils
import tv.zenbetix.voicistars.ui.base.StarsBaseActivity

class RegisterActivity : StarsBaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    internal val TAG = "TAG-" + RegisterActivity::class.java.simpleName

    /**
     * Kept as a field so that onDestroy can remove the same instance it registered.
     */
    private var listener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Label of the dialog item the user last chose. onRequestPermissionsResult reads it to decide
     * whether to open the camera or the gallery once the permission is granted.
     */
    internal var choosenTask: String? = null

    /**
     * Owns the form's fields and validation. Saripaar reads the annotations on the properties
     * below, so each checked field needs both its annotation and a reference to the EditText in
     * the layout.
     */
    inner class RegistrationHolder : Validator.ValidationListener {
        lateinit var formValidator: Validator
        @NotEmpty(messageResId = R.string.form_error_invalid_nickname)
        lateinit var userNickname: EditText
        @Email(messageResId = R.string.form_error_invalid_email)
        lateinit var userEmail: EditText
        @Password(messageResId = R.string.form_error_invalid_password, min = 4)
        lateinit var userPassword: EditText
        @ConfirmPassword(messageResId = R.string.form_error_password_not_equals)
        lateinit var userPasswordConfirm: EditText

        /**
         * Calls findViewById, so the holder can only be built after the content view is set, which
         * is why afterSetContentView creates it.
         */
        init {
            this.formValidator = Validator(this)
            formValidator.setValidationListener(this)

            this.userNickname = this@RegisterActivity.findViewById(StarsR.id.register_user_nickname) as EditText
            this.userEmail = this@RegisterActivity.findViewById(StarsR.id.register_user_email) as EditText
            this.userPassword = this@RegisterActivity.findViewById(StarsR.id.register_user_password) as EditText
            this.userPasswordConfirm = this@RegisterActivity.findViewById(StarsR.id.register_user_password_confirm) as EditText

            // The click listener holds the only reference to this holder, and that keeps the
            // holder alive for the life of the screen.
            this@RegisterActivity.findViewById<View>(StarsR.id.button_connect).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Errors are cleared first because validation failure only sets messages on
                    // the fields that fail, and a field fixed since the last try would keep its
                    // old message.
                    resetErrors()
                    formValidator.validate()
                }
            })

        }

        /**
         * Turns error display off on each of the four input layouts, not just the message, so that
         * no space is left reserved for an error.
         */
        fun resetErrors() {
            (this@RegisterActivity.findViewById(StarsR.id.register_user_nickname_input_layout) as TextInputLayout).error = null
            (this@RegisterActivity.findViewById(StarsR.id.register_user_nickname_input_layout) as TextInputLayout).isErrorEnabled = false
            (this@RegisterActivity.findViewById(StarsR.id.register_user_email_input_layout) as TextInputLayout).error = null
            (this@RegisterActivity.findViewById(StarsR.id.register_user_email_input_layout) as TextInputLayout).isErrorEnabled = false
            (this@RegisterActivity.findViewById(StarsR.id.register_user_password_input_layout) as TextInputLayout).error = null
            (this@RegisterActivity.findViewById(StarsR.id.register_user_password_input_layout) as TextInputLayout).isErrorEnabled = false
            (this@RegisterActivity.findViewById(StarsR.id.register_user_password_confirm_input_layout) as TextInputLayout).error = null
            (this@RegisterActivity.findViewById(StarsR.id.register_user_password_confirm_input_layout) as TextInputLayout).isErrorEnabled = false
        }

        /**
         * Maps each failing view to its wrapping TextInputLayout by identity comparison. An error
         * whose view matches none of the four fields is skipped without being shown.
         */
        override fun onValidationFailed(list: List<ValidationError>?) {
            for (error in list!!) {
                val view = error.view
                val message = error.getCollatedErrorMessage(view.context)

                if (view == this.userEmail) {
                    (this@RegisterActivity.findViewById(StarsR.id.register_user_email_input_layout) as TextInputLayout).error = message
                } else if (view == this.userNickname) {
                    (this@RegisterActivity.findViewById(StarsR.id.register_user_nickname_input_layout) as TextInputLayout).error = message
                } else if (view == this.userPassword) {
                    (this@RegisterActivity.findViewById(StarsR.id.register_user_password_input_layout) as TextInputLayout).error = message
                } else if (view == this.userPasswordConfirm) {
                    (this@RegisterActivity.findViewById(StarsR.id.register_user_password_confirm_input_layout) as TextInputLayout).error = message
                }
            }
        }

        /**
         * Hiding the button while the progress indicator shows stops a second submission until the
         * request finishes.
         */
        override fun onValidationSucceeded() {
            this@RegisterActivity.findViewById<View>(StarsR.id.button_connect).visibility = View.INVISIBLE
            this@RegisterActivity.findViewById<View>(StarsR.id.register_progress).visibility = View.VISIBLE

            // The arguments follow the User constructor's order. First name and last name are read
            // here straight from the layout without validation, and the avatar is null if no crop
            // has finished yet.
            val user = User(
                    (this@RegisterActivity.findViewById(StarsR.id.register_user_email) as EditText).text.toString(),
                    (this@RegisterActivity.findViewById(StarsR.id.register_user_password) as EditText).text.toString(),
                    (this@RegisterActivity.findViewById(StarsR.id.register_user_firstname) as EditText).text.toString(),
                    (this@RegisterActivity.findViewById(StarsR.id.register_user_lastname) as EditText).text.toString(),
                    (this@RegisterActivity.findViewById(StarsR.id.register_user_nickname) as EditText).text.toString(),
                    this@RegisterActivity.imageB64,
                    0,
                    null,
                    "android",
                    true,
                    0,
                    0,
                    0,
                    0
            )

            RestService.with(this@RegisterActivity).registerUser(user, object : RestService.SimpleCallbackImpl<User>() {
                override fun onResponse(entity: User?) {
                    super.onResponse(entity)
                    if (entity != null) {
                        // CLEAR_TASK combined with NEW_TASK makes MainActivity the only activity
                        // in a new task, so Back from there cannot return to this form.
                        val homeIntent = Intent(applicationContext, MainActivity::class.java)
                        homeIntent.flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        this@RegisterActivity.startActivity(homeIntent)
                        this@RegisterActivity.finish()
                    }
                }

                // Brings the button back so the user can retry. A message equal to the
                // existing-email string goes under the email field, and any other message is shown
                // in a Snackbar.
                override fun onError(message: String) {
                    super.onError(message)
                    this@RegisterActivity.findViewById<View>(StarsR.id.register_progress).visibility = View.INVISIBLE
                    this@RegisterActivity.findViewById<View>(StarsR.id.button_connect).visibility = View.VISIBLE
                    if (message == this@RegisterActivity.getString(R.string.form_error_existing_email)) {
                        (this@RegisterActivity.findViewById(StarsR.id.register_user_email_input_layout) as TextInputLayout).error = message
                    } else {
                        Snackbar.make(
                                this@RegisterActivity.findViewById(StarsR.id.register_container),
                                message,
                                Snackbar.LENGTH_LONG
                        ).show()
                    }
                }


            })

        }

    }

    override fun afterSetContentView() {
        super.afterSetContentView()

        // Compares the root view's height with the container's. For example, a root of 1920 and a
        // container of 1200 give 720, which is over 300, so onShowKeyboard runs; equal heights
        // give 0 and onHideKeyboard runs.
        listener = object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                val heightDiff = findViewById<View>(StarsR.id.register_container).rootView.height - findViewById<View>(
                        StarsR.id.register_container).height;

                if(heightDiff > 300){
                    onShowKeyboard()
                }else{
                    onHideKeyboard()
                }
            }
        }
        findViewById<View>(StarsR.id.register_container).getViewTreeObserver().addOnGlobalLayoutListener(listener)

        RegistrationHolder()

        // mutate() gives this drawable its own state, so the tint applied below does not change
        // other places that load the same resource.
        val logoDrawable = ContextCompat.getDrawable(this, R.drawable.logo).mutate()
        ImageUtils.updateColor(logoDrawable, ContextCompat.getColor(this, R.color.colorPrimary))
        (findViewById(StarsR.id.logo) as ImageView).setImageDrawable(logoDrawable)

        val actionCloseDrawable = ContextCompat.getDrawable(this, R.drawable.ic_close).mutate()
        ImageUtils.updateColor(actionCloseDrawable, ContextCompat.getColor(this, R.color.light_grey_1))
        (findViewById(StarsR.id.action_close) as ImageView).setImageDrawable(actionCloseDrawable)

        (findViewById(StarsR.id.action_close) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@RegisterActivity.finish()
            }
        })
    }

    fun onHideKeyboard() {
        findViewById<View>(StarsR.id.action_close).visibility = View.VISIBLE;
    }

    fun onShowKeyboard() {
        findViewById<View>(StarsR.id.action_close).setVisibility(View.INVISIBLE);
    }

    override fun onDestroy() {
        super.onDestroy()
        // Looks the container up again because the listener is registered on its ViewTreeObserver.
        val layout = findViewById<View>(StarsR.id.register_container)
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Shows a dialog of photo sources. The permission is checked on each choice, and the matching
     * intent starts only if the check returns true. Otherwise the choice waits in choosenTask for
     * onRequestPermissionsResult.
     */
    fun pickImage(view: View) {

        val items = resources.getStringArray(R.array.photo_choices)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.photo_choose_profile))
        builder.setItems(items, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, item: Int) {
                val result = PermissionUtils.checkPermission(this@RegisterActivity)

                // getOrNull returns null for an out-of-range index, and a null choice falls
                // through to the branch that dismisses the dialog.
                choosenTask = items.getOrNull(item)

                if (choosenTask == getString(R.string.photo_choose_camera)) {
                    if (result) cameraIntent()
                } else if (choosenTask == getString(R.string.photo_choose_file)) {
                    if (result) galleryIntent()
                } else {
                    dialog.dismiss()
                }
            }
        })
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
        // Clearing the URI makes tempFile create a fresh file name, so each capture writes to a
        // new file.
        imageCaptureUri = null
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFile)
        intent.putExtra("return-data", true)
        startActivityForResult(intent, Consts.KEY_IMAGE_TAKE_SHOT)
    }

    var imageCaptureUri: Uri? = null
    /**
     * Creates the capture URI on first read and returns the same one until imageCaptureUri is
     * reset. The name uses the current millisecond time, so a read at 1234 gives image_1234.jpg in
     * external storage.
     */
    val tempFile: Uri
        get() {
            if (imageCaptureUri == null) {
                imageCaptureUri = Uri.fromFile(
                        File(
                                Environment.getExternalStorageDirectory(),
                                "image_" + System.currentTimeMillis() + ".jpg"
                        )
                )
            }
            return imageCaptureUri!!
        }

    private var imageB64: String? = null

    /**
     * The camera result needs no data because the photo was written to tempFile. The gallery
     * result replaces imageCaptureUri with the picked content URI, so doCrop, which reads
     * tempFile, crops the picked image.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == AppCompatActivity.RESULT_OK) {
            if (requestCode == Consts.KEY_IMAGE_TAKE_SHOT) {
                doCrop()
            } else if (requestCode == Consts.KEY_IMAGE_PICK_FILE) {
                imageCaptureUri = data?.data
                doCrop()
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // Clearing the avatar first means a failed Glide load ends on the error drawable,
                // not on the previous picture.
                val resultUri = UCrop.getOutput(data!!)

                (findViewById(StarsR.id.iv_register_avatar) as ImageView).setImageDrawable(null)

                if(resultUri != null){
                    convertToB64(resultUri)
                }

                Glide.with(this)
                        .load(resultUri)
                        .bitmapTransform(CropCircleTransformation(this))
                        .placeholder(R.drawable.ic_add_avatar_empty)
                        .error(R.drawable.ic_add_avatar_empty)
                        .into(findViewById(StarsR.id.iv_register_avatar) as ImageView)
            }

        } else if (resultCode == UCrop.RESULT_ERROR) {
            val cropError = UCrop.getError(data!!)
            Snackbar.make(findViewById<View>(StarsR.id.register_container), "Error while cropping : " + cropError?.message, Snackbar.LENGTH_LONG).show()
        }

    }

    /**
     * Reads the whole file into memory and encodes it without line breaks, so each 3 bytes become
     * 4 characters. A 300-byte crop, for example, gives a 400-character string.
     */
    fun convertToB64(uri: Uri) {
        val inputStream = this.contentResolver.openInputStream(uri)
        val byteData = inputStream.use { it.readBytes() }

        imageB64 = String(Base64.encode(byteData, Base64.NO_WRAP), Charsets.UTF_8)

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Only this request code is handled. The task stored by pickImage is replayed, and a
            // denied permission does nothing.
            PermissionUtils.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE -> {
                // permission was granted, check if that was for camera or
                // storage and then call matching function
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (choosenTask == getString(R.string.photo_choose_camera)) {
                        cameraIntent()
                    } else if (choosenTask == getString(R.string.photo_choose_file)) {
                        galleryIntent()
                    }
                }
            }
        }
    }

    /**
     * The crop reads from tempFile and writes a new time-stamped JPEG in the cache directory, with
     * a fixed 5:3 aspect ratio. UCrop returns its result to onActivityResult under REQUEST_CROP.
     */
    fun doCrop() {

        val uCrop = UCrop.of(this.tempFile, Uri.fromFile(File(cacheDir, "avatar_crop-" + System.currentTimeMillis() + ".jpg"))).withAspectRatio(5f, 3f)
        uCrop.start(this)
    }
}
