package cytazo

/**
 * An S-expression as built by SExprParser.
 */
sealed trait SExpr

case class SExprList(list : List[SExpr]) extends SExpr
case class Numeral(n : Int) extends SExpr
case class Decimal(r : Rat) extends SExpr
case class StringSExpr(s : String) extends SExpr
/** A plain or |quoted| symbol, without the bars. */
case class Symbol(s : String) extends SExpr
/** Keeps its leading colon, e.g. ":named". */
case class Keyword(s : String) extends SExpr

/**
 * Numerator over denominator, kept as built: Rat(325, 100) for "3.25".
 */
case class Rat(num : Int, den : Int)

/**
 * The list (f a): the symbol f applied to one argument.
 */
object FunApp1 {
  def apply(f : String, a : SExpr) : SExprList = SExprList(List(Symbol(f), a))
  def unapply(sexpr : SExpr) : Option[(String, SExpr)] = sexpr match {
    case SExprList(List(Symbol(f), a)) => Some((f, a))
    case _ => None
  }
}
