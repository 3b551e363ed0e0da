/*
 * Converts MobileAutoLinkResponse to and from JSON, with a typed adapter per property kind,
 * including a nested adapter for the business object. fromJson reads keys in any order, skips
 * unknown ones, and clears one mask bit for each optional key it sees. If all six optional keys
 * appeared, it calls the plain constructor; otherwise it uses a cached reflective defaults
 * constructor with the mask. Either way, a missing or null success is an error, and a repeated key
 * keeps its last value.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MobileAutoLinkResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MobileAutoLinkResponse>() {
    /**
     * Indexes 0 to 6 returned by selectName follow this order, and the when branches in fromJson
     * depend on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "device_token",
        "api_key", "business_id", "business_name", "business")

    /**
     * This adapter is for a non-null Boolean, yet a JSON null read through it comes back as null,
     * which fromJson turns into an error.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
        emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "message")

    /**
     * It uses the boxed Integer type so that a JSON null can be returned as null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
        emptySet(), "business_id")

    private val nullableMobileAccountBusinessDataAdapter:
            JsonAdapter<MobileAccountBusinessData?> =
        moshi.adapter<MobileAccountBusinessData?>(MobileAccountBusinessData::class.java, emptySet(),
            "business")

    /**
     * Filled on the first fallback read and volatile for visibility across threads; a race only
     * repeats the same reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<MobileAutoLinkResponse>? = null

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("MobileAutoLinkResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): MobileAutoLinkResponse {
        var success: Boolean? = null
        var message: String? = null
        var device_token: String? = null
        var api_key: String? = null
        var business_id: Int? = null
        var business_name: String? = null
        var business: MobileAccountBusinessData? = null
        // success never clears a bit because it has no default, while keys 1 to 6 clear bits 1 to
        // 6.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null for success throws here; an absent success key is caught
                    // later by missingProperty.
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                            "success", reader)
                }
                1 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    device_token = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    api_key = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    business_id = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    business_name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    business = nullableMobileAccountBusinessDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff81 is the mask with bits 1 to 6 cleared, meaning all optional keys appeared. For
        // example, JSON with only success and message leaves 0xfffffffd, so the reflective path
        // fills the other five fields with their null defaults.
        if (mask0 == 0xffffff81.toInt()) {
            return MobileAutoLinkResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                message = message,
                device_token = device_token,
                api_key = api_key,
                business_id = business_id,
                business_name = business_name,
                business = business
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            if (localConstructor == null) {
                localConstructor = MobileAutoLinkResponse::class.java
                    .getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                        String::class.java, String::class.java, String::class.java,
                        Int::class.javaObjectType, String::class.java,
                        MobileAccountBusinessData::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                constructorRef = localConstructor
            }
            // success is checked here as well, so a missing key throws before the constructor is
            // invoked.
            return localConstructor.newInstance(
                success ?: throw Util.missingProperty("success", "success", reader),
                message,
                device_token,
                api_key,
                business_id,
                business_name,
                business,
                mask0,
                null
            )
        }
    }

    /**
     * Writes all seven keys in declaration order; whether null values appear in the output depends
     * on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: MobileAutoLinkResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("device_token")
        nullableStringAdapter.toJson(writer, value_.device_token)
        writer.name("api_key")
        nullableStringAdapter.toJson(writer, value_.api_key)
        writer.name("business_id")
        nullableIntAdapter.toJson(writer, value_.business_id)
        writer.name("business_name")
        nullableStringAdapter.toJson(writer, value_.business_name)
        writer.name("business")
        nullableMobileAccountBusinessDataAdapter.toJson(writer, value_.business)
        writer.endObject()
    }
}
