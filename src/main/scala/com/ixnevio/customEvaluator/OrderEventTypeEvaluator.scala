package com.ixnevio.customEvaluator

import com.ixnevio.apiInterfaces.UserDefinedGroupByOperation
import org.apache.spark.sql.Row

class OrderEventTypeEvaluator extends UserDefinedGroupByOperation with Serializable {

  /**
   * computes Modified Event Type Code
   * @param key group key
   * @param rowItr rows of the group
   * @return Iterator[Row]
   */
  override def groupByOperationFunction(key: String, rowItr: Iterator[Row]): Iterator[Row] = {
    val seq = rowItr.toSeq
    // Order matters for the flags below; the ids compare as numbers, so "9" sorts before "10".
    var sortedRowSeq = seq.sortBy(x => BigInt(x.getAs[String]("OrderEventId")))
    var isNew = false
    var isRoute = false
    var alteredRowSeq: Seq[Row] = Seq.empty[Row]
    for (i <- 0 to (sortedRowSeq.length - 1)) {
      val row =
        // Codes other than these four raise a MatchError, and a null code fails on toString.
        sortedRowSeq(i).getAs[AnyRef]("EventTypeCode").toString match {
          case "OM" => {
            val row = {
              if (isNew && isRoute) addCATEventTypeCode("MEMR", sortedRowSeq(i))
              else addCATEventTypeCode("MEOM", sortedRowSeq(i))
            }
            // Each OM clears the route flag, so a later MEMR needs a fresh ORT; isNew stays set
            // for the group.
            isRoute = false
            row
          }
          case "NW" => {
            isNew = true
            addCATEventTypeCode("MENO", sortedRowSeq(i))
          }
          case "ORT" => {
            isRoute = true
            addCATEventTypeCode("MEOR", sortedRowSeq(i))
          }
          case "OC" => addCATEventTypeCode("MEOC", sortedRowSeq(i))

        }
      alteredRowSeq = alteredRowSeq :+ row
    }
    alteredRowSeq.toIterator
  }

  /**
   * Appends the given Modified Event Type code to the row
   * @param modifyEventTypeCode code to append
   * @param row source row
   * @return newly created Row with appended Modified Event Type Code
   */
  private def addCATEventTypeCode(modifyEventTypeCode: String, row: Row): Row = {
    val newRowSeq = getModifiedSeq(row, modifyEventTypeCode)
    // The new row has no schema; the code sits in the last position.
    Row.fromSeq(newRowSeq)
  }

  /**
   * Creates the row's values with the event code appended
   * @param row source row
   * @param eventCode code to append
   * @return values of the row followed by the event code
   */
  private def getModifiedSeq(row: Row, eventCode: String): Seq[Any] = {
    row.toSeq :+ eventCode
  }
}
