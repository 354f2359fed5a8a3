package com.ixnevio.apiInterfaces

import org.apache.spark.sql.Row

/**
 * A custom operation that the pipeline host calls on each input row; each row may give any number of rows.
 */
trait UserDefinedFlatMap {
  def flatMapCustomFunction(row: Row): Iterator[Row]
}
