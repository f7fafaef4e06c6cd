package app.click

import rx.Observable
import rx.Subscription
import java.util.concurrent.TimeUnit

/** Lets the first click of each window through and drops the rest until the window ends (throttle-first). */
fun <T> Observable<T>.방널ㄝㄝゐ(windowDuration: Long, unit: TimeUnit): Observable<T> = throttleFirst(windowDuration, unit)

/** Subscribes, handing each click to the action. */
fun <T> Observable<T>.널ゐゐゐ방ゐゐ방ㄝ(action: (T) -> Unit): Subscription = subscribe { action(it) }
