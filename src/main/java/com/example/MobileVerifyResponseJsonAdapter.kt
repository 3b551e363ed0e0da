/*
 * Converts MobileVerifyResponse to and from JSON with Moshi, using one per-type adapter for each
 * field. fromJson reads names in any order, skips unknown ones, and records in a bit mask which
 * defaulted fields appeared. It then picks the primary constructor or the reflective defaults
 * constructor. toJson writes all five fields in declaration order.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MobileVerifyResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MobileVerifyResponse>() {
  /**
   * selectName returns the index of a name in this list, and the when branches in fromJson switch
   * on that index, so the order must match them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "payment_id",
      "verified", "verified_by_name", "message")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "payment_id")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "verified")

  /**
   * Shared by verified_by_name and message.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "verified_by_name")

  /**
   * Filled on the first reflective lookup in fromJson and reused afterwards.
   */
  @Volatile
  private var constructorRef: Constructor<MobileVerifyResponse>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("MobileVerifyResponse").append(')')
    }

  override fun fromJson(reader: JsonReader): MobileVerifyResponse? {
    var success: Boolean? = null
    var payment_id: Long? = null
    var verified: Boolean? = null
    var verified_by_name: String? = null
    var message: String? = null
    // Starts with every bit set; reading payment_id, verified, verified_by_name or message clears
    // bit 1, 2, 3 or 4, while bit 0 for success is never cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null throws here; an absent success throws missingProperty after the
          // object ends.
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
        }
        1 -> {
          // An explicit JSON null still clears the bit, so the field counts as present.
          payment_id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000002.inv())
        }
        2 -> {
          verified = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000004.inv())
        }
        3 -> {
          verified_by_name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000008.inv())
        }
        4 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000010.inv())
        }
      }
    }
    reader.endObject()
    // 0xffffffe1 is every bit except 0x1E, meaning all four defaulted fields were read. Example:
    // reading only success and message gives -1 and not 0x10 = 0xffffffef, so the reflective path
    // runs.
    return if (mask0 == 0xffffffe1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      MobileVerifyResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        payment_id = payment_id,
        verified = verified,
        verified_by_name = verified_by_name,
        message = message
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      // Property order: success, payment_id, verified, verified_by_name, message
      val localConstructor: Constructor<MobileVerifyResponse> = this.constructorRef
          ?: MobileVerifyResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
              Long::class.javaObjectType, Boolean::class.javaObjectType, String::class.java,
              String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // The mask tells the constructor which parameters to replace with their defaults, and the
      // trailing null fills the marker parameter.
      localConstructor.newInstance(
        success ?: throw Util.missingProperty("success", "success", reader),
        payment_id,
        verified,
        verified_by_name,
        message,
        mask0,
        null
      )
    }
  }

  /**
   * Every field name is written even when its value is null.
   */
  override fun toJson(writer: JsonWriter, value_: MobileVerifyResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("payment_id")
    nullableLongAdapter.toJson(writer, value_.payment_id)
    writer.name("verified")
    nullableBooleanAdapter.toJson(writer, value_.verified)
    writer.name("verified_by_name")
    nullableStringAdapter.toJson(writer, value_.verified_by_name)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }

}
