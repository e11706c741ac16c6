// Stand-in for the host framework (jv.function.PuComplexFunction), written from the project's calls.
package jv.function;

import jv.number.PuComplex;
import jv.object.PsDebug;
import jv.object.PsObject;

/**
 * A complex function of named complex variables, given as an expression. The parser reads numbers
 * (also 1.5E-3), the variables, the constants i, pi and e, the operators + - * / ^ with the usual
 * precedence (^ binds from the right, unary minus below ^), parentheses, and the functions sin, cos,
 * tan, sinh, cosh, tanh, exp, log (ln), sqrt, abs, arg, re, im and conj.
 */
public class PuComplexFunction extends PsObject {
	private String[] m_variables;
	private String m_expression = "0";
	private Node m_tree = new Const(0, 0);

	/** numVariables variables (named z for one, w and z for two, z0, z1, ... else) and numFunctions functions, of which this holds one. */
	public PuComplexFunction(int numVariables, int numFunctions) { setNumVariables(numVariables); }

	public int getNumVariables() { return m_variables.length; }
	public void setNumVariables(int n) {
		if (m_variables != null && m_variables.length == n) return;
		m_variables = n == 1 ? new String[] {"z"} : n == 2 ? new String[] {"w", "z"} : new String[n];
		for (int i = 0; n > 2 && i < n; i++) m_variables[i] = "z" + i;
		reparse();
	}
	public String[] getVariables() { return m_variables.clone(); }
	public void setVariables(String[] names) {
		m_variables = names.clone();
		reparse();
	}
	public String getExpression() { return m_expression; }
	/** Parses the expression; one that does not parse is refused with a warning and the old one stays. */
	public boolean setExpression(String expression) {
		try {
			m_tree = new Parser(expression, m_variables).parse();
			m_expression = expression;
		} catch (IllegalArgumentException e) {
			PsDebug.warning("Expression '" + expression + "' not accepted: " + e.getMessage());
			return false;
		}
		if (hasInfoPanel()) getInfoPanel().update(this);
		return true;
	}
	private void reparse() {
		try {
			m_tree = new Parser(m_expression, m_variables).parse();
		} catch (IllegalArgumentException e) {
			m_tree = new Const(Double.NaN, Double.NaN);
		}
	}
	/** Shows the current expression and variables in the info panels of f. */
	public void updatePanels(PuComplexFunction f) { if (f.hasInfoPanel()) f.getInfoPanel().update(f); }

	/** The value at z, for a function of one variable. */
	public PuComplex eval(PuComplex z) { return eval(new PuComplex[] {z}); }
	/** The value at the given values of the variables, in their order. */
	public PuComplex eval(PuComplex[] args) { return m_tree.eval(args); }

	private interface Node { PuComplex eval(PuComplex[] args); }
	private static final class Const implements Node {
		final double re, im;
		Const(double re, double im) { this.re = re; this.im = im; }
		public PuComplex eval(PuComplex[] args) { return new PuComplex(re, im); }
	}

	private static final String[] FUNCTIONS = {"sin", "cos", "tan", "sinh", "cosh", "tanh", "exp", "log", "ln", "sqrt", "abs", "arg", "re", "im", "conj"};

	static PuComplex apply(String f, PuComplex z) {
		double x = z.re, y = z.im;
		switch (f) {
		case "sin": return new PuComplex(Math.sin(x) * Math.cosh(y), Math.cos(x) * Math.sinh(y));
		case "cos": return new PuComplex(Math.cos(x) * Math.cosh(y), -Math.sin(x) * Math.sinh(y));
		case "tan": return apply("sin", z).div(apply("cos", z));
		case "sinh": return new PuComplex(Math.sinh(x) * Math.cos(y), Math.cosh(x) * Math.sin(y));
		case "cosh": return new PuComplex(Math.cosh(x) * Math.cos(y), Math.sinh(x) * Math.sin(y));
		case "tanh": return apply("sinh", z).div(apply("cosh", z));
		case "exp": return PuComplex.exp(z);
		case "log": case "ln": return PuComplex.log(z);
		case "sqrt": return new PuComplex(z).sqrt();
		case "abs": return new PuComplex(z.abs());
		case "arg": return new PuComplex(z.arg());
		case "re": return new PuComplex(x);
		case "im": return new PuComplex(y);
		case "conj": return PuComplex.conj(z);
		default: throw new IllegalArgumentException(f);
		}
	}

