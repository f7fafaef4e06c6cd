package com.ogkjd.ptisjj.ejjksl

/** One star sign: its icon, name and dates. */
class GSFDSHEY(var isId: Int?, var name: String?, var timeJ: String?)
