/*
 * App-wide constants: header names, Facebook permissions, deeplink and push names, screen
 * positions, request codes, image decryption parameters and in-app product ids.
 */
package tv.zenbetix.voicistars.data

object Consts {
    val HEADER_AUTHORIZATION = "Authorization"
    val HEADER_AUTHORIZATION_FACEBOOK = "Facebook"
    val FACEBOOK_PERMISSIONS = arrayOf("public_profile", "email", "user_friends")

    val PREFS_KEY_HAS_SHOWN_ONBOARDING = "has_shown_onboarding"
    val ONBOARDING_POSITION_PUSH = 1
    val ONBOARDING_POSITION_CONNECT = 2

    val DEEPLINK_SCHEME = "voicistars"
    val DEEPLINK_EXTRA_KEY = "deeplink"
    val DEEPLINK_GAME = "game"
    val DEEPLINK_HISTORY = "history"
    val DEEPLINK_RANKING = "ranking"
    val DEEPLINK_PROFILE = "profile"

    val HOME_POSITION_GAME = 0
    val HOME_POSITION_HISTORY = 1
    val HOME_POSITION_RANKING = 2
    val HOME_POSITION_PROFILE = 3

    val PUSH_TAG_TILE = "tile"
    val PUSH_TAG_STAR = "star"
    val PUSH_TAG_RANKING = "ranking"
    val PUSH_TAG_INFO = "info"
    /**
     * PUSH_TAGS holds the four tag names above, in that order.
     */
    val PUSH_TAGS = listOf(PUSH_TAG_TILE, PUSH_TAG_STAR, PUSH_TAG_RANKING, PUSH_TAG_INFO)

    // The Play licence key is not part of this tree: billing runs on the stand-in (stubs/)
    val BASE64_API_KEY = ""
    val KEY_HASH = ""

    /**
     * Request codes for activity and purchase results; each differs from the others, so a result
     * handler can tell them apart.
     */
    val KEY_EDIT_PROFILE_RESULT_EDITED_CODE = 2
    val KEY_IMAGE_PICK_FILE = 1001
    val KEY_IMAGE_TAKE_SHOT = 1002
    val IAB_PURCHASE_REQUEST_CODE = 10001

    /**
     * The game image is cut into a 5 by 5 grid, which makes 25 tiles.
     */
    val GRID_SIDE_SIZE = 5
    /**
     * Key and IV used to decrypt game images; each is 16 characters, so 16 UTF-8 bytes, giving an
     * AES-128 key and a full-size IV.
     */
    val IMAGE_KEY = "V01c1St4rsImgK3y"
    val IMAGE_IV = "V01c1St4rsImgIV0"

    val skuProduct1 = "voicistars.proposal_1"
    val skuProductStars_3 = "voicistars.stars_3"
    val skuProductStars_7 = "voicistars.stars_7"
    val skuProductStars_15 = "voicistars.stars_15"
    val skuProductStars_38 = "voicistars.stars_38"
    val skuProductStars_80 = "voicistars.stars_80"

    /**
     * Builds a new list of all six product ids on each call.
     */
    fun getConsumableSkuList() = listOf(skuProduct1, skuProductStars_3, skuProductStars_7, skuProductStars_15, skuProductStars_38, skuProductStars_80)
}
