/*
 * Turns the XML text in column 0 of a row into one output row per MessageUnit element.
 */
package com.ixnevio

import org.apache.spark.sql.Row
import com.ixnevio.apiInterfaces.UserDefinedFlatMap

class XmlExtractor extends UserDefinedFlatMap with Serializable {
 
 override def flatMapCustomFunction(row: Row)  = {
    val rows = XmlRecordProcessor.process(row.getString(0))
    rows.iterator
  }
}
