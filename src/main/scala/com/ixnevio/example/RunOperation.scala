package com.ixnevio.example

import com.ixnevio.apiInterfaces.{UserDefinedFlatMap, UserDefinedGroupByOperation}
import org.apache.spark.sql.SparkSession

/**
 * Does the pipeline host's part for one operation: creates it by class name, runs it on the input
 * path and prints each output row.
 * Usage: RunOperation <operation class name> <input path> [<group-by column>]
 */
object RunOperation {

  def main(args: Array[String]): Unit = {
    val spark = SparkSession.builder().appName("RunOperation").getOrCreate()
    val output = Class.forName(args(0)).getDeclaredConstructor().newInstance() match {
      case operation: UserDefinedFlatMap =>
        // wholetext: each file is one row with its whole text in column 0
        spark.read.option("wholetext", "true").text(args(1)).rdd.flatMap(operation.flatMapCustomFunction)
      case operation: UserDefinedGroupByOperation =>
        val column = args(2)
        spark.read.json(args(1)).rdd.groupBy(row => String.valueOf(row.getAs[Any](column)))
          .flatMap { case (key, rows) => operation.groupByOperationFunction(key, rows.iterator) }
    }
    output.collect().foreach(println)
    spark.stop()
  }
}
