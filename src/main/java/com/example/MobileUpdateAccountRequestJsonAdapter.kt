/*
 * Converts MobileUpdateAccountRequest to and from a JSON object with Moshi. fromJson reads each
 * known key into a local and clears a bit in a mask for each optional key it sees. It then calls
 * the constructor directly, or uses a reflective defaults constructor cached in constructorRef.
 * toJson writes all four keys back in a fixed order.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MobileUpdateAccountRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MobileUpdateAccountRequest>() {
  /**
   * The key order here fixes the index selectName returns, so it must match the when branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("display_name", "email",
      "whatsapp_number", "business_name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "display_name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "email")

  @Volatile
  private var constructorRef: Constructor<MobileUpdateAccountRequest>? = null

  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("MobileUpdateAccountRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): MobileUpdateAccountRequest {
    var display_name: String? = null
    var email: String? = null
    var whatsapp_number: String? = null
    var business_name: String? = null
    // All bits start set, and reading key n clears bit n, so a bit still set at the end tells the
    // defaults constructor to use its default for that parameter.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // An explicit JSON null fails here at once, while a missing key fails only after the
            // object ends.
            display_name = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("display_name", "display_name", reader)
        }
        1 -> {
            email = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
            whatsapp_number = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
            business_name = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 3).inv()
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -15 is -1 with bits 1, 2 and 3 cleared (2 + 4 + 8 = 14), so all three optional keys were
    // present. If only display_name and email arrive, mask0 is -3 and the else branch runs.
    if (mask0 == -15) {
      return MobileUpdateAccountRequest(
        display_name = display_name ?:
            throw Util.missingProperty("display_name", "display_name", reader),
        email = email,
        whatsapp_number = whatsapp_number,
        business_name = business_name,
      )
    } else {
      // The lookup happens on the first call that needs defaults, and later calls reuse the stored
      // constructor.
      val localConstructor = constructorRef ?:
          MobileUpdateAccountRequest::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              constructorRef = it
          }
      return localConstructor.newInstance(
          display_name ?: throw Util.missingProperty("display_name", "display_name", reader),
          email,
          whatsapp_number,
          business_name,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MobileUpdateAccountRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("display_name")
    stringAdapter.toJson(writer, value_.display_name)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("whatsapp_number")
    nullableStringAdapter.toJson(writer, value_.whatsapp_number)
    writer.name("business_name")
    nullableStringAdapter.toJson(writer, value_.business_name)
    writer.endObject()
  }
}
