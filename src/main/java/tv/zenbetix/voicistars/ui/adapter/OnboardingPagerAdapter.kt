package tv.zenbetix.voicistars.ui.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.telsanex.android.tools.ui.view.TypeFaceButton
import com.telsanex.android.tools.ui.view.TypeFaceTextView
import com.telsanex.voicistars.R

import tv.zenbetix.tools.ui.utils.ResourcesUtils
import tv.zenbetix.voicistars.data.model.OnboardingItem

/**
 * OnboardingPagerAdapter is used to display the onboarding screens.
 *
 */
class OnboardingPagerAdapter(private val context: Context,
                             private val items: List<OnboardingItem>) : PagerAdapter() {

    /**
     * Instanciate a new onboarding view based on its position.
     *
     * @param i - The current page position.
     */
    override fun instantiateItem(collection: ViewGroup, i: Int): Any {
        val layout = LayoutInflater.from(context).inflate(R.layout.item_viewpager_onboarding, collection, false) as ViewGroup

        // Retrieve the page content from its position
        items[i].run {

            // Fill the inflated layout
            layout.run {
                // Display onboarding title
                findViewById<TypeFaceTextView>(R.id.onboarding_item_title).text = title

                // Display onboarding text
                findViewById<TypeFaceTextView>(R.id.onboarding_item_text).text = text

                // Set the appropriate resource from the corresponding image path
                findViewById<ImageView>(R.id.onboarding_item_image).setImageResource(ResourcesUtils.getResourceId(this@OnboardingPagerAdapter.context, image))

                findViewById<TypeFaceButton>(R.id.button_action_1).tag = i
                findViewById<TypeFaceButton>(R.id.button_action_2).tag = i

                if (TextUtils.isEmpty(action1)) {
                    findViewById<TypeFaceButton>(R.id.button_action_1).visibility = View.GONE;
                } else {
                    findViewById<TypeFaceButton>(R.id.button_action_1).visibility = View.VISIBLE;
                    findViewById<TypeFaceButton>(R.id.button_action_1).text = action1
                }
                if (TextUtils.isEmpty(action2)) {
                    findViewById<TypeFaceButton>(R.id.button_action_2).visibility = View.GONE;
                } else {
                    findViewById<TypeFaceButton>(R.id.button_action_2).visibility = View.VISIBLE;
                    findViewById<TypeFaceButton>(R.id.button_action_2).text = action2
                }
            }

        }

        collection.addView(layout)
        return layout
    }

    /**
     * Remove the page view from its container.
     *
     * @param collection (ViewGroup): Containing View from which the page will be removed.
     * @param i (int): The page position.
     * @param view (Any): The page view to remove.
     */
    override fun destroyItem(collection: ViewGroup, i: Int, view: Any) {
        collection.removeView(view as View)
    }

    /**
     * Return the number of views available.
     */
    override fun getCount() = items.size

    /**
     * Check if a view is from a specific object or not.
     *
     * @return true if view is the same object, false otherwise.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj
}
