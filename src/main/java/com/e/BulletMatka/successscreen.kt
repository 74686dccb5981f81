/*
 * Shows a success screen whose play-again button only finishes this activity, returning the user
 * to whichever screen launched it.
 */
package com.e.BulletMatka

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity

class successscreen : AppCompatActivity() {
    private lateinit var playagainbtn : Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_successscreen)
        playagainbtn = findViewById(R.id.playagainbtn)
        playagainbtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // finish removes this screen from the back stack; no result or data is sent back.
                finish()
            }
        })
    }
}
