package com.e.BulletMatka.Models

/** The password Signup was opened with. */
object signupmodel {
    var password: String = ""
}
