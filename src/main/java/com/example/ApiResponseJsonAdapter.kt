/*
 * Converts ApiResponse to and from JSON objects with the keys success, message and duplicate.
 * fromJson reads keys in any order into locals and tracks in a bit mask which defaultable fields
 * appeared. It then calls the ApiResponse constructor directly, or, when either is absent, a
 * reflective defaults constructor cached in constructorRef. toJson always writes all three keys.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ApiResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ApiResponse>() {
    /**
     * The names' positions are the indexes selectName returns: 0 success, 1 message, 2 duplicate.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "duplicate")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "success")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    /**
     * Uses the object Boolean type, unlike booleanAdapter's primitive one, so duplicate can hold
     * null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "duplicate")

    @Volatile private var constructorRef: Constructor<ApiResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(" + "ApiResponse" + ")"

    override fun fromJson(reader: JsonReader): ApiResponse {
        var success: Boolean? = null
        var message: String? = null
        var duplicate: Boolean? = null
        // All bits start set; reading message clears 0x2 and reading duplicate clears 0x4, even
        // when the value read is null.
        var mask0: Int = 0xffffffff.toInt()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key simply overwrites the earlier value.
                0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success", reader)
                1 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000002 and 0xFFFFFFFF.toInt()).inv()
                }
                2 -> {
                    duplicate = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000004 and 0xFFFFFFFF.toInt()).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff9 is the start mask with 0x2 and 0x4 cleared, so both message and duplicate
        // appeared. Example: {"success":true} leaves 0xffffffff and takes the reflective path
        // below.
        if (mask0 == 0xfffffff9.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ApiResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                message = message,
                duplicate = duplicate
            )
        }
        // Reflectively invoke the synthetic defaults constructor (marker = DefaultConstructorMarker)
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<ApiResponse> = this.constructorRef ?:
            ApiResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                String::class.java, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
            }
        var success_ = success
        if (success_ == null) {
            throw Util.missingProperty("success", "success", reader)
        }
        // Set bits in the passed mask mark parameters the constructor fills with their declared
        // defaults; the trailing null fills the marker slot.
        return localConstructor.newInstance(
            success_,
            message,
            duplicate,
            mask0,
            /*DefaultConstructorMarker*/null
        )
    }

    override fun toJson(writer: JsonWriter, `value_`: ApiResponse?) {
        // Keys are written in a fixed order, and a null value_ throws instead of writing JSON
        // null.
        if (`value_` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values." )
        }

        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, `value_`.success)

        writer.name("message")
        nullableStringAdapter.toJson(writer, `value_`.message)

        writer.name("duplicate")
        nullableBooleanAdapter.toJson(writer, `value_`.duplicate)

        writer.endObject()
    }
}
