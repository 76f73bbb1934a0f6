/*
 * Implements the system account authenticator for this app, where only account creation does any
 * work. addAccount looks up existing accounts of the requested type and returns an error bundle
 * when any are found. confirmCredentials returns an empty bundle, and the token, feature and
 * property operations throw UnsupportedOperationException.
 */
package tv.zenbetix.voicistars.data.account

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle

class StarsAccountAuthenticator(val context: Context) : AbstractAccountAuthenticator(context) {
    /**
     * Fetched once at construction and read only by addAccount.
     */
    private var accountManager: AccountManager = AccountManager.get(context)

    override fun getAuthTokenLabel(authTokenType: String?): String? {
        throw UnsupportedOperationException()
    }

    override fun confirmCredentials(response: AccountAuthenticatorResponse?, account: Account?, options: Bundle?): Bundle? {
        return Bundle(2)
    }

    override fun updateCredentials(response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?, options: Bundle?): Bundle? {
        throw UnsupportedOperationException()
    }

    override fun getAuthToken(response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?, options: Bundle?): Bundle? {
        throw UnsupportedOperationException()
    }

    override fun hasFeatures(response: AccountAuthenticatorResponse?, account: Account?, features: Array<out String>?): Bundle? {
        throw UnsupportedOperationException()
    }

    override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle? {
        throw UnsupportedOperationException()
    }

    override fun addAccount(response: AccountAuthenticatorResponse?, accountType: String?, authTokenType: String?, requiredFeatures: Array<out String>?, options: Bundle?): Bundle? {
        val result: Bundle = Bundle(2)
        // When any account of this type is already registered, an error code and message go back
        // in place of account data, so a second account is refused through this path; otherwise
        // the bundle stays empty.
        val accounts: Array<out Account> = accountManager.getAccountsByType(accountType)
        if ( accounts.size > 0) {
            result.putInt(AccountManager.KEY_ERROR_CODE, 1)
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "Un seul compte Voici Stars est autorisé")
        }
        return result
    }
}
