package com.e.BulletMatka.Models

/** Starline bid history rows have the shape of market ones. */
typealias starlinebidhistorymodel = BidHistoryModel
