/*
 * Implements a dropdown for picking a building. A header with text and an arrow shows or hides a
 * height-capped scrolling list of building rows. Expansion follows focus: gaining focus opens the
 * list, losing it closes the list, and tapping the header while focused toggles it. Tapping a row
 * records its id, shows its name in the header and collapses the list. The single color field
 * tints the arrow and the rows, and the header text is drawn at half alpha while the list is open.
 */
package com.garberen.android.ui.login

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.children
import com.garberen.android.api.account.AvailableBuilding
import com.garberen.android.util.closeKeyboard
import com.garberen.thefranklinjohnstongroup.R
import kotlin.math.roundToInt

class BuildingSelectView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val layoutInflater by lazy {
        ContextCompat.getSystemService(context, LayoutInflater::class.java)!!
    }
    private var buildings = listOf<AvailableBuilding>()
    private var color = 0xFFFFFFFF.toInt()
    // Same color at half opacity
    private val textColorOpen get() = ColorUtils.setAlphaComponent(textColorClosed, (255 * 0.5).roundToInt())
    /**
     * Both getters read color on each access, so they follow setColor. For the open color, 255 *
     * 0.5 = 127.5 rounds to an alpha of 128, which replaces any alpha the color had.
     */
    private val textColorClosed get() = color

    /**
     * Null until a row is tapped, and null again after reset.
     */
    var selectedBuildingId: String? = null
        private set

    /**
     * Being focusable in touch mode lets a header tap take focus, and onFocusChanged turns that
     * focus into expansion.
     */
    init {
        layoutInflater.inflate(R.layout.view_building_select, this)

        orientation = VERTICAL
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * Collapses the list but leaves focus where it is.
     */
    fun reset() {
        selectedBuildingId = null
        findViewById<TextView>(R.id.buildingSelectText)
                .setText(R.string.view_building_select_prompt)

        setExpanded(false)
    }

    /**
     * True or false forces the state. Null toggles it from the list's visibility, so a GONE list
     * opens and a VISIBLE one closes.
     */
    private fun setExpanded(expanded: Boolean?) {
        val wantExpanded = expanded ?:
            (findViewById<MaxHeightNestedScrollView>(R.id.buildingSelectBuildingScrollView)
                    .visibility != View.VISIBLE)

        findViewById<MaxHeightNestedScrollView>(R.id.buildingSelectBuildingScrollView).visibility =
                if (wantExpanded) View.VISIBLE else View.GONE

        findViewById<ImageView>(R.id.buildingSelectDropdownArrow).apply {
            val resId = if (wantExpanded) {
                R.drawable.ic_arrow_drop_up_black_24dp
            } else {
                R.drawable.ic_arrow_drop_down_black_24dp
            }
            setImageResource(resId)
        }

        val resultantTextColor = if (wantExpanded) textColorOpen else textColorClosed
        findViewById<TextView>(R.id.buildingSelectText)
            .setTextColor(resultantTextColor)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The first tap while unfocused only requests focus, and the list opens through
        // onFocusChanged. Taps after that toggle it.
        findViewById<LinearLayout>(R.id.buildingSelectHeader).setOnClickListener {
            if (hasFocus()) {
                setExpanded(null)
            } else {
                requestFocus()
            }
        }

        // Starts collapsed, so the header uses the full-opacity color.
        findViewById<TextView>(R.id.buildingSelectText)
                .setTextColor(textColorClosed)
    }

    override fun onFocusChanged(
            gainFocus: Boolean,
            direction: Int,
            previouslyFocusedRect: Rect?
    ) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        setExpanded(gainFocus)
        // Runs on every focus change, whether focus was gained or lost.
        closeKeyboard()
    }

    /**
     * Replaces any earlier rows. An empty list leaves the container empty.
     */
    fun setBuildings(buildings: List<AvailableBuilding>) {
        findViewById<LinearLayout>(R.id.buildingSelectBuildingContainer).removeAllViews()
        this.buildings = buildings

        for (building in buildings) {
            (layoutInflater.inflate(
                R.layout.view_building_select_item,
                findViewById(R.id.buildingSelectBuildingContainer),
                false
            ) as TextView).apply {
                text = building.name
                // Rows take the color current at this moment, and setColor recolors them later.
                setTextColor(color)
                this@BuildingSelectView.findViewById<LinearLayout>(R.id.buildingSelectBuildingContainer).addView(this)
                setOnClickListener {
                    selectedBuildingId = building.id
                    this@BuildingSelectView.findViewById<TextView>(R.id.buildingSelectText).text =
                        building.name
                    // Focus is kept, so the next header tap reopens the list instead of requesting
                    // focus.
                    setExpanded(false)
                }
            }
        }
    }

    fun setColor(color: Int) {
        this.color = color
        // The header text shade depends on whether the list is open at the moment the color is
        // set.
        if (findViewById<MaxHeightNestedScrollView>(R.id.buildingSelectBuildingScrollView)
                .visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.buildingSelectText)
                .setTextColor(textColorOpen)
        } else {
            findViewById<TextView>(R.id.buildingSelectText)
                .setTextColor(textColorClosed)
        }
        findViewById<ImageView>(R.id.buildingSelectDropdownArrow).setColorFilter(color)

        findViewById<LinearLayout>(R.id.buildingSelectBuildingContainer)
                .children.filterIsInstance<TextView>().forEach {
                    it.setTextColor(color)
                }
    }
}
