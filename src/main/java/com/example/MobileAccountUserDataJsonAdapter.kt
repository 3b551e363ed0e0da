/*
 * Converts MobileAccountUserData to and from JSON, using one adapter per value kind that is shared
 * by every field of that kind. fromJson matches keys by index against an eight-name option list,
 * keeps each value in a nullable local, then builds the object in a single constructor call.
 * Missing required fields throw; absent optional strings become null and an absent
 * notifications_enabled becomes true, so those defaults are written out here and a change to a
 * default in the data class must be repeated in this adapter. toJson writes all eight keys in
 * declaration order.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MobileAccountUserDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MobileAccountUserData>() {
    /**
     * Positions 0 through 7 must stay aligned with the when branches in fromJson; reordering
     * either one sends values into the wrong field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "username", "display_name",
            "email", "whatsapp_number", "role", "ntfy_topic", "notifications_enabled")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "id")

    /**
     * Shared by username, display_name and role, even though it was requested under the name
     * username.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "username")

    /**
     * Shared by email, whatsapp_number and ntfy_topic, which all accept JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "email")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "notifications_enabled")

    override fun toString(): kotlin.String = buildString(43) {
        append("GeneratedJsonAdapter(").append("MobileAccountUserData").append(')')
    }

    /**
     * Unknown keys are skipped, and a repeated key keeps the last value read.
     */
    override fun fromJson(reader: JsonReader): MobileAccountUserData {
        var id: kotlin.Int? = null
        var username: kotlin.String? = null
        var display_name: kotlin.String? = null
        var email: kotlin.String? = null
        var whatsapp_number: kotlin.String? = null
        var role: kotlin.String? = null
        var ntfy_topic: kotlin.String? = null
        var notifications_enabled: kotlin.Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // A JSON null for a required field throws here, before the presence checks after
                // the loop.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)

                1 -> username = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("username", "username", reader)

                2 -> display_name = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("display_name", "display_name", reader)

                // Null here is indistinguishable from an absent key, and both end as null in the
                // result.
                3 -> email = nullableStringAdapter.fromJson(reader)
                4 -> whatsapp_number = nullableStringAdapter.fromJson(reader)
                5 -> role = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("role", "role", reader)

                6 -> ntfy_topic = nullableStringAdapter.fromJson(reader)
                // An explicit null throws, whereas leaving the key out yields true at
                // construction.
                7 -> notifications_enabled = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("notifications_enabled", "notifications_enabled",
                        reader)
            }
        }
        reader.endObject()
        // Required fields are checked in argument order, so the first missing one among id,
        // username, display_name and role is the one reported; for example
        // {"id":1,"username":"a","display_name":"A","role":"r"} gives null email, whatsapp_number
        // and ntfy_topic with notifications_enabled true.
        return MobileAccountUserData(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            username = username ?: throw Util.missingProperty("username", "username", reader),
            display_name = display_name ?: throw Util.missingProperty("display_name",
                "display_name", reader),
            email = email,
            whatsapp_number = whatsapp_number,
            role = role ?: throw Util.missingProperty("role", "role", reader),
            ntfy_topic = ntfy_topic,
            notifications_enabled = notifications_enabled ?: true
        )
    }

    /**
     * Null input is refused instead of being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: MobileAccountUserData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Optional fields are written even when null, and whether they appear depends on the
        // writer's null handling.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("username")
        stringAdapter.toJson(writer, value_.username)
        writer.name("display_name")
        stringAdapter.toJson(writer, value_.display_name)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("whatsapp_number")
        nullableStringAdapter.toJson(writer, value_.whatsapp_number)
        writer.name("role")
        stringAdapter.toJson(writer, value_.role)
        writer.name("ntfy_topic")
        nullableStringAdapter.toJson(writer, value_.ntfy_topic)
        writer.name("notifications_enabled")
        booleanAdapter.toJson(writer, value_.notifications_enabled)
        writer.endObject()
    }
}
