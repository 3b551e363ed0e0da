/*
 * Converts DeviceLinkResponse to and from JSON, reading nine snake_case keys through boolean,
 * nullable string and nullable Int adapters fetched from Moshi. While reading, a bit mask records
 * which of the four defaulted properties appeared. When all four appeared, the primary constructor
 * is called directly. Otherwise a reflected Kotlin default-argument constructor is looked up,
 * cached and passed the mask, so the omitted fields take their declared defaults.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceLinkResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DeviceLinkResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "device_token",
      "user_token", "user_name", "user_role", "business_id", "business_name", "payment_app",
      "message")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "deviceToken")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "businessId")

  @Volatile
  private var constructorRef: Constructor<DeviceLinkResponse>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("DeviceLinkResponse").append(')') }

  @OptIn(ExperimentalStdlibApi::class)
  override fun fromJson(reader: JsonReader): DeviceLinkResponse {
    var success: Boolean? = null
    var deviceToken: String? = null
    var userToken: String? = null
    var userName: String? = null
    var userRole: String? = null
    var businessId: Int? = null
    var businessName: String? = null
    var paymentApp: String? = null
    var message: String? = null
    // The mask starts with every bit set. Clearing bit n means parameter n was present in the
    // JSON, so that parameter must not fall back to its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // success has no default and is a primitive, so an explicit null fails immediately.
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        // Keys without a default clear no bit, because whether absent or null, they are passed as
        // null either way.
        1 -> deviceToken = nullableStringAdapter.fromJson(reader)
        2 -> {
          userToken = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          userName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          userRole = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> businessId = nullableIntAdapter.fromJson(reader)
        6 -> businessName = nullableStringAdapter.fromJson(reader)
        7 -> paymentApp = nullableStringAdapter.fromJson(reader)
        8 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 256.inv()
        }
      }
    }
    reader.endObject()
    // 0xfffffee3 is -1 with bits 2, 3, 4 and 8 cleared (4+8+16+256=284=0x11c). Equality therefore
    // means userToken, userName, userRole and message were all read, so no default is needed.
    if (mask0 == 0xfffffee3.toInt()) {
      return DeviceLinkResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        deviceToken = deviceToken,
        userToken = userToken,
        userName = userName,
        userRole = userRole,
        businessId = businessId,
        businessName = businessName,
        paymentApp = paymentApp,
        message = message,
      )
    } else {
      // The parameters mirror the nine properties, followed by an Int mask and the
      // default-constructor marker. The mask tells the constructor which arguments to replace with
      // their defaults: for example, a body holding only success and message leaves bits 2, 3 and
      // 4 set.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          DeviceLinkResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaObjectType, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // The trailing null fills the marker slot, which only serves to distinguish the synthetic
      // constructor's signature.
      return localConstructor.newInstance(
          success ?: throw Util.missingProperty("success", "success", reader),
          deviceToken,
          userToken,
          userName,
          userRole,
          businessId,
          businessName,
          paymentApp,
          message,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, `value_`: DeviceLinkResponse?) {
      if (`value_` == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("success")
      booleanAdapter.toJson(writer, `value_`.success)
      writer.name("device_token")
      nullableStringAdapter.toJson(writer, `value_`.deviceToken)
      writer.name("user_token")
      nullableStringAdapter.toJson(writer, `value_`.userToken)
      writer.name("user_name")
      nullableStringAdapter.toJson(writer, `value_`.userName)
      writer.name("user_role")
      nullableStringAdapter.toJson(writer, `value_`.userRole)
      writer.name("business_id")
      nullableIntAdapter.toJson(writer, `value_`.businessId)
      writer.name("business_name")
      nullableStringAdapter.toJson(writer, `value_`.businessName)
      writer.name("payment_app")
      nullableStringAdapter.toJson(writer, `value_`.paymentApp)
      writer.name("message")
      nullableStringAdapter.toJson(writer, `value_`.message)
      writer.endObject()
  }
}
