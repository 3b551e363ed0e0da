/*
 * Converts MobileVerifyRequest to and from a JSON object with one verified key using Moshi.
 * verified has no default, so fromJson needs no mask or defaults constructor and builds the object
 * directly. A missing or null verified throws, and unknown keys are skipped.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class MobileVerifyRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MobileVerifyRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("verified")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "verified")

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("MobileVerifyRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): MobileVerifyRequest {
    var verified: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // The primitive boolean adapter can still return null for a JSON null, which is
            // rejected here.
            verified = booleanAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("verified", "verified", reader)
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MobileVerifyRequest(
        verified = verified ?: throw Util.missingProperty("verified", "verified", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: MobileVerifyRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("verified")
    // The value is written as a JSON boolean under verified.
    booleanAdapter.toJson(writer, value_.verified)
    writer.endObject()
  }
}
