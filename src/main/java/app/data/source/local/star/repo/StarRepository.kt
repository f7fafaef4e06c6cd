/*
 * Fixed table of star signs, each with its image resource, Chinese name and date range; callers
 * index it rather than search it.
 */
package app.data.source.local.star.repo

import com.star.fortune.bean.StarSign
import com.zz.callshow.fireglare.R

/**
 * The twelve star signs in calendar order from 水瓶座; "star_position" n (1-based) is entry n - 1.
 */
object StarRepository {

    /**
     * Declared nullable, yet the value is set once to the twelve entries. Ranges are month.day,
     * and the last, 12.22-01.19, crosses the year end. Example: position 3 gives index 2, 白羊座,
     * 03.21-04.19.
     */
    val list: List<StarSign>? = listOf(
        StarSign(R.mipmap.star_sign_1, "水瓶座", "01.20-02.18"),
        StarSign(R.mipmap.star_sign_2, "双鱼座", "02.19-03.20"),
        StarSign(R.mipmap.star_sign_3, "白羊座", "03.21-04.19"),
        StarSign(R.mipmap.star_sign_4, "金牛座", "04.20-05.20"),
        StarSign(R.mipmap.star_sign_5, "双子座", "05.21-06.21"),
        StarSign(R.mipmap.star_sign_6, "巨蟹座", "06.22-07.22"),
        StarSign(R.mipmap.star_sign_7, "狮子座", "07.23-08.22"),
        StarSign(R.mipmap.star_sign_8, "处女座", "08.23-09.22"),
        StarSign(R.mipmap.star_sign_9, "天秤座", "09.23-10.23"),
        StarSign(R.mipmap.star_sign_10, "天蝎座", "10.24-11.22"),
        StarSign(R.mipmap.star_sign_11, "射手座", "11.23-12.21"),
        StarSign(R.mipmap.star_sign_12, "摩羯座", "12.22-01.19")
    )
}
