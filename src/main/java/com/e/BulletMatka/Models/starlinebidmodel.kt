package com.e.BulletMatka.Models

/** Starline bid rows have the shape of market ones. */
typealias starlinebidmodel = BitformModel
