package ub110u3090u3090u3090ubc29u3090u3090ubc29u311d.u311du311du311dub110ub110

object u311dub110u3090ub110_2 {
    /** Side length of the square that a width x height box is made into: the larger side. */
    fun ㄝ방널널ゐㄝゐ널(width: Int, height: Int): Int = maxOf(width, height)
}
