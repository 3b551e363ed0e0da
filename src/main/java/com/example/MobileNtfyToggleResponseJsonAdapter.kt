/*
 * Converts MobileNtfyToggleResponse to and from a JSON object that has a required boolean,
 * success, and two nullable booleans. fromJson reads each key through the options table into a
 * local and clears a bit in mask0 for each defaultable key it sees. After the object closes, it
 * calls the primary constructor if both of those keys appeared. Otherwise it calls the
 * default-argument constructor, which is looked up once by reflection and cached in
 * constructorRef. toJson writes the three keys in a fixed order.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MobileNtfyToggleResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MobileNtfyToggleResponse>() {
    private val options: JsonReader.Options =
            JsonReader.Options.of("success", "notifications_enabled",
            "global_notifications_enabled")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "success")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "notifications_enabled")

    /**
     * Set by the first fromJson call that lacks an optional key. It is volatile so later calls on
     * any thread see the stored value. A race between first calls only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<MobileNtfyToggleResponse>? = null

    override fun toString(): String = buildString(46) {
            append("GeneratedJsonAdapter(").append("MobileNtfyToggleResponse").append(')') }

    override fun fromJson(reader: JsonReader): MobileNtfyToggleResponse {
        var success: Boolean? = null
        var notifications_enabled: Boolean? = null
        var global_notifications_enabled: Boolean? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for success throws unexpectedNull here, while a key that never
                // appears is reported by missingProperty after endObject. A repeated key
                // overwrites the earlier value.
                0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "success", "success", reader)
                1 -> {
                    // Present in the JSON, so its default value is not used
                    notifications_enabled = nullableBooleanAdapter.fromJson(reader)
                    // Bit 1 belongs to constructor parameter 1. An explicit JSON null still clears
                    // the bit, so null is passed instead of the default.
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    // Present in the JSON, so its default value is not used
                    global_notifications_enabled = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All optional fields were present: use the primary constructor directly
        if (mask0 == 0xfffffff9.toInt()) {
            // Clearing bits 1 and 2 turns -1 into 0xfffffff9. If only notifications_enabled
            // arrived, mask0 is 0xfffffffd and the else branch runs, where the still-set bit 2
            // makes the constructor use the default for global_notifications_enabled.
            return MobileNtfyToggleResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                notifications_enabled = notifications_enabled,
                global_notifications_enabled = global_notifications_enabled,
            )
        } else {
            // Kotlin's default-argument constructor takes the declared parameters, then an Int
            // mask whose set bits select defaults, then a marker slot that is passed as null.
            val constructorRef = this.constructorRef ?:
                    MobileNtfyToggleResponse::class.java.getDeclaredConstructor(
                        Boolean::class.javaPrimitiveType,
                        Boolean::class.javaObjectType, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it }
            return constructorRef.newInstance(
                success ?: throw Util.missingProperty("success", "success", reader),
                notifications_enabled,
                global_notifications_enabled,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: MobileNtfyToggleResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        // If the value is null, Moshi's writer drops it together with its name unless
        // serializeNulls is enabled.
        writer.name("notifications_enabled")
        nullableBooleanAdapter.toJson(writer, value_.notifications_enabled)
        writer.name("global_notifications_enabled")
        nullableBooleanAdapter.toJson(writer, value_.global_notifications_enabled)
        writer.endObject()
    }
}
