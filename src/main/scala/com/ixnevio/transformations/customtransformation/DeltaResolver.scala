package com.ixnevio.transformations.customtransformation

import java.text.SimpleDateFormat
import java.util.TimeZone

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
      val rawFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSXXX")
      rawFormat.setTimeZone(TimeZone.getTimeZone("IST"))

      // Sorted as parsed dates, not strings; an unparsable timestamp throws before merging starts.
      val sortedRows = rowItr.toSeq.sortBy(row => rawFormat.parse(row.getAs[String]("recordTimeStamp")))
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
      // Failures are only printed; the rows merged so far, or an empty Row, are returned.
      case ex: Exception =>
        ex.printStackTrace()
    }
    Iterator(updatedRow)
  }
}
