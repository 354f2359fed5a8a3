package com.ixnevio.apiInterfaces

import org.apache.spark.sql.Row

/**
 * A custom operation that the pipeline host calls once per group key with that key's rows.
 */
trait UserDefinedGroupByOperation {
  def groupByOperationFunction(key: String, rowItr: Iterator[Row]): Iterator[Row]
}
