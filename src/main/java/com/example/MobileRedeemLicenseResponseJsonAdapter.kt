/*
 * Converts MobileRedeemLicenseResponse to and from JSON, with one key per constructor parameter.
 * success is required and the other five keys are nullable. fromJson reads the keys in any order
 * and clears one mask bit for each optional key it sees. It builds the object directly when all
 * five appeared, and otherwise through a cached defaults constructor. toJson writes all six keys
 * in declaration order.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MobileRedeemLicenseResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MobileRedeemLicenseResponse>() {
    /**
     * These positions are the indices that selectName yields, from 0 for success to 5 for
     * business. They match the when branches and the mask bits cleared there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "message",
            "duration_days", "remaining_days", "license_expires_at", "business")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "message")

    /**
     * Shared by duration_days and remaining_days, just as nullableStringAdapter serves both
     * message and license_expires_at.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "duration_days")

    private val nullableMobileAccountBusinessDataAdapter:
            JsonAdapter<MobileAccountBusinessData?> =
            moshi.adapter(MobileAccountBusinessData::class.java, emptySet(), "business")

    /**
     * Holds the reflective constructor after its first lookup, so later partial payloads skip
     * getDeclaredConstructor.
     */
    @Volatile
    private var constructorRef: Constructor<MobileRedeemLicenseResponse>? = null

    override fun toString(): String = buildString(49) {
            append("GeneratedJsonAdapter(").append("MobileRedeemLicenseResponse").append(')') }

    override fun fromJson(reader: JsonReader): MobileRedeemLicenseResponse {
        var success: Boolean? = null
        var message: String? = null
        var duration_days: Int? = null
        var remaining_days: Int? = null
        var license_expires_at: String? = null
        var business: MobileAccountBusinessData? = null
        // Bits 1 to 5 stand for message, duration_days, remaining_days, license_expires_at and
        // business. Each bit is cleared when its key is read, null values included.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unrecognized keys are discarded along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                // A null success fails at once; a missing success fails at construction below.
                0 -> success = this.booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("success", "success", reader)
                1 -> {
                    message = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    duration_days = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    remaining_days = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    license_expires_at = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    business = this.nullableMobileAccountBusinessDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffc1 is -1 with bits 1 through 5 cleared, which happens only when all five
        // optional keys were present.
        if (mask0 == 0xffffffc1.toInt()) {
            return MobileRedeemLicenseResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                message = message,
                duration_days = duration_days,
                remaining_days = remaining_days,
                license_expires_at = license_expires_at,
                business = business
            )
        }
        // For {"success":false,"message":"x"} the mask ends as 0xfffffffd, so bits 2 to 5 stay
        // set. The defaults constructor then gives duration_days, remaining_days,
        // license_expires_at and business their declared defaults. Its parameters are the six
        // fields, the int mask and the marker type.
        val localConstructor = this.constructorRef ?:
                MobileRedeemLicenseResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
                String::class.java, MobileAccountBusinessData::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
            success ?: throw Util.missingProperty("success", "success", reader),
            message,
            duration_days,
            remaining_days,
            license_expires_at,
            business,
            mask0,
            null
        )
    }

    /**
     * Absent optional values are written as null-valued keys, subject to the writer's null
     * handling; a null response throws instead of writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: MobileRedeemLicenseResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        this.booleanAdapter.toJson(writer, value_.success)
        writer.name("message")
        this.nullableStringAdapter.toJson(writer, value_.message)
        writer.name("duration_days")
        this.nullableIntAdapter.toJson(writer, value_.duration_days)
        writer.name("remaining_days")
        this.nullableIntAdapter.toJson(writer, value_.remaining_days)
        writer.name("license_expires_at")
        this.nullableStringAdapter.toJson(writer, value_.license_expires_at)
        writer.name("business")
        this.nullableMobileAccountBusinessDataAdapter.toJson(writer, value_.business)
        writer.endObject()
    }
}
