/*
 * Converts MobileChangePasswordRequest to and from a JSON object with two required string keys,
 * current_password and new_password. No mask or reflective constructor is kept, because both
 * properties must be present and non-null. Unknown keys are skipped, and a repeated key keeps its
 * last value.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MobileChangePasswordRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MobileChangePasswordRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("current_password", "new_password")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "current_password")

    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("MobileChangePasswordRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): MobileChangePasswordRequest {
        var current_password: String? = null
        var new_password: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null fails at once through unexpectedNull, which names the key and
                    // the reader path.
                    current_password = stringAdapter.fromJson(reader)
                    if (current_password == null) {
                        throw Util.unexpectedNull("current_password", "current_password", reader)
                    }
                }
                1 -> {
                    new_password = stringAdapter.fromJson(reader)
                    if (new_password == null) {
                        throw Util.unexpectedNull("new_password", "new_password", reader)
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent keys are reported here through missingProperty; for example, a body with only
        // new_password throws for current_password.
        return MobileChangePasswordRequest(
            current_password = current_password ?: throw Util.missingProperty("current_password",
                    "current_password", reader),
            new_password = new_password ?: throw Util.missingProperty("new_password", "new_password",
                    reader)
        )
    }

    /**
     * Both passwords are written as plain JSON strings, and a null value_ throws instead of
     * writing null.
     */
    override fun toJson(writer: JsonWriter, value_: MobileChangePasswordRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("current_password")
        stringAdapter.toJson(writer, value_.current_password)
        writer.name("new_password")
        stringAdapter.toJson(writer, value_.new_password)
        writer.endObject()
    }
}
