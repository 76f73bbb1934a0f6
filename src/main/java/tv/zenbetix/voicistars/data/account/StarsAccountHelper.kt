/*
 * Keeps the app's single signed-in user in the Android AccountManager: the account, profile fields
 * as user data, an auth token, and an AES-ciphered password with its key. init must run before any
 * other call, because it sets the lateinit AccountManager. The account and token are cached in
 * fields, filled lazily and cleared by logout. Facebook sign-in is marked by user data stored
 * under the account type key, which the network authenticator reads to choose its login header.
 */
package tv.zenbetix.voicistars.data.account

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import com.facebook.AccessToken
import com.facebook.login.LoginManager

import tv.zenbetix.tools.security.AesTools
import tv.zenbetix.voicistars.data.model.User
import tv.zenbetix.voicistars.gcm.PushManager

object StarsAccountHelper {
    val TAG = "TAG-${StarsAccountHelper::class.java.simpleName}"
    /**
     * Set once from the application context, so later init calls are ignored.
     */
    private var ctx: Context? = null
    private lateinit var accountManager: AccountManager
    private var account: Account? = null
    private var token: String? = null

    val TOKEN_TYPE = "com.telsanex.voicistars.type.account.token"
    val KEY = "com.telsanex.voicistars.type.account.KEY"
    val USERNAME = "com.telsanex.voicistars.type.account.username"
    val FIRSTNAME = "com.telsanex.voicistars.type.account.firstname"
    val LASTNAME = "com.telsanex.voicistars.type.account.lastname"
    val EMAIL = "com.telsanex.voicistars.type.account.email"
    val IMAGE = "com.telsanex.voicistars.type.account.image"
    val ID = "com.telsanex.voicistars.type.account.id"
    val FB_TYPE = "com.telsanex.voicistars.type.account.facebook"

    fun init(context: Context) {
        if (ctx == null) {
            ctx = context.applicationContext
            accountManager = AccountManager.get(ctx)
        }
    }

    fun getAccount(): Account? {
        if (account == null) {
            // Takes the first account of the type. A null result is not cached, so the next call
            // looks again.
            val accounts = accountManager.getAccountsByType("com.telsanex.voicistars.type.account")
            account = accounts.getOrNull(0)
        }
        return account
    }

    /**
     * The token is cached before the account exists. The account is named by the email and created
     * with no password. Profile fields, the optional ciphered password and the token are then
     * stored against it.
     */
    fun addAccountWithDetails(user: User, password: String?, facebookId: String?, token: String) {
        StarsAccountHelper.token = token
        val bundle = Bundle(2);
        if (!TextUtils.isEmpty(facebookId)) {
            bundle.putBoolean(FB_TYPE, true)
        }

        account = Account(user.email, "com.telsanex.voicistars.type.account")
        accountManager.addAccountExplicitly(account, null, bundle)

        if (!TextUtils.isEmpty(facebookId)) {
            // The marker is stored under the account type key with FB_TYPE as its value, which is
            // the pair isFbUser compares.
            accountManager.setUserData(account, "com.telsanex.voicistars.type.account", FB_TYPE)
        }

        setUserDetails(user)

        if (!TextUtils.isEmpty(password)) setPassword(password!!)
        setToken(token)

    }

    fun updateAccountDetails(user: User) {
        setUserDetails(user)
    }

    fun setUserDetails(user: User) {
        accountManager.setUserData(account, EMAIL, user.email)
        // Null optional fields are skipped, so a value stored earlier stays in place.
        user.username?.let { accountManager.setUserData(account, USERNAME, it) }
        user.firstname?.let { accountManager.setUserData(account, FIRSTNAME, it) }
        user.lastname?.let { accountManager.setUserData(account, LASTNAME, it) }
        user.image?.let { accountManager.setUserData(account, IMAGE, it) }
        accountManager.setUserData(account, ID, user.id.toString())
    }

    fun getUserDetails(): User {
        val email = accountManager.getUserData(getAccount(), EMAIL)
        val firstn = accountManager.getUserData(getAccount(), FIRSTNAME)
        val lastn = accountManager.getUserData(getAccount(), LASTNAME)
        val username = accountManager.getUserData(getAccount(), USERNAME)
        val img = accountManager.getUserData(getAccount(), IMAGE)
        val id = accountManager.getUserData(getAccount(), ID).toInt()
        // Fields not kept in the account, such as the password, are filled with fixed values.
        return User(email, "", firstn, lastn, username, img, 0, null, "android", true, id, 0, 0, 0)
    }

    fun removeAccount(account: Account) {
        // removeAccountExplicitly exists from API 22. Older versions use the asynchronous
        // removeAccount with no callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            accountManager.removeAccountExplicitly(account);
        } else {
            accountManager.removeAccount(account, null, null);
        }
    }

    fun logout() {
        // The Facebook check must run before removal, because it reads that account's user data.
        if (isFbUser()) LoginManager.getInstance().logOut()
        removeAccount(getAccount()!!)
        account = null
        token = null
        PushManager.setPushEnabled(false)
    }

    fun hasAccount() : Boolean {
        return getAccount() != null
    }

    fun getToken(): String {
        // An empty cache triggers a peek at the stored token, which fetches nothing new. When no
        // token is stored, the method returns an empty string.
        if (TextUtils.isEmpty(token)) {
            token = accountManager.peekAuthToken(getAccount(), TOKEN_TYPE)
        }
        return token ?: ""
    }

    fun setToken(token: String) {
        accountManager.setAuthToken(getAccount(), TOKEN_TYPE, token)
        StarsAccountHelper.token = token
    }

    fun getLogin(): String? {
        return getAccount()?.name
    }

    fun getPassword(): String {
        val crypted = accountManager.getPassword(getAccount())
        if (TextUtils.isEmpty(crypted)) return ""
        // DECRYPT
        val keyStr = accountManager.getUserData(getAccount(), KEY)
        return AesTools.uncipher(keyStr, crypted)
    }

    fun setPassword(pwd: String) {
        // A fresh key is made on every call and saved beside the ciphered password, and
        // getPassword reads it back to decipher.
        val key = AesTools.generateKey()
        val crypted = AesTools.cipher(key, pwd)
        accountManager.setUserData(getAccount(), KEY, key.toString())
        accountManager.setPassword(getAccount(), crypted)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // notifyAccountAuthenticated exists from API 23.
            accountManager.notifyAccountAuthenticated(getAccount())
        }
    }

    fun getFbToken(): String {
        return AccessToken.getCurrentAccessToken().token
    }

    fun isFbUser(): Boolean {
        return TextUtils.equals(FB_TYPE, accountManager.getUserData(getAccount(), "com.telsanex.voicistars.type.account"))
    }

    fun setFbUser(b: Boolean) {
        if (b) {
            accountManager.setUserData(getAccount(), "com.telsanex.voicistars.type.account", FB_TYPE)
        } else {
            accountManager.setUserData(getAccount(), "com.telsanex.voicistars.type.account", null)
        }
    }
}
