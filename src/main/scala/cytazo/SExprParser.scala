/*
 * Parses SMT-LIB style s-expression text into SExpr trees using packrat parser combinators.
 * Comments are parsed as a special "__comment__" application so each stays tied to where it
 * appeared, then dropped from every list and from the top-level results. The companion object
 * holds one shared parser and three entry points: a single expression, a string of expressions,
 * and a file. Each entry point turns a parse failure into an Error that reports the line, the
 * column and the failing input line.
 */
package cytazo

import util.parsing.combinator._

class SExprParser extends JavaTokenParsers with PackratParsers {
  lazy val SMTLibInput : PackratParser[List[SExpr]] = rep(pSExpr)
  lazy val pSExpr : PackratParser[SExpr] = pComment | pSpecConstant | pSymbol | pKeyword | pSExprList
  /**
   * Comments inside a list are removed here, so a nested list never contains the comment marker.
   */
  lazy val pSExprList : PackratParser[SExpr] = "("~>rep(pSExpr)<~")" ^^ { case list => SExprList(list.filterNot(SExprParser.isComment)) }

  lazy val pSpecConstant = pDecimal | pNumeral | pString

  /**
   * The guard stops a digit run followed by "." from being read as a numeral. Because of this, a
   * bare "0" or "12" matches here, while "12.5" fails and is left to pDecimal.
   */
  lazy val pNumeral : Parser[Numeral] = ("[1-9][0-9]*".r <~ guard(not("."))) ^^ { case numeral => Numeral(numeral.toInt) } |
    ("0" <~ guard(not("."))) ^^ { _ => Numeral(0) }
  /**
   * The digits are joined and scaled by a power of ten. For example, "3.25" gives n="3" and
   * d="25", which becomes Rat(325, 100).
   */
  lazy val pDecimal = ("[0-9]+".r ~ "." ~ "[0-9]+".r) ^^ { case n ~ _ ~ d => Decimal(Rat((n + d).toInt,("1"+"0"*d.length).toInt)) }

  // TODO: fix escape sequences
  lazy val pString : Parser[StringSExpr] = ( "\"[^\"]*\"".r ) ^^ { case s => StringSExpr(s.drop(1).dropRight(1)) }
  // symbols are anything not starting with a digit that contains only alphanumeric
  // characters and ~ ! @ $ % ^ & * _ - + = < > . ? /  as well as anything enclosed by | |
  lazy val baredSymbol : Parser[Symbol] = ( "\\|[^\\|]+\\|".r ) ^^ { case s => Symbol(s.drop(1).dropRight(1)) }
  /**
   * The bar-quoted form is tried only after the plain pattern fails. Its bars are stripped, and
   * "||" is rejected because the pattern requires at least one character between them.
   */
  lazy val pSymbol : Parser[Symbol] = ( "[-+<>/=a-zA-Z_!$@~%&*.?^][-+<>/=a-zA-Z0-9_!$@~%&*.?^]*".r ) ^^ { case s => Symbol(s) } | baredSymbol
  // keywords are anything in the symbol class with a leading :
  lazy val pKeyword : Parser[Keyword] = ( ":[-+<>/=a-zA-Z0-9_!$@~%&*.?^]*".r ) ^^ { case s => Keyword(s) }

  // We treat comment as an s-expression, to ensure the correct one is associated with a given command.
  // We then ensure they are stripped out of each list and at the end of parsing.
  lazy val pComment : Parser[SExprList] = ";.*".r ^^ { case c => FunApp1("__comment__",StringSExpr(c)) }

  lazy val pAttributeValue : Parser[SExpr] = pSpecConstant | pSymbol | pSExprList
  lazy val pAttribute : Parser[Keyword ~ Option[SExpr]] = pKeyword ~ opt(pAttributeValue)
}

object SExprParser {
  import java.io.FileReader

  case class Error(s : String) extends Exception

  val parser = new SExprParser

  def isComment(sexpr : SExpr) = {
    sexpr match {
      // This matches exactly the shape that pComment builds.
      case FunApp1("__comment__",c) => true
      case _ => false
    }
  }

  def parseSExpr(s : String) : SExpr = {
    try {
      parser.parseAll(parser.pSExpr, s) match {
        case parser.Success(x, _) => x
        case parser.NoSuccess(err, next) => {
          throw( Error( "Failed to parse input file: (line " + next.pos.line +
            ", column " + next.pos.column + "):\n" +
            err + "\n" +
            next.pos.longString ))
        }
      }
    } catch {
      // toInt on numerals too large for Int throws NumberFormatException, a subclass of
      // IllegalArgumentException. That error lands here and is reported without a position.
      case e : java.lang.IllegalArgumentException => throw(Error("Failed to parse input file"))
    }
  }

  def parseSExprs(s : String) : List[SExpr] = {
    try {
      parser.parseAll(parser.SMTLibInput, s) match {
        case parser.Success(x, _) => x.filterNot(isComment)
        case parser.NoSuccess(err, next) => {
          throw( Error( "Failed to parse input file: (line " + next.pos.line +
            ", column " + next.pos.column + "):\n" +
            err + "\n" +
            next.pos.longString ))
        }
      }
    } catch {
      case e : java.lang.IllegalArgumentException => throw(Error("Failed to parse input file"))
    }
  }

  def parseSMTLibFile(fileName : String) : List[SExpr] = {
    val reader = new FileReader(fileName)
    try {
      parser.parseAll(parser.SMTLibInput, reader) match {
        case parser.Success(x, _) => x.filterNot(isComment)
        case parser.NoSuccess(err, next) => {
          throw( Error( "Failed to parse input file: (line " + next.pos.line +
            ", column " + next.pos.column + "):\n" +
            err + "\n" +
            next.pos.longString ))
        }
      }
    } catch {
      case e : java.lang.IllegalArgumentException => throw(Error("Failed to parse input file"))
    } finally {
      // The reader is closed whether parsing succeeds, fails, or throws.
      reader.close()
    }
  }

}
