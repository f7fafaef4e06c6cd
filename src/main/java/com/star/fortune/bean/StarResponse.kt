/*
 * Holds one star sign's parsed fortune. Every field is nullable, so absent keys stay null. today
 * and tomorrow use DayDTO, while week, month and year share PeriodDTO.
 */
package com.star.fortune.bean

/** Fortune of one star sign: msg "ok" and the day / period blocks. */
class StarResponse {
    var msg: String? = null
    var result: ResultDTO? = null

    class ResultDTO {
        var today: DayDTO? = null
        var tomorrow: DayDTO? = null
        var week: PeriodDTO? = null
        var month: PeriodDTO? = null
        var year: PeriodDTO? = null
    }

    class DayDTO {
        var summary: String? = null
        var love: String? = null
        var money: String? = null
        var career: String? = null
        /**
         * health is the only numeric field: it is an Int here but a String in PeriodDTO.
         */
        var health: Int? = null
        var star: String? = null
        var color: String? = null
        var number: String? = null
        var presummary: String? = null
    }

    class PeriodDTO {
        var job: String? = null
        var love: String? = null
        var money: String? = null
        var career: String? = null
        var health: String? = null
    }
}
