/*
 * Wraps one named calculation result from the API, whose value arrives as a string alongside an
 * integer type code. The type code is turned into an enum and picks how the value is formatted for
 * display and which unit label it gets, using string resources from the application context.
 */
package si.welvevio.allhours_pro.models.api

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.getTimeString
import si.welvevio.allhours_pro.helpers.TextFormatter
import si.welvevio.allhours_pro.helpers.translation

data class CalculationResult(
        @SerializedName("Id")
        val id: String,
        @SerializedName("Name")
        private val name: String,
        @SerializedName("Value")
        private val value: String,
        @SerializedName("ValueType")
        private val valueType: Int,
        @SerializedName("CalculationResultTypeCode")
        val calculationResultTypeCode: Int
) {
    val resultValueType: ResultValueType?
        get() = ResultValueType.create(this.valueType)

    val nameLocalized: String
        get() = translation(name, id)

    val formattedValueText: String
        get() = when (resultValueType) {
            ResultValueType.Minutes -> TextFormatter.minutesToHHMM(value.toDouble())
            ResultValueType.StartTime -> DateTime(value.toLong() * 1000).getTimeString()
            else -> value
        }

    /**
     * Only Minutes gets the hours label; every other type, and an unknown code that maps to null,
     * gets the days label.
     */
    val description: String
        get() = if (resultValueType == ResultValueType.Minutes) {
            App.appContext.getString(R.string.absence_list_vacation_hours)
        } else {
            App.appContext.getString(R.string.absence_list_vacation_days)
        }

    enum class ResultValueType {
        Number, Minutes, Interval, StartTime;

        companion object {
            /**
             * Codes 0 to 3 map in declaration order, and any other code or null gives null, which
             * formattedValueText shows as the raw value.
             */
            fun create(value: Int?): ResultValueType? = when (value) {
                0 -> Number
                1 -> Minutes
                2 -> Interval
                3 -> StartTime
                else -> null
            }
        }
    }
}
