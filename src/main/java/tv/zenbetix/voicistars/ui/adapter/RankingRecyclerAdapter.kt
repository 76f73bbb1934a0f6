/*
 * Shows a paged ranking list that mixes users, dated section rows and plain text lines in one
 * RecyclerView. getItemViewType picks a cell type from each item's runtime class,
 * onCreateContentViewHolder inflates the matching layout, and onBindContentViewHolder fills a row
 * only when the item and holder classes agree. Date rows keep their raw date in the view tag,
 * which DetailViewHolder reads on click to open the ranking detail screen.
 */
package tv.zenbetix.voicistars.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.telsanex.android.tools.ui.view.TypeFaceTextView
import com.telsanex.voicistars.R

import jp.wasabeef.glide.transformations.CropCircleTransformation

import tv.zenbetix.tools.ui.recycler.ClickableViewHolder
import tv.zenbetix.tools.ui.recycler.adapters.RecyclerPagingAdapter
import tv.zenbetix.voicistars.data.model.RankingDate
import tv.zenbetix.voicistars.data.model.User
import tv.zenbetix.voicistars.ui.mvp.ranking.RankingDetailActivity

/**
 * RankingRecyclerAdapter is used to display ranks & users.
 *
 */
class RankingRecyclerAdapter(items: MutableList<Any>) : RecyclerPagingAdapter<Any, ClickableViewHolder>(items, -1, -1, R.layout.item_recycler_loading) {

    companion object {

        /**
         * getItemViewType returns these from the item's class; type 0 also serves as the fallback
         * layout in onCreateContentViewHolder for any viewType other than 1 or 2.
         */
        private const val CELL_TYPE_USER = 0
        private const val CELL_TYPE_DATE = 1
        private const val CELL_TYPE_TEXT = 2
    }

    /**
     * Create a view holder for an item.
     */
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): ClickableViewHolder = when (viewType) {
        // Inflating with a null parent means the root's layout_ attributes are not resolved
        // against the RecyclerView.
        CELL_TYPE_DATE -> DetailViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_ranking_date, null))
        CELL_TYPE_TEXT -> DetailViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_ranking_simple_text, null))
        else -> RankingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_ranking, null))
    }

    /**
     * Bind a View Holder to an item.
     */
    override fun onBindContentViewHolder(holder: ClickableViewHolder, position: Int) {
        (items.getOrNull(position)).also { item ->
            if ((item is User) && (holder is RankingViewHolder)) {
                with(holder.itemView) {
                    findViewById<TypeFaceTextView>(R.id.tv_ranking_name).text = item.username
                    findViewById<TypeFaceTextView>(R.id.tv_ranking_score).text = "${item.score} pts"
                    // The image field is a URL template whose "{size}" is replaced with "240x240";
                    // a null image stays null and the empty-avatar drawable is set as both
                    // placeholder and error image.
                    Glide.with(context.applicationContext)
                            .load(item.image?.replace("{size}", "240x240"))
                            .placeholder(R.drawable.ic_add_avatar_empty)
                            .error(R.drawable.ic_add_avatar_empty)
                            .bitmapTransform(CropCircleTransformation(context.applicationContext))
                            .into(findViewById<ImageView>(R.id.iv_ranking_avatar))
                    findViewById<TypeFaceTextView>(R.id.tv_ranking_rank).text = item.position.toString()
                    // Only the row flagged as the current user (item.you) gets the distinct rank
                    // background.
                    findViewById<TypeFaceTextView>(R.id.tv_ranking_rank).setBackgroundResource(if (item.you) R.drawable.shape_rank_user else R.drawable.shape_rank)
                }
            }
            else if (holder is DetailViewHolder) {
                when (item) {
                    is RankingDate -> {
                        // The tag is what DetailViewHolder.onClick reads; String rows never
                        // receive a tag, so tapping them does nothing.
                        holder.itemView.tag = item.date
                        holder.itemView.findViewById<TypeFaceTextView>(R.id.tv_ranking_date).text = item.displayDate
                    }
                    is String -> {
                        holder.itemView.findViewById<TypeFaceTextView>(R.id.tv_ranking_text).text = item
                    }
                }
            }
        }
    }

    /**
     * Provide the item type.
     */
    override fun getItemViewType(position: Int): Int {
        // getOrNull yields null past the end of items, such as a loading row, which falls through
        // to the parent's type.
        return when(items.getOrNull(position)) {
            is User -> CELL_TYPE_USER
            is RankingDate -> CELL_TYPE_DATE
            is String -> CELL_TYPE_TEXT
            else -> super.getItemViewType(position)
        }
    }

    /**
     * RankingViewHolder is used to display a user ranking.
     *
     * @param itemView (View) - The related view.
     */
    class RankingViewHolder(itemView: View) : ClickableViewHolder(itemView) {

        /**
         * Ranking rows deliberately ignore clicks.
         */
        override fun onClick(v: View?) { }
    }

    /**
     * DetailViewHolder is used to display a ranking date or a simple text.
     *
     * @param itemView (View) - The related view.
     */
    class DetailViewHolder(itemView: View) : ClickableViewHolder(itemView) {

        override fun onClick(v: View?) {
            // Needs both a tag and a context; the tag's string form is passed as the date argument
            // to RankingDetailActivity.createIntent.
            v?.tag?.let { tag -> v.context?.let { context -> context.startActivity(RankingDetailActivity.createIntent(v.context, tag.toString())) } }
        }
    }
}
