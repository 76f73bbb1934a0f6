/*
 * Stores a fetched User as RestService's shared current user, syncs it to the stored account and
 * the push alias, then notifies an optional callback.
 */
package tv.zenbetix.voicistars.data.network

import rx.functions.Action1

import tv.zenbetix.voicistars.data.account.StarsAccountHelper
import tv.zenbetix.voicistars.data.model.User
import tv.zenbetix.voicistars.gcm.PushManager

internal class RestServiceGetUserClosure(private val cb: RestService.SimpleCallback<User>?): Action1<User> {
    override fun call(u: User) {
        // trace message is built but not logged
        RestService.TAG
        "response : $u"

        // This is written before the callback runs, so by the time the callback fires,
        // RestService.user already holds this user.
        RestService.user = u
        RestService.user?.let { usr ->
            StarsAccountHelper.updateAccountDetails(usr)
            PushManager.setPushAlias(usr.email)
        }

        // The callback may be null, in which case only the side effects above apply.
        cb?.onResponse(u)
    }
}
