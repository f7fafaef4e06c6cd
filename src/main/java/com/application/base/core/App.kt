/*
 * Makes App another name for the MyApplication class.
 */
package com.application.base.core

typealias App = com.zxhdj.qwhsj.ashdj.MyApplication
