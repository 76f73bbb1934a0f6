/*
 * Wraps an emitted list of friends (User) into a UserList with a hasMore flag and passes it to a
 * SimpleCallback.
 */
package tv.zenbetix.voicistars.data.network

import rx.functions.Action1

import tv.zenbetix.voicistars.data.model.User
import tv.zenbetix.voicistars.data.model.UserList

internal class RestServiceGetUserFriendsClosure(private val cb: RestService.SimpleCallback<UserList>) : Action1<List<User>> {
    override fun call(user: List<User>?) {
        // trace message is built but not logged
        RestService.TAG
        "response : $user"

        var friends = user
        var hasMore = false

        // Uses LIMIT_HISTORY as the page size. With limits of 20 and 1, a list of 21 friends
        // becomes 20 with hasMore true. A list of 20 friends, or null, passes through unchanged
        // with hasMore false.
        if (user != null && user.size == RestAPI.LIMIT_HISTORY + RestAPI.LIMIT_REQUESTED_BONUS) {
            hasMore = true
            friends = user.dropLast(RestAPI.LIMIT_REQUESTED_BONUS)
        }

        cb.onResponse(UserList(friends, hasMore))
    }
}
