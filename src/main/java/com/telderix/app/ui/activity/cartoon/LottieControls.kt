package com.telderix.app.ui.activity.cartoon

import com.airbnb.lottie.LottieAnimationView

// Starts the animation once its composition is loaded, or resumes it from where it was paused.
fun LottieAnimationView.방방ㄝ방널널널ゐ널() = resumeAnimation()

fun LottieAnimationView.ㄝゐゐ방널널ゐ방ㄝ() = pauseAnimation()

fun LottieAnimationView.널ゐゐゐ방ゐゐ방ㄝ() = cancelAnimation()
