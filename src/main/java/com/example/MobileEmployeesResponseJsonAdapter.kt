/*
 * Converts between a JSON object and MobileEmployeesResponse using Moshi's streaming reader and
 * writer. fromJson matches keys against the options table and hands each value to a boolean or
 * list adapter built once in the constructor. It also records in a bitmask which of the fields
 * with defaults were present. When both were present it calls the primary constructor; otherwise
 * it calls Kotlin's synthetic defaults constructor through reflection, cached in constructorRef.
 * toJson writes all three fields back in a fixed order.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

internal class MobileEmployeesResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MobileEmployeesResponse>() {
  /**
   * Key order matters: selectName returns the index of the matched key, so 0, 1 and 2 in fromJson
   * stand for success, global_notifications_enabled and employees.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success",
      "global_notifications_enabled", "employees")

  /**
   * One boolean adapter serves both success and global_notifications_enabled.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val nullableListOfEmployeeMobileModelAdapter:
      JsonAdapter<List<EmployeeMobileModel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EmployeeMobileModel::class.java),
      emptySet(), "employees")

  @Volatile
  private var constructorRef: Constructor<MobileEmployeesResponse>? = null

  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("MobileEmployeesResponse").append(')') }

  public override fun fromJson(reader: JsonReader): MobileEmployeesResponse {
    var success: Boolean? = null
    var global_notifications_enabled: Boolean? = false
    var employees: List<EmployeeMobileModel>? = null
    // -1 sets every bit; bit n is cleared when the parameter at position n is read, and only bits
    // 1 and 2 are ever cleared.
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
          // global_notifications_enabled was declared non-null so we don't expect encounter nulls
          global_notifications_enabled = booleanAdapter.fromJson(reader)
          if (global_notifications_enabled == null) {
            throw Util.unexpectedNull("global_notifications_enabled",
                "global_notifications_enabled", reader)
          }
          mask = mask and (1 shl 1).inv()
        }
        2 -> {
          employees = nullableListOfEmployeeMobileModelAdapter.fromJson(reader)
          // An explicit JSON null still clears the bit, so null is passed rather than the
          // constructor's default.
          mask = mask and (1 shl 2).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff9 is -1 with bits 1 and 2 cleared, so it matches only when both keys appeared; e.g.
    // {"success":true} leaves mask at -1 and takes the reflective branch.
    return if (mask == 0xfffffff9.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      MobileEmployeesResponse(
          success = success ?: throw Util.missingProperty("success", "success", reader),
          global_notifications_enabled = global_notifications_enabled!!,
          employees = employees
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<MobileEmployeesResponse> = this.constructorRef ?:
          MobileEmployeesResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          success ?: throw Util.missingProperty("success", "success", reader),
          global_notifications_enabled,
          employees,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, `value_`: MobileEmployeesResponse?) {
    if (`value_` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, `value_`.success)
    writer.name("global_notifications_enabled")
    booleanAdapter.toJson(writer, `value_`.global_notifications_enabled)
    writer.name("employees")
    nullableListOfEmployeeMobileModelAdapter.toJson(writer, `value_`.employees)
    writer.endObject()
  }
}
