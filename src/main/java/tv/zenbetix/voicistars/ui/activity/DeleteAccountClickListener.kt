/*
 * Asks for confirmation before deleting the account: a click opens a confirm alert whose dialog
 * listener, given this listener so it can reach the holder, sends the delete request.
 */
package tv.zenbetix.voicistars.ui.activity

import android.view.View
import tv.zenbetix.tools.ui.utils.UiUtils
import tv.zenbetix.voicistars.ui.activity.EditProfileActivity.EditProfileHolder

class DeleteAccountClickListener(val holder: EditProfileHolder) : View.OnClickListener {

    override fun onClick(v: View?) {
        UiUtils.alertConfirm(holder.activity,
                "Vous êtes sur le point de supprimer votre compte, voulez-vous certain de continuer ?",
                DeleteAccountDialogListener(this))
    }
}
