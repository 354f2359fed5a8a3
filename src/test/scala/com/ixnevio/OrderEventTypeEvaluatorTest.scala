/*
 * Checks that two OrderEventTypeEvaluator classes sort one order key's events by numeric
 * OrderEventId and append a fourth column mapped from each event type code and the codes before
 * it.
 */
package com.ixnevio

import com.ixnevio.apiInterfaces.UserDefinedGroupByOperation
import org.apache.spark.sql.Row
import org.apache.spark.sql.catalyst.expressions.GenericRowWithSchema
import org.apache.spark.sql.types.{StringType, StructField, StructType}
import org.junit.Assert.assertEquals
import org.junit.Test

class OrderEventTypeEvaluatorTest {

  private val schema = StructType(Seq("orderKey", "OrderEventId", "EventTypeCode").map(StructField(_, StringType)))

  /**
   * Every row gets order key A and the call uses the same key, so all the events form one group.
   */
  private def evaluate(evaluator: UserDefinedGroupByOperation, events: (String, String)*) =
    evaluator.groupByOperationFunction("A",
      events.map { case (id, code) => new GenericRowWithSchema(Array("A", id, code), schema): Row }.iterator).toList

  /**
   * In the first case NW, ORT and OM map to MENO, MEOR and MEMR, a later OM maps to MEOM and OC to
   * MEOC; with no NW before the route, the OM stays MEOM.
   */
  private def assertCodes(evaluator: UserDefinedGroupByOperation): Unit = {
    assertEquals(
      List(Row("A", "1", "NW", "MENO"), Row("A", "2", "ORT", "MEOR"), Row("A", "3", "OM", "MEMR"),
        Row("A", "4", "OM", "MEOM"), Row("A", "5", "OC", "MEOC")),
      evaluate(evaluator, "3" -> "OM", "5" -> "OC", "1" -> "NW", "4" -> "OM", "2" -> "ORT"))
    // Routed but never new: a modification, not a modification after route.
    assertEquals(List(Row("A", "1", "ORT", "MEOR"), Row("A", "2", "OM", "MEOM")),
      evaluate(evaluator, "2" -> "OM", "1" -> "ORT"))
    // Ids compare as numbers: 9 comes before 10.
    assertEquals(List(Row("A", "8", "NW", "MENO"), Row("A", "9", "ORT", "MEOR"), Row("A", "10", "OM", "MEMR")),
      evaluate(evaluator, "10" -> "OM", "8" -> "NW", "9" -> "ORT"))
  }

  @Test def appendsModifiedEventTypeCodes(): Unit = assertCodes(new customEvaluator.OrderEventTypeEvaluator)

  @Test def transformationsEvaluatorAppendsModifiedEventTypeCodes(): Unit =
    assertCodes(new transformations.customtransformation.OrderEventTypeEvaluator)
}
