package com.e.BulletMatka.Models

/** Starline win history rows have the shape of market ones. */
typealias starlinewinhistoryModel = WinningHistoryModel
