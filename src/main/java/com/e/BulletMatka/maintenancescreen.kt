/*
 * Shows a maintenance notice read from the maintenancemsg key of the MyPrf preferences and offers
 * a button that closes the app.
 */
package com.e.BulletMatka

import android.os.Bundle
import android.util.Log
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

class maintenancescreen : AppCompatActivity() {

    private lateinit var msg: TextView
    private lateinit var msgrelay: RelativeLayout
    private lateinit var btncloseapp: AppCompatButton

    var message: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maintenancescreen)

        msg = findViewById(R.id.msg)
        msgrelay = findViewById(R.id.msgrelay)

        btncloseapp = findViewById(R.id.btncloseapp)

        val prf = getSharedPreferences("MyPrf", MODE_PRIVATE)
        // This is null when nothing is stored under the key.
        message = prf.getString("maintenancemsg", null)
        Log.e("Massaaggee", message.toString())
        msg.setText(message)

        btncloseapp.setOnClickListener {
            // finishAffinity closes this activity together with every activity beneath it in the
            // same task.
            finishAffinity()
        }

    }
}
