/*
 * Plays the video of one selected sub-category and lists related sub-categories in a horizontal
 * strip below it. onCreateView reads the list and the selected item from the arguments under DATA
 * and SUB_DATA. onActivityCreated then sizes the player box from the screen width, points the
 * VideoView at a URL built from the item's videoFileId, starts it and builds the adapter. Picking
 * an item in the strip returns through onEvent with its position, which swaps the selected item
 * and reruns the player and adapter setup. A play button toggles pause and resume and swaps its
 * icon to match.
 */
package `in`.nortavan.deafenabled.fragment

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import `in`.nortavan.deafenabled.R
import `in`.nortavan.deafenabled.adapter.RelatedSubCategoriesAdapter
import `in`.nortavan.deafenabled.beans.Content
import `in`.nortavan.deafenabled.interfaces.OnEventListner
import `in`.nortavan.utils.NortavanUtils

class SubCategoryDetailsVideoFragment : Fragment(), View.OnClickListener,
    OnEventListner {
    /**
     * This list and subCategory below are both overwritten in onCreateView from the arguments.
     * They become null when the arguments or their keys are absent.
     */
    var subCategoryList: MutableList<Content>? = ArrayList()
    var subCategory: Content? = Content()
    /**
     * Rebuilt on each setAdapter call, so every selection made through onEvent creates a fresh
     * adapter instance.
     */
    lateinit var adapter: RelatedSubCategoriesAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        subCategoryList = arguments?.getSerializable("DATA") as MutableList<Content>?
        subCategory = arguments?.getSerializable("SUB_DATA") as Content?
        return inflater.inflate(R.layout.fragment_subcategory_details_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets onCreateOptionsMenu run for this fragment, which then empties the options menu.
        setHasOptionsMenu(true)
        requireView().findViewById<ImageView>(R.id.iv_play).setOnClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setVideoPlayerHeight()
        startVideoPlayer()
        setAdapter()
    }

    fun setVideoPlayerHeight() {
        val display = activity?.windowManager?.defaultDisplay
        val size = Point()
        display?.getSize(size)
        var width = size.x
        // Takes 10dp off the full screen width in pixels to leave a margin.
        width =
            width - NortavanUtils.getInstance().dpToPx(10f, activity?.resources)
        // Integer division runs first. For example, width 1070 gives 1070 / 9 = 118, times 8 =
        // 944, so the height is close to but not exactly 8/9 of the width.
        val height = width / 9 * 8
        val layoutParams = RelativeLayout.LayoutParams(width, height)
        layoutParams.topMargin = NortavanUtils.getInstance().dpToPx(5f, activity?.resources)
        // Anchors the player box under the description text and centres it; these rules only take
        // effect when the box's parent is a RelativeLayout.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.tv_subCatDes)
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        requireView().findViewById<RelativeLayout>(R.id.relative_videoView).layoutParams =
            layoutParams
    }

    /**
     * Read only by toggleMediaControllerVisibility, which does nothing while this is null.
     */
    var mediaController: MediaController? = null
    fun startVideoPlayer() {
        if (requireView().findViewById<VideoView>(R.id.videoView) != null) {
            // Builds the stream URL by appending the selected item's videoFileId to a fixed media
            // path.
            requireView().findViewById<VideoView>(R.id.videoView).setVideoPath("https://media-host.example/deafenabled/api/media/file/" + subCategory?.videoFileId)
        }
        // Once the media is prepared, playback loops and the button switches to the pause icon to
        // show that it is playing.
        if (requireView().findViewById<VideoView>(R.id.videoView) != null) requireView().findViewById<VideoView>(
            R.id.videoView
        ).setOnPreparedListener { mp ->
            mp.isLooping = true
            requireView().findViewById<ImageView>(R.id.iv_play)
                .setImageResource(R.drawable.ic_pause)
        }
        // VideoView accepts start() before preparation and begins playback once the media is
        // ready.
        if (requireView().findViewById<VideoView>(R.id.videoView) != null) requireView().findViewById<VideoView>(
            R.id.videoView
        ).start()
        requireView().findViewById<TextView>(R.id.tv_subCatName).text =
            subCategory?.contentTitle
    }

    fun setAdapter() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(
            LinearLayoutManager(
                activity, LinearLayoutManager.HORIZONTAL, false
            )
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .setNestedScrollingEnabled(false)
        // Passes the whole list, the current item and this fragment as listener, so the adapter
        // can report taps back through onEvent.
        adapter = RelatedSubCategoriesAdapter(activity, subCategoryList, subCategory, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                // Exceptions from the VideoView calls are printed and swallowed, leaving the icon
                // as it was.
                R.id.iv_play -> try {
                    // The current playing state decides the action, and the icon is then set to
                    // show what the next tap would do.
                    if (requireView().findViewById<VideoView>(R.id.videoView).isPlaying) {
                        requireView().findViewById<VideoView>(R.id.videoView).pause()
                        requireView().findViewById<ImageView>(R.id.iv_play)
                            .setImageResource(R.drawable.ic_play)
                    } else {
                        requireView().findViewById<VideoView>(R.id.videoView).start()
                        requireView().findViewById<ImageView>(R.id.iv_play)
                            .setImageResource(R.drawable.ic_pause)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onEvent(eventType: Int, obj: Any?) {
        // The payload must be an Int index into subCategoryList, and eventType is not checked. For
        // example, 2 selects the third item, while an index past the end throws from get.
        val position = obj as Int
        subCategory = subCategoryList?.get(position)
        requireView().findViewById<VideoView>(R.id.videoView).visibility = View.GONE
        requireView().findViewById<VideoView>(R.id.videoView).visibility = View.VISIBLE
        // Reloads the player with the new item, and rebuilds the adapter so it receives the new
        // current item.
        startVideoPlayer()
        setAdapter()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes every item already in the menu, so this screen shows no options entries.
        menu.clear()
    }

    /**
     * Flips the controller between VISIBLE and GONE; any other state, such as INVISIBLE, becomes
     * VISIBLE.
     */
    fun toggleMediaControllerVisibility() {
        if (mediaController != null) {
            if (mediaController!!.visibility == View.VISIBLE) mediaController!!.visibility =
                View.GONE else mediaController!!.visibility = View.VISIBLE
        }
    }
}
