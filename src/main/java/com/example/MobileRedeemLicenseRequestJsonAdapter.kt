/*
 * Converts MobileRedeemLicenseRequest to and from a JSON object that holds one required string
 * under the key code, using a single string adapter from the supplied Moshi. On read, any other
 * key is skipped together with its value.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MobileRedeemLicenseRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MobileRedeemLicenseRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "code")

    override fun toString(): String = buildString(48) {
            append("GeneratedJsonAdapter(").append("MobileRedeemLicenseRequest").append(')') }

    override fun fromJson(reader: JsonReader): MobileRedeemLicenseRequest {
        var code: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null for code throws at once, and a missing code throws when the
                // result is built. A decoded request therefore always carries a non-null code.
                0 -> code = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code",
                        "code", reader)
            }
        }
        reader.endObject()
        return MobileRedeemLicenseRequest(
            code = code ?: throw Util.missingProperty("code", "code", reader)
        )
    }

    /**
     * Writes exactly one key; a null request is rejected rather than written as JSON null, so
     * callers that need null must wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: MobileRedeemLicenseRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        this.stringAdapter.toJson(writer, value_.code)
        writer.endObject()
    }
}
