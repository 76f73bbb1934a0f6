/*
 * Builds a settings screen from a preference XML resource, hosted by an activity that supplies
 * only its layout id. The nested PrefsFragment inflates the preferences on creation, finds each
 * one by a key string resource and attaches a listener. Four topic switches pass their new boolean
 * to PushManager as a tag update. A master switch turns push on or off and enables or disables
 * those four. The other entries fill in the version title and start the rate, suggest and share
 * actions through helper utilities.
 */
package tv.zenbetix.voicistars.ui.activity

import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment

import com.telsanex.android.tools.share.ShareUtils
import com.telsanex.voicistars.R

import tv.zenbetix.tools.ui.utils.AppUtils
import tv.zenbetix.voicistars.data.Consts
import tv.zenbetix.voicistars.gcm.PushManager
import tv.zenbetix.voicistars.ui.base.StarsBaseActivity

class SettingsActivity : StarsBaseActivity() {

    override fun getLayoutId() = R.layout.activity_settings

    override fun afterSetContentView() {
        super.afterSetContentView()
    }

    /**
     * Uses the framework android.preference API, so it must be hosted by a plain framework
     * Activity rather than a support fragment host.
     */
    class PrefsFragment : PreferenceFragment() {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState);
            // This must run before any findPreference call, because lookups find nothing until the
            // XML is loaded. Each result is assigned to a non-null Preference, so a missing key
            // would throw here instead of failing later.
            addPreferencesFromResource(R.xml.prefs)

            // Each key must match the key attribute of an entry in the prefs XML, because the
            // lookup compares the resolved string.
            val buttonPushNewTile: Preference = findPreference(getString(R.string.key_preferences_push_new_tile))
            buttonPushNewTile.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                    // The cast assumes a two-state preference whose value is a Boolean, and any
                    // other value type throws ClassCastException. Returning true lets the
                    // preference store the new value after the tag is updated.
                    PushManager.updateTag(Consts.PUSH_TAG_TILE, newValue as Boolean)
                    return true
                }
            }

            val buttonPushDiscoveredStar: Preference = findPreference(getString(R.string.key_preferences_push_new_star))
            buttonPushDiscoveredStar.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                    PushManager.updateTag(Consts.PUSH_TAG_STAR, newValue as Boolean)
                    return true
                }
            }

            val buttonPushRanking: Preference = findPreference(getString(R.string.key_preferences_push_ranking))
            buttonPushRanking.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                    PushManager.updateTag(Consts.PUSH_TAG_RANKING, newValue as Boolean)
                    return true
                }
            }

            val buttonPushGeneral: Preference = findPreference(getString(R.string.key_preferences_push_general))
            buttonPushGeneral.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                    PushManager.updateTag(Consts.PUSH_TAG_INFO, newValue as Boolean)
                    return true
                }
            }

            // Master switch: toggles push and enables/disables the per-topic preferences
            val buttonPush: Preference = findPreference(getString(R.string.key_preferences_push))
            buttonPush.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                    // The same cast rule as the topic switches applies here.
                    val enabled: Boolean = newValue as Boolean

                    PushManager.setPushEnabled(enabled)
                    // Disabling only greys out the topic switches. Their stored values remain, and
                    // no tag updates are sent for them here, so turning push back on restores
                    // their previous choices.
                    buttonPushNewTile.setEnabled(enabled)
                    buttonPushDiscoveredStar.setEnabled(enabled)
                    buttonPushRanking.setEnabled(enabled)
                    buttonPushGeneral.setEnabled(enabled)

                    return true
                }
            }

            val versionPref: Preference = findPreference(getString(R.string.key_preferences_version))
            // The title resource is a format string. Its placeholder receives the version name
            // read through the host activity, for example turning a "Version %s"-style title into
            // one showing the installed version.
            versionPref.title = getString(R.string.title_preferences_version, AppUtils.getVersionName(getActivity()))

            val rate: Preference = findPreference(getString(R.string.key_preferences_rate))
            // Returning true marks the click as handled, so no further click processing occurs for
            // this preference.
            rate.setOnPreferenceClickListener(object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {
                    AppUtils.goRateApp(getActivity())
                    return true;
                }
            })

            val suggest: Preference = findPreference(getString(R.string.key_preferences_suggest))
            suggest.setOnPreferenceClickListener(object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {
                    // The contact address comes from a string resource and is passed along with
                    // the activity to the suggestion helper.
                    AppUtils.goSuggest(getActivity(), getString(R.string.contact_app))
                    return true;
                }
            })

            val share: Preference = findPreference(getString(R.string.key_preferences_share))
            share.setOnPreferenceClickListener(object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {
                    // The share message is a format string filled with the app name and the share
                    // URL, both read from resources, then sent as plain text through ShareUtils.
                    ShareUtils.shareText(getActivity(), getString(R.string.share_app_detail, getString(R.string.app_name), getString(R.string.voici_app_share_url)))
                    return true
                }
            })

        }

        override fun onDestroyView() {
            super.onDestroyView()
        }


    }

}
