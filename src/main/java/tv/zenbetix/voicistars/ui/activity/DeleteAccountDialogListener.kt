/*
 * Sends the user deletion request from the confirm dialog's click, with a DeleteAccountCallback
 * that keeps this listener so it can find the activity later.
 */
package tv.zenbetix.voicistars.ui.activity

import android.content.DialogInterface
import tv.zenbetix.voicistars.data.network.RestService

class DeleteAccountDialogListener(val clickListener: DeleteAccountClickListener) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
        RestService.with(clickListener.holder.activity)
                .deleteUser(DeleteAccountCallback(this))
    }
}
