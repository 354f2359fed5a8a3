/*
 * Collapses the rows of one group into a single row. Rows are ordered by their parsed
 * recordTimeStamp, and the earliest becomes the base. Each later row then overwrites only the
 * columns where it is non-null.
 */
package com.ixnevio

import java.text.SimpleDateFormat
import java.util.TimeZone

import com.ixnevio.apiInterfaces.UserDefinedGroupByOperation
import org.apache.spark.sql.Row

import scala.collection.mutable.ListBuffer 

class DeltaResolver extends UserDefinedGroupByOperation with Serializable {
  val rawFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
  rawFormat.setTimeZone(TimeZone.getTimeZone("IST"))
  
  override def groupByOperationFunction(key: String, rowItr: Iterator[Row]): Iterator[Row] = {
   
    // sortBy is stable, so rows with equal timestamps keep their incoming order and the later one
    // still wins. An unparsable timestamp throws ParseException.
    val sortedRows = rowItr.toSeq.sortBy { row =>
      {
        rawFormat.parse(row.getAs[String]("recordTimeStamp"))
      }
    }
    // Empty means no base row has been taken yet; a group with no rows yields one empty Row.
    var updatedRow = Row.empty
    // Apply the deltas in time order: non-null values of a later row override earlier ones
    sortedRows.foreach(deltaRow => {
      if (updatedRow.length == 0) {
        updatedRow = deltaRow
      } else {
        var mergedDeltaRow = ListBuffer.empty[Any];
        // Loops over the base row's width, so every delta row needs at least that many columns.
        // Example: base (a, null, c) and then delta (null, b, d) gives (a, b, d).
        for (i <- 0 to updatedRow.length - 1) {
          if (deltaRow.get(i) == null)
            mergedDeltaRow.append(updatedRow.get(i))
          else
            mergedDeltaRow.append(deltaRow.get(i))
        }
        updatedRow = Row.fromSeq(mergedDeltaRow)
      }

    })

    Iterator(updatedRow)

  }
}