	/** a^b; an integer exponent is taken by repeated multiplication. */
	static PuComplex power(PuComplex a, PuComplex b) {
		if (b.im == 0 && b.re == Math.rint(b.re) && Math.abs(b.re) <= 64) {
			int n = (int)Math.abs(b.re);
			PuComplex r = new PuComplex(1, 0);
			for (int k = 0; k < n; k++) r.mult(a);
			return b.re < 0 ? new PuComplex(1, 0).div(r) : r;
		}
		return PuComplex.pow(a, b);
	}

	/** Recursive descent: sum := product {(+|-) product}; product := unary {(*|/) unary}; unary := -unary | power; power := atom [^ unary]. */
	private static final class Parser {
		private final String m_s;
		private final String[] m_vars;
		private int m_pos;

		Parser(String s, String[] vars) { m_s = s; m_vars = vars; }

		Node parse() {
			Node n = sum();
			skip();
			if (m_pos < m_s.length()) throw new IllegalArgumentException("unexpected '" + m_s.charAt(m_pos) + "' at " + m_pos);
			return n;
		}
		private void skip() { while (m_pos < m_s.length() && Character.isWhitespace(m_s.charAt(m_pos))) m_pos++; }
		private boolean eat(char c) {
			skip();
			if (m_pos < m_s.length() && m_s.charAt(m_pos) == c) { m_pos++; return true; }
			return false;
		}
		private Node sum() {
			Node n = product();
			while (true) {
				final Node a = n;
				if (eat('+')) { final Node b = product(); n = args -> a.eval(args).add(b.eval(args)); }
				else if (eat('-')) { final Node b = product(); n = args -> a.eval(args).sub(b.eval(args)); }
				else return n;
			}
		}
		private Node product() {
			Node n = unary();
			while (true) {
				final Node a = n;
				if (eat('*')) { final Node b = unary(); n = args -> a.eval(args).mult(b.eval(args)); }
				else if (eat('/')) { final Node b = unary(); n = args -> a.eval(args).div(b.eval(args)); }
				else return n;
			}
		}
		private Node unary() {
			if (eat('-')) { final Node a = unary(); return args -> a.eval(args).mult(-1); }
			if (eat('+')) return unary();
			return power();
		}
		private Node power() {
			final Node a = atom();
			if (!eat('^')) return a;
			final Node b = unary();
			return args -> PuComplexFunction.power(a.eval(args), b.eval(args));
		}
		private Node atom() {
			skip();
			if (m_pos >= m_s.length()) throw new IllegalArgumentException("unexpected end");
			char c = m_s.charAt(m_pos);
			if (eat('(')) {
				Node n = sum();
				if (!eat(')')) throw new IllegalArgumentException("missing ')' at " + m_pos);
				return n;
			}
			if (Character.isDigit(c) || c == '.') return number();
			if (Character.isLetter(c)) {
				int start = m_pos;
				while (m_pos < m_s.length() && (Character.isLetterOrDigit(m_s.charAt(m_pos)) || m_s.charAt(m_pos) == '_')) m_pos++;
				final String name = m_s.substring(start, m_pos);
				for (int i = 0; i < m_vars.length; i++) {
					if (!name.equals(m_vars[i])) continue;
					final int k = i;
					return args -> new PuComplex(args[k]);
				}
				for (String f : FUNCTIONS) {
					if (!name.equals(f)) continue;
					if (!eat('(')) throw new IllegalArgumentException("missing '(' after " + name);
					final Node a = sum();
					if (!eat(')')) throw new IllegalArgumentException("missing ')' at " + m_pos);
					return args -> apply(name, a.eval(args));
				}
				if (name.equals("i")) return new Const(0, 1);
				if (name.equals("pi")) return new Const(Math.PI, 0);
				if (name.equals("e")) return new Const(Math.E, 0);
				throw new IllegalArgumentException("unknown name '" + name + "'");
			}
			throw new IllegalArgumentException("unexpected '" + c + "' at " + m_pos);
		}
		private Node number() {
			int start = m_pos;
			while (m_pos < m_s.length() && (Character.isDigit(m_s.charAt(m_pos)) || m_s.charAt(m_pos) == '.')) m_pos++;
			if (m_pos < m_s.length() && (m_s.charAt(m_pos) == 'E' || m_s.charAt(m_pos) == 'e')
				&& m_pos + 1 < m_s.length() && (Character.isDigit(m_s.charAt(m_pos + 1)) || "+-".indexOf(m_s.charAt(m_pos + 1)) >= 0)) {
				m_pos += 2;
				while (m_pos < m_s.length() && Character.isDigit(m_s.charAt(m_pos))) m_pos++;
			}
			try {
				return new Const(Double.parseDouble(m_s.substring(start, m_pos)), 0);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("bad number '" + m_s.substring(start, m_pos) + "'");
			}
		}
	}
}
