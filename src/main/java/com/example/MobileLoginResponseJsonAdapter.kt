/*
 * Converts between JSON and MobileLoginResponse, whose message, token and user default to null.
 * fromJson hands values to boolean, nullable string and nullable MobileUserData adapters and
 * tracks in a bitmask which of those three keys appeared. If all three appeared it calls the
 * primary constructor directly. Otherwise it calls the synthetic defaults constructor through
 * reflection, cached in constructorRef after the first lookup. toJson writes the four fields in
 * declaration order.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

internal class MobileLoginResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MobileLoginResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "token",
      "user")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  /**
   * Shared by message and token, since both are nullable strings.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  private val nullableMobileUserDataAdapter: JsonAdapter<MobileUserData?> =
      moshi.adapter(MobileUserData::class.java, emptySet(), "user")

  @Volatile
  private var constructorRef: Constructor<MobileLoginResponse>? = null

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("MobileLoginResponse").append(')') }

  public override fun fromJson(reader: JsonReader): MobileLoginResponse {
    var success: Boolean? = null
    var message: String? = null
    var token: String? = null
    var user: MobileUserData? = null
    // Bits 1 to 3 stand for message, token and user; success at bit 0 is never tracked because it
    // has no default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // success was declared non-null so we don't expect encounter nulls
          success = booleanAdapter.fromJson(reader)
          if (success == null) {
            throw Util.unexpectedNull("success", "success", reader)
          }
        }
        1 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 1).inv()
        }
        2 -> {
          token = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 2).inv()
        }
        3 -> {
          user = nullableMobileUserDataAdapter.fromJson(reader)
          mask = mask and (1 shl 3).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff1 is -1 with bits 1, 2 and 3 cleared; e.g. {"success":true,"token":"t"} gives mask
    // 0xfffffffb, so the reflective branch runs and message and user take their null defaults.
    return if (mask == 0xfffffff1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      MobileLoginResponse(
          success = success ?: throw Util.missingProperty("success", "success", reader),
          message = message,
          token = token,
          user = user
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<MobileLoginResponse> = this.constructorRef ?:
          MobileLoginResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          String::class.java, String::class.java, MobileUserData::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The mask tells the synthetic constructor which arguments to replace with defaults; the
      // trailing null fills the DefaultConstructorMarker slot.
      localConstructor.newInstance(
          success ?: throw Util.missingProperty("success", "success", reader),
          message,
          token,
          user,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, `value_`: MobileLoginResponse?) {
    if (`value_` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Null fields are handed to the writer too; whether they appear in the output depends on the
    // writer's serializeNulls setting.
    writer.name("success")
    booleanAdapter.toJson(writer, `value_`.success)
    writer.name("message")
    nullableStringAdapter.toJson(writer, `value_`.message)
    writer.name("token")
    nullableStringAdapter.toJson(writer, `value_`.token)
    writer.name("user")
    nullableMobileUserDataAdapter.toJson(writer, `value_`.user)
    writer.endObject()
  }
}
