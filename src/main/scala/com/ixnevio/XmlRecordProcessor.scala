/*
 * process parses an XML string and returns one row per MessageUnit element, holding the text of
 * its first AfterImage and first SchemaLastModifiedDate descendants. main stands apart and turns
 * the sample record into a key/value map by plain string splitting.
 */
package com.ixnevio

import scala.collection.mutable.ListBuffer
import org.apache.spark.sql.Row
import javax.xml.parsers.DocumentBuilderFactory
import java.io.ByteArrayInputStream
import org.w3c.dom.Element
import javax.xml.parsers.ParserConfigurationException
import org.xml.sax.SAXException
import java.io.IOException
import org.apache.spark.sql.catalyst.expressions.GenericRowWithSchema
import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.types.StructField
import org.apache.spark.sql.types.DataTypes

object XmlRecordProcessor {

  val sampleRecord = "{\"AELREF\":221, \"GLB_DTIME\":\"20190220\", \"AEGREF\":1,\"AELBRNPFX\":312, \"AELCLDDTE\":12, \"AELEXTNBR\":\"07-01-16 35585757\", "+
  "\"AELITNNBR\":635585757, \"AELLOC\":0, \"AELMNDTYP\":4, \"AELOPNDTE\":20181212, \"AELPRDTYP\":1, \"AELSTA\":3, \"AELSUBTYP\":4, \"AELTYP\":0, \"EXTNBRNRM\":\"07011635585757\", "+
  "\"LASAMDDTE\":20190220, \"LASAMDTIM\":20190220, \"LASBUDIDY\":0, \"LASUSRIDF\":\"20946F\", \"MNTFLD\":\"A\", \"NONTRCIND\":\"\", \"NONWDLIND\":\"\", \"OWNIDF\":1, \"PRDIDF\":1,"+
  "\"RTIUPDIND\":\"\",\"SANLVLCDE\":0,\"UPDNBR\":12,\"STASPSIND\":\"\"}";
  
  
  def main(args: Array[String]): Unit = {
    // Braces are stripped and the text is split on commas. Each key is the part before the first
    // colon; each value is the part between the first and second colons. Quotes are removed, but
    // only keys are trimmed.
    val result = sampleRecord.replaceAll("(\\{|\\})", "").split(",").map ( x => ( x.split(":")(0).replaceAll("\"", "").trim(),x.split(":")(1).replaceAll("\"", ""))).toMap
    println(result)
  }
  def process(rawXml: String) = {
  
    // Every row built below shares this all-string schema, so its fields can be read by name.
    var fields = Array(
      new StructField("AfterImage", DataTypes.StringType),
      new StructField("SchemaLastModifiedDate", DataTypes.StringType))
    var schema = new StructType(fields)

    val jsonMessages = new ListBuffer[Row];
    val factory = DocumentBuilderFactory.newInstance();
    try {
      // Do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setXIncludeAware(false);
      factory.setExpandEntityReferences(false);

      val builder = factory.newDocumentBuilder();
      val document = builder.parse(new ByteArrayInputStream(rawXml.getBytes()));
      document.getDocumentElement().normalize();
      val root = document.getDocumentElement();

      // Descendants at any depth are matched, in document order.
      val nodeList = root.getElementsByTagName("MessageUnit");
      for (i <- 0 to nodeList.getLength()-1) {
        val node = nodeList.item(i);
        val messagePayload = node.asInstanceOf[Element];
        // getTextContent concatenates all text beneath the first AfterImage found anywhere inside
        // the unit.
        val afterImage = messagePayload.getElementsByTagName("AfterImage").item(0).getTextContent();
        val schemaLastModifiedDate = messagePayload.getElementsByTagName("SchemaLastModifiedDate").item(0).getTextContent();
        val row = new GenericRowWithSchema(Array(afterImage, schemaLastModifiedDate), schema);
        jsonMessages.append(row)
      }

    } catch {
      // Failures are printed, not rethrown. The caller gets whatever rows were collected before
      // the failure, which is empty when parsing itself fails.
      case e: ParserConfigurationException =>
        e.printStackTrace();
      case e: SAXException =>
        e.printStackTrace();
      case e: IOException =>
        e.printStackTrace();
    }
    jsonMessages
  }
}
