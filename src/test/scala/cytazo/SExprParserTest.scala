/*
 * Checks SExprParser against fixed inputs: one nested expression, a two-command text with
 * semicolon comments, the same text read back from a temporary file, the attribute and comment
 * helpers, numerals and decimals, and error messages. The input and commands fields pair source
 * text with its expected parse for two tests.
 */
package cytazo

import org.junit.Assert._
import org.junit.Test
import java.nio.file.Files

class SExprParserTest {
  import SExprParser._

  val input = "(set-logic ; pick a logic\n  QF_LIA) ; then check\n(check-sat)"
  val commands = List(SExprList(List(Symbol("set-logic"), Symbol("QF_LIA"))), SExprList(List(Symbol("check-sat"))))

  /**
   * Returns the message carried by a thrown Error; if f finishes normally, fail ends the test
   * first.
   */
  def error(f : => Any) : String = try { f; fail("no error"); "" } catch { case Error(s) => s }

  @Test def parsesOneSExpr() : Unit = {
    assertEquals(SExprList(List(Symbol("f"), Numeral(12), SExprList(List(Decimal(Rat(325, 100)),
      StringSExpr("s t"), Symbol("a b"), Keyword(":named"))))),
      parseSExpr("(f 12 (3.25 \"s t\" |a b| :named))"))
  }

  @Test def parsesInputDroppingComments() : Unit = {
    assertEquals(commands, parseSExprs(input))
    assertEquals(Nil, parseSExprs(""))
  }

  @Test def parsesFile() : Unit = {
    val file = Files.createTempFile("input", ".smt2")
    Files.writeString(file, input)
    assertEquals(commands, parseSMTLibFile(file.toString))
  }

  @Test def grammarParsers() : Unit = {
    val named = parser.parseAll(parser.pAttribute, ":named a1").get
    assertEquals((Keyword(":named"), Some(Symbol("a1"))), (named._1, named._2))
    // A keyword with no value after it yields None as its second part.
    assertEquals(None, parser.parseAll(parser.pAttribute, ":named").get._2)
    assertTrue(isComment(parseSExpr("; note")))
    assertFalse(isComment(parseSExpr("(f a)")))
  }

  @Test def numeralsAndDecimals() : Unit = {
    // Decimals stay unreduced: "0.5" gives Rat(5, 10).
    assertEquals(List(Numeral(0), Numeral(12), Decimal(Rat(5, 10)), Decimal(Rat(325, 100))),
      List("0", "12", "0.5", "3.25").map(parseSExpr))
  }

  @Test def errors() : Unit = {
    assertEquals("Failed to parse input file: (line 2, column 5):", error(parseSExprs("(a)\n  (b")).linesIterator.next())
    // This value is larger than the largest Int, 2147483647, so it must fail.
    assertEquals("Failed to parse input file", error(parseSExpr("12345678901")))
  }
}
