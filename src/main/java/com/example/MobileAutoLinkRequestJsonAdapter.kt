/*
 * Converts MobileAutoLinkRequest to and from a JSON object with keys device_name, payment_app and
 * existing_device_token, each read and written as a nullable string by one shared adapter. While
 * reading, a bit mask records which keys appeared. The object is then built with the plain
 * constructor if all three were seen, or else through a cached reflective constructor that lets
 * the class supply its own defaults.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MobileAutoLinkRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MobileAutoLinkRequest>() {
    /**
     * The option order fixes the indexes that selectName returns, so 0, 1 and 2 must match the
     * when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("device_name", "payment_app",
        "existing_device_token")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "device_name")

    /**
     * Cached after the first lookup and volatile so other threads see it; two threads racing here
     * only repeat the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<MobileAutoLinkRequest>? = null

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("MobileAutoLinkRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): MobileAutoLinkRequest {
        var device_name: String? = null
        var payment_app: String? = null
        var existing_device_token: String? = null
        // All bits start set, and reading key n clears bit n, so an explicit JSON null still
        // counts as present and yields null rather than the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    device_name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    payment_app = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    existing_device_token = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // selectName leaves an unmatched name unread, so it must be skipped before its
                    // value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 has bits 0 to 2 cleared, meaning every key appeared; for example, reading
        // only device_name leaves 0xfffffffe, so the else branch runs.
        if (mask0 == 0xfffffff8.toInt()) {
            return MobileAutoLinkRequest(
                device_name = device_name,
                payment_app = payment_app,
                existing_device_token = existing_device_token
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            if (localConstructor == null) {
                localConstructor = MobileAutoLinkRequest::class.java
                    .getDeclaredConstructor(String::class.java, String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                constructorRef = localConstructor
            }
            // Set bits in mask0 tell Kotlin's defaults constructor which parameters to replace
            // with declared defaults, and the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                device_name,
                payment_app,
                existing_device_token,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: MobileAutoLinkRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("device_name")
        nullableStringAdapter.toJson(writer, value_.device_name)
        writer.name("payment_app")
        nullableStringAdapter.toJson(writer, value_.payment_app)
        writer.name("existing_device_token")
        nullableStringAdapter.toJson(writer, value_.existing_device_token)
        writer.endObject()
    }
}
