package com.star.fortune.bean

/** One star sign: its icon, name and dates. */
class StarSign(var iconRes: Int?, var name: String?, var dateRange: String?)
