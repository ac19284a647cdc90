/*
 * Builds a list whose first row is the current city, followed by the cities from a string
 * resource. Tapping the first row starts locating again, and tapping any other row chooses that
 * city. The side bar jumps the list to a letter's first row, and a sticky header decoration is
 * drawn over the list. A choice, whether tapped or found by a location made from this screen, is
 * stored, passed to CityPreferencesUtil as a successful location, and closes the screen.
 */
package com.oblevel.sdk.news.ui.city

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.provider.LocationStatus
import com.oblevel.sdk.news.ui.city.view.SideBar
import com.oblevel.sdk.news.utils.CityPreferencesUtil
import com.oblevel.sdk.news.utils.Preference
import com.oblevel.sdk.news.utils.SdkAppInstance

/**
 * Picks the city of the local tab: the located city on top, then the cities by letter, with a
 * side bar of letters to jump.
 */
class ChooseCityActivity : AppCompatActivity() {
    private lateinit var mAdapter: CityAdapter
    private lateinit var mLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.oblevel_sdk_activity_choose_city)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        val locate = getString(R.string.oblevel_sidebar_pos)
        // The located row's letter is the position label rather than a real letter. A blank stored
        // city shows the locate-again text instead.
        val located = CityBean(CityPreferencesUtil.getCurrentCity().ifBlank { getString(R.string.oblevel_locate_again) }, locate)
        // Each entry is "letter,city", sorted by letter.
        val cities = listOf(located) + resources.getStringArray(R.array.oblevel_cities).map {
            // Each entry must contain the comma. For example, "B,Beijing" gives a CityBean with
            // text Beijing and letter B.
            val (letter, city) = it.split(",")
            CityBean(city, letter)
        }
        mAdapter = CityAdapter(this, cities)
        mAdapter.setOnItemClickListener(object : CityAdapter.OnItemClickListener {
            override fun onItemClick(v: View, bean: CityBean, position: Int) {
                // Position 0 is the located row, since it is put first in the list.
                if (position == 0) {
                    // Locates instead of choosing. The observer below acts only on a result whose
                    // status is ACTIVITY_SUCCESS.
                    CityPreferencesUtil.requestLocation(isActivity = true)
                } else {
                    choose(bean.text)
                }
            }
        })
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        mLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = mAdapter
        recyclerView.addItemDecoration(StickHeaderDecoration(this))

        val sideBar = findViewById<SideBar>(R.id.side_bar)
        sideBar.setTextView(findViewById<TextView>(R.id.letter_dialog))
        sideBar.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                val position = mAdapter.getPositionForSection(s)
                // -1 means no row has that letter, and the list stays where it is.
                if (position != -1) {
                    // An offset of 0 puts the section's first row at the top of the list.
                    mLayoutManager.scrollToPositionWithOffset(position, 0)
                }
            }
        })

        // Locating again from here: a found city is the choice.
        SdkAppInstance.appViewModel.locationInfo.observe(this, Observer {
            // Any other status is ignored, and a blank or null city is never chosen.
            if (it?.locationStatus == LocationStatus.ACTIVITY_SUCCESS && !it.city.isNullOrBlank()) {
                choose(it.city)
            }
        })
    }

    private fun choose(city: String) {
        // A delegated local: the assignment below writes the city into the SDK's preferences under
        // the select_city key.
        var selectCity: String by Preference(CityPreferencesUtil.select_city, "")
        selectCity = city
        // The city is also passed on as a successful location, besides being stored.
        CityPreferencesUtil.setCity(LocationStatus.SUCCESS, city)
        finish()
    }
}
