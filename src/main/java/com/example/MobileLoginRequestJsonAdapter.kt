/*
 * Reads and writes MobileLoginRequest as a JSON object with two required string fields. fromJson
 * matches keys through the options table, skips unknown keys and builds the request only after the
 * object closes; toJson writes both fields in order.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class MobileLoginRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MobileLoginRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("username", "password")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  /**
   * Capacity 40 is the exact length: 21 characters of prefix, 18 of the type name and the closing
   * parenthesis.
   */
  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("MobileLoginRequest").append(')') }

  public override fun fromJson(reader: JsonReader): MobileLoginRequest {
    var username: String? = null
    var password: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, so the last one wins.
      when (reader.selectName(options)) {
        0 -> {
          // username was declared non-null so we don't expect encounter nulls
          username = stringAdapter.fromJson(reader)
          if (username == null) {
            throw Util.unexpectedNull("username", "username", reader)
          }
        }
        1 -> {
          // password was declared non-null so we don't expect encounter nulls
          password = stringAdapter.fromJson(reader)
          if (password == null) {
            throw Util.unexpectedNull("password", "password", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared throws missingProperty here, while a key present with JSON null
    // has already thrown unexpectedNull in the loop.
    return MobileLoginRequest(
        username = username ?: throw Util.missingProperty("username", "username", reader),
        password = password ?: throw Util.missingProperty("password", "password", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, `value_`: MobileLoginRequest?) {
    // Null is rejected because this adapter is not null-safe; callers that need null must wrap it
    // with nullSafe().
    if (`value_` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("username")
    stringAdapter.toJson(writer, `value_`.username)
    writer.name("password")
    stringAdapter.toJson(writer, `value_`.password)
    writer.endObject()
  }
}
