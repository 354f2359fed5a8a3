/*
 * Checks that two DeltaResolver classes, one in this package and one in
 * transformations.customtransformation, merge one id's deltas into a single row through the
 * group-by interface. Each gets the same out-of-order deltas and must give the same result, and
 * the second also gets a sub-second ordering case and a bad time stamp.
 */
package com.ixnevio

import com.ixnevio.apiInterfaces.UserDefinedGroupByOperation
import org.apache.spark.sql.Row
import org.apache.spark.sql.catalyst.expressions.GenericRowWithSchema
import org.apache.spark.sql.types.{StringType, StructField, StructType}
import org.junit.Assert.assertEquals
import org.junit.Test

import java.time.format.DateTimeParseException

class DeltaResolverTest {

  private val schema = StructType(Seq("id", "name", "amount", "recordTimeStamp").map(StructField(_, StringType)))

  /**
   * The row keeps the schema so that its fields can be read by column name.
   */
  private def row(values: String*): Row = new GenericRowWithSchema(values.toArray, schema)

  // Given out of time order: the 10:00:02 delta comes first.
  private def assertMerges(resolver: UserDefinedGroupByOperation, fraction: String): Unit = {
    // Sorted by time, the deltas run a,5 then b,null then null,7; a null keeps the earlier value,
    // so name ends as b, amount as 7 and the time stamp as the latest.
    val merged = resolver.groupByOperationFunction("1", Iterator(
      row("1", null, "7", s"2019-02-20T10:00:02.$fraction+05:30"),
      row("1", "a", "5", s"2019-02-20T10:00:00.$fraction+05:30"),
      row("1", "b", null, s"2019-02-20T10:00:01.$fraction+05:30")))
    assertEquals(List(Row("1", "b", "7", s"2019-02-20T10:00:02.$fraction+05:30")), merged.toList)
  }

  @Test def mergesDeltasInTimeOrder(): Unit = assertMerges(new DeltaResolver, "123")

  @Test def transformationsResolverMergesDeltasInTimeOrder(): Unit = {
    assertMerges(new transformations.customtransformation.DeltaResolver, "1234567")
    // Seven fraction digits are parts of a second: .9000000 is 0.9 s, before the next whole second.
    val merged = new transformations.customtransformation.DeltaResolver().groupByOperationFunction("1", Iterator(
      row("1", "b", "6", "2019-02-20T10:00:01.0000000+05:30"), row("1", "a", "5", "2019-02-20T10:00:00.9000000+05:30")))
    assertEquals(List(Row("1", "b", "6", "2019-02-20T10:00:01.0000000+05:30")), merged.toList)
  }

  @Test(expected = classOf[DateTimeParseException])
  def transformationsResolverFailsOnAnUnparsableTimeStamp(): Unit =
    // The test never reads the returned iterator, so the parse must fail during the call itself.
    new transformations.customtransformation.DeltaResolver().groupByOperationFunction("1",
      Iterator(row("1", "a", "5", "2019-02-20T10:00:00.1234567+05:30"), row("1", "b", "6", "yesterday")))
}
