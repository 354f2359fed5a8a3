package com.ixnevio.transformations.customtransformation

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

import com.ixnevio.apiInterfaces.UserDefinedGroupByOperation
import org.apache.spark.sql._

import scala.collection.mutable.ListBuffer

class DeltaResolver extends UserDefinedGroupByOperation with Serializable {

  /***
   *  Merges the rows in timestamp order; a later non-null value overrides an earlier one.
   */

  override def groupByOperationFunction(key: String, rowItr: Iterator[Row]): Iterator[Row] = {
    var updatedRow: Row = Row.empty
    try {
      // The fraction is seven digits of a second and the offset comes from the text.
      val rawFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSXXX")

      // Sorted as parsed instants, not strings; an unparsable timestamp throws before merging starts.
      val sortedRows = rowItr.toSeq.sortBy(row => OffsetDateTime.parse(row.getAs[String]("recordTimeStamp"), rawFormat).toInstant)
      sortedRows.foreach(deltaRow => {

        if (updatedRow.length == 0) {
          updatedRow = deltaRow
        } else {
          val mergedDeltaRow = ListBuffer.empty[Any]
          // Newer non-null fields win: (1, null) then (null, 5) gives (1, 5).
          for (i <- 0 to updatedRow.length-1) {
            if (deltaRow.get(i) == null) {
              mergedDeltaRow.append(updatedRow.get(i))
            } else {
              mergedDeltaRow.append(deltaRow.get(i))
            }
          }
          updatedRow = Row.fromSeq(mergedDeltaRow)
        }
      })
    } catch {
      // Failures are printed and thrown on, so no empty or partly merged Row passes as the result.
      case ex: Exception =>
        ex.printStackTrace()
        throw ex
    }
    Iterator(updatedRow)
  }
}
