package ub110u311du3090ubc29ub110ub110ub110ubc29.ub110ub110u311dubc29ubc29ub110.ub110ub110u311dubc29ubc29ub110

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat

// Shows the drawable resource in the image view.
fun ImageView.널널ㄝ방방널(resId: Int) = setImageResource(resId)

// Sets the text colour from a colour resource.
fun TextView.ㄝ방널널ゐㄝゐ널(colorRes: Int) = setTextColor(ContextCompat.getColor(context, colorRes))
