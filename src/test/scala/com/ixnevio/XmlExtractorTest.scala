/*
 * Runs XmlExtractor on XML held in a single value column, the shape that a wholetext text read
 * gives, and checks that XmlRecordProcessor.main prints its sample record as key -> value pairs.
 */
package com.ixnevio

import java.io.ByteArrayOutputStream

import org.apache.spark.sql.catalyst.expressions.GenericRowWithSchema
import org.apache.spark.sql.types.{StringType, StructField, StructType}
import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.Test

class XmlExtractorTest {

  private def extract(xml: String) = {
    val row = new GenericRowWithSchema(Array(xml), StructType(Seq(StructField("value", StringType))))
    new XmlExtractor().flatMapCustomFunction(row).toList
  }

  @Test def givesOneRowPerMessageUnitAtAnyDepth(): Unit = {
    val rows = extract("<Root><MessageUnit><AfterImage>{\"id\":1}</AfterImage>" +
      "<SchemaLastModifiedDate>2019-02-20</SchemaLastModifiedDate></MessageUnit>" +
      "<Batch><MessageUnit><AfterImage>{\"id\":2}</AfterImage>" +
      "<SchemaLastModifiedDate>2019-02-21</SchemaLastModifiedDate></MessageUnit></Batch></Root>")
    assertEquals(List("{\"id\":1}" -> "2019-02-20", "{\"id\":2}" -> "2019-02-21"),
      rows.map(row => row.getAs[String]("AfterImage") -> row.getAs[String]("SchemaLastModifiedDate")))
  }

  /**
   * An unclosed document gives an empty list, not an exception.
   */
  @Test def malformedXmlGivesNoRow(): Unit = assertEquals(Nil, extract("<Root><MessageUnit>"))

  @Test def mainPrintsTheSampleRecordAsPairs(): Unit = {
    val out = new ByteArrayOutputStream
    // Console.withOut catches what main prints with println, and each failure message shows the
    // whole output.
    Console.withOut(out)(XmlRecordProcessor.main(Array.empty))
    val printed = out.toString
    assertTrue(printed, printed.contains("AELREF -> 221,"))
    assertTrue(printed, printed.contains("AELEXTNBR -> 07-01-16 35585757"))
    // (?s) lets the pattern span lines; a comma or closing parenthesis right after the arrow means
    // that NONTRCIND has an empty value.
    assertTrue(printed, printed.matches("(?s).*NONTRCIND -> [,)].*"))
  }
}
