/*
 * Passes a choice from the close-digits dropdown to the bid screen, which only stores it. The
 * listener holds that screen for as long as the listener lives.
 */
package com.e.BulletMatka

import android.view.View
import android.widget.AdapterView

class CloseItemClickListener(gameBid: Game_bid): AdapterView.OnItemClickListener {
    private val gameBid: Game_bid

    init {
        this.gameBid = gameBid
    }

    /**
     * Forwards the tapped item's toString() to setSelectedItemclose; the row view and id go
     * unused.
     */
    override fun onItemClick(adapterView: AdapterView<*>, view: View?, pos: Int, id: Long) {
        gameBid.setSelectedItemclose(adapterView.getItemAtPosition(pos).toString())
    }
}
