/*
 * Gives each row of a group a CAT event code based on its EventTypeCode, walking rows in ascending
 * OrderEventId so that earlier events set flags that later ones read. The helpers add the code as
 * one extra trailing column.
 */
package com.ixnevio.transformations.customtransformation

import com.ixnevio.apiInterfaces.UserDefinedGroupByOperation
import org.apache.spark.sql._

class OrderEventTypeEvaluator extends UserDefinedGroupByOperation with Serializable {


  override def groupByOperationFunction(key: String, rowItr: Iterator[Row]): Iterator[Row] = {

    val seq = rowItr.toSeq
    // Sorted by OrderEventId as a number, so "9" comes before "10".
    val sortedRowSeq = seq.sortBy(row => BigInt(row.getAs[String]("OrderEventId")))
    // isNew stays set once any NW is seen, but isRoute is cleared after each OM. So with NW, ORT,
    // OM, OM, only the first OM gets MEMR.
    var isNew = false
    var isRoute = false

    var alteredRowSeq = Seq.empty[Row]
    for(i <- 0 to sortedRowSeq.length-1) {

        // Any code other than these four throws a MatchError, because the match has no default
        // case.
        val row = sortedRowSeq(i).getAs[String]("EventTypeCode").toString match {
          case "NW" =>
            isNew = true
            addCATEventTypeCode("MENO", sortedRowSeq(i))

          case "ORT" =>
            isRoute = true
            addCATEventTypeCode("MEOR", sortedRowSeq(i))

          case "OM" =>
            val r = if (isNew & isRoute) addCATEventTypeCode("MEMR", sortedRowSeq(i))
                   else addCATEventTypeCode("MEOM", sortedRowSeq(i))
            isRoute = false
            r
          case "OC" =>
            addCATEventTypeCode("MEOC", sortedRowSeq(i))
        }
        alteredRowSeq = alteredRowSeq :+ row
    }
    alteredRowSeq.toIterator
  }

  private def addCATEventTypeCode(modifyEventTypeCode: String, row: Row): Row = {
    val newRowSeq = getModifiedSeq(row, modifyEventTypeCode)
    Row.fromSeq(newRowSeq)
  }

  /**
   * The code is appended after all existing fields, so each output row is one column wider than
   * its input.
   */
  private def getModifiedSeq(row: Row, eventCode: String): Seq[Any] = row.toSeq :+ eventCode
}
