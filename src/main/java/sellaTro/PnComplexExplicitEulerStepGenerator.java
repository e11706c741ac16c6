package sellaTro;

import java.util.Iterator;

import jv.function.PuComplexFunction;
import jv.number.PuComplex;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.object.PsObject;

/*==========================================================================
  CLASS PnComplexExplicitEulerStepGenerator
  ==========================================================================*/
/**
 * A PnComplexExplicitEulerStepGenerator can be used to generate states
 * of a solution to an ODE system given by a right hand side (rhs) function 
 * through explicit Euler
 * 
 */
public class PnComplexExplicitEulerStepGenerator extends PsObject implements Iterator <PuComplex[]> {
	/*------------------------------------------------------------------------
		D A T A
	  ------------------------------------------------------------------------*/

	/* Statics */
	/** Default value for the time increment. */
	private static final double DEFAULT_TIME_INCR = 0.1;
	/** Default value for the start time. */
	private static final double DEFAULT_START_TIME = 0.0;
	/** Default value for the order of derivatives involved in the problem. */
	private static final int DEFAULT_ORDER = 1;
	/** Default right hand side expression. */
	private static final String DEFAULT_RHS_EXPR = "z";
	
	/** Default name of variable standing for the time. */
	private static final String DEFAULT_VAR_NAME_TIME = "w";
			
	/** Default name of variable standing for the 'current' dependent variable z or its derivatives 'z1','z2',... */
	private static final String DEFAULT_VAR_NAME_UNKNOWN = "z";
	
	/* Members */
	/** Current time in discretization, a real number. */
	protected PuComplex m_curTime;
	
	/** Start time in discretization, a real number. */
	protected double m_startTime;
	
	/** Time increment in discretization. */
	protected PuDouble m_timeIncr;
	
	/** Right hand side f(w, z, z1, ...) of the ODE. */
	protected PuComplexFunction m_rhs;
	
	/** Order of the ODE. */
	protected PuInteger m_order;
	
	/** Current state. */
	private PuComplex[][] m_curState;
	
	/** Next state. */
	private PuComplex[][] m_nextState;
	
	/** Output buffer. */
	private PuComplex[] m_outBuffer;
	
	/** Vector length, taken from the initial values. */
	private int m_length;
	
	/**
	 * Holds one row per derivative order, each with m_length values. Row 0 holds z itself.
	 */
	private PuComplex[][] m_initValues;
	
	/*------------------------------------------------------------------------
		C O N S T R U C T O R S
	  ------------------------------------------------------------------------*/
	
	/**
	 * Default constructor with default right hand side, order, time increment
	 * and a single constant initial value.
	 */
	public PnComplexExplicitEulerStepGenerator() {
		
		m_rhs = new PuComplexFunction(2, 1);
		m_rhs.setName("ODE Law");
		// The two variables, w and z, fit the default order of 1.
		m_rhs.setVariables(new String[]{DEFAULT_VAR_NAME_TIME, DEFAULT_VAR_NAME_UNKNOWN});
		m_rhs.setExpression(DEFAULT_RHS_EXPR);
		
		m_curTime = new PuComplex(DEFAULT_START_TIME);
		
		// default order = 1
		m_order = new PuInteger("Order"); 
		m_order.setDefValue(DEFAULT_ORDER);
		m_order.setDefBounds(1, 5, 1, 2);
		m_order.init();
		// Order changes arrive in update(), which reruns init() and rebuilds the state arrays.
		m_order.addUpdateListener(this);
		
		m_startTime = DEFAULT_START_TIME;
		
		// time increment
		m_timeIncr = new PuDouble("Time increment");
		m_timeIncr.setDefValue(DEFAULT_TIME_INCR);
		m_timeIncr.setDefBounds(0.0, 5., 0.05, 0.5);
		m_timeIncr.init();
		m_timeIncr.addUpdateListener(this);
		
		// constant initial values
		m_initValues = new PuComplex[][] { {new PuComplex(1.0)} };
	}
	
	/* Constructor */
	public PnComplexExplicitEulerStepGenerator(PuComplexFunction rhs, PuComplex[][] init_values, double startTime, double timeIncr, PuComplex[] outBuffer) {

		// this() installs the defaults first. Only the expression is copied from rhs, not its
		// variables. init() runs last, so the arrays are sized from the final order and initial
		// values.
		this();
		setOrder(init_values.length);
		validateRHS();
		setRHS(rhs.getExpression());
		setInitValues(init_values);
		setStartTime(startTime);
		setTimeIncr(timeIncr);
		// The buffer needs at least m_length non-null entries, because next() writes into them
		// with set().
		setOutBuffer(outBuffer);
		init();
	}
	
	/*------------------------------------------------------------------------
		M E T H O D S
	  ------------------------------------------------------------------------*/
	
	/** Reset the right hand side expression.
	 * This can be used to change the RHS subsequently and is best accompanied by 
	 * a call to init(). */
	public void setRHS(String rhsExpr) {
		m_rhs.setExpression(rhsExpr);
	}
	
	/** Set order of the ODE. */
	public void setOrder(int order) {
		// Orders below 1 are rejected with a warning and the current value is kept.
		if(order >= 1) 
			m_order.setValue(order);
		else 
			PsDebug.warning("Order " + order + " is not valid.");
	}
	
	/** Set initial values of the state.
	 * 
	 * @param initValues initial values, one row per derivative order
	 */
	public void setInitValues(PuComplex[][] initValues) {
		// The array is only stored here. init() validates it and may replace it.
		m_initValues = initValues;
	}
	
	/** Set the buffer into which each computed state is written. */
	public void setOutBuffer(PuComplex[] out_buffer) {
		m_outBuffer = out_buffer;
	}
	
	/** Set the time increment. */
	public void setTimeIncr(double timeIncr) {
		m_timeIncr.setValue(timeIncr);
	}
	
	
	/** Make the variables of the right hand side match the order; returns false if they had to be reassigned. */
	private boolean validateRHS() {
		// Example: order 3 reassigns the variables to {w; z; z1; z2}.
		boolean valid = true;
		
		int order = m_order.getValue();
		
		// order of problem must match order of unknown derivatives + 1 since we
		// also take into account the time-argument
		if(order != m_rhs.getNumVariables() - 1) {
			PsDebug.warning("Order does not match number of variables in function object. \nReassign variable names and function object.");
			m_rhs.setNumVariables(order + 1);
			String[] varNames = new String[order + 1];
			varNames[0] = DEFAULT_VAR_NAME_TIME;
			varNames[1] = DEFAULT_VAR_NAME_UNKNOWN;
			String msgVarNames = "Variable names set to {";
			msgVarNames += DEFAULT_VAR_NAME_TIME + ";" + DEFAULT_VAR_NAME_UNKNOWN;
			for (int i = 2; i < order + 1; ++i) { // NOTE this loop will not be iterated in case order = 1.
				varNames[i] = DEFAULT_VAR_NAME_UNKNOWN + Integer.toString(i-1);
				msgVarNames += ";" + varNames[i];
			}
			msgVarNames += "}.";
			PsDebug.message(msgVarNames);
			
			m_rhs.setNumVariables(order + 1);
			m_rhs.setVariables(varNames);
			m_rhs.updatePanels(m_rhs);
			valid = false;
		}
		
		return valid;
	}
	
	private boolean validateInitValues() {
		boolean valid = true;
		int order = m_order.getValue();
		
		final PuComplex[][] validatedInitValues = m_initValues;
		// The vector length comes from row 0 alone. An empty outer array throws here.
		m_length = validatedInitValues[0].length;
		
		// Any mismatch, whether too few rows or too many, keeps row 0 and zero-fills rows 1 to
		// order-1. Any given higher rows are discarded.
		if (order != validatedInitValues.length) {
			PsDebug.warning("Order of ODE("+m_order+") does not match length of init value array ("
					+ m_initValues.length +"). \n" +
					"Setting all higher order init values to zero.");
			
			final PuComplex[][] init_values = new PuComplex[order][m_length];
			init_values[0] = m_initValues[0];
			for (int k = 1; k < order; ++k) {
				final PuComplex[] init_values_order_k = new PuComplex[m_length];
				for (int i = 0; i < m_length; i++) 
					init_values_order_k[i] = new PuComplex(0);	
				init_values[k] = init_values_order_k;
			}
			m_initValues = init_values;
			valid = false;
		}	
		
		return valid;
	}
	
	/** Method for manually forcing initialization of the members. */
	public void init() {
		super.init();
		
		this.validateRHS();
		this.validateInitValues();
		
		
		// initialize 
		int order = m_order.getValue();
		// The state is copied from the initial values, so stepping never alters them and reset()
		// can return to them.
		m_curState = new PuComplex[order][m_length];
		m_nextState = new PuComplex[order][m_length];
		for (int k = 0; k < order; ++k) 
			for(int i = 0; i < m_length; ++i) {
				m_curState[k][i] = new PuComplex(m_initValues[k][i].re, m_initValues[k][i].im);
				m_nextState[k][i] = new PuComplex(0);
			}
	}
	
	public void reset() {
		// Time is complex, with a zero imaginary part.
		m_curTime.set(m_startTime, 0.);
		init();
		update(this);
	}

	/** set Start time of discretization. */
	private void setStartTime(double startTime) {
		m_startTime = startTime;
	}
	
	/** Always true, states are generated indefinitely. */
	@Override
	public boolean hasNext() {
		// This never returns false, so callers must decide themselves when to stop.
		return true;
	}
	
	/** Advance the solution by one explicit Euler step.
	 * 
	 * @return the output buffer holding z at the new time
	 */
	@Override
	public PuComplex[] next() {
		/* Row k of m_curState holds the k-th derivative z^(k) at each index i.
		 * Every derivative below the highest is advanced with the next higher one:
		 * 
		 *                  z^(k)(w + dw) = z^(k)(w) + dw*z^(k+1)(w)
		 * 
		 * The highest derivative is advanced with the right hand side
		 * f(w, z, z1, ..., z^(order-1)).
		 */
	
		PuComplex reg = new PuComplex(0);
		
		// Order and increment are read on every step, so GUI edits take effect on the next step.
		int order = m_order.getValue();
		
		double dt = m_timeIncr.getValue();
		
		for(int i = 0; i < m_length; ++i) {
			// Every lower derivative is advanced from the old state only, so all updates use the
			// same time level. Example with order 2, dt = 0.1, z = 1, z1 = 2: the new z is 1 +
			// 0.1*2 = 1.2.
			for (int k = 0; k < order-1; ++k) {
				reg.set(m_curState[k+1][i].re, m_curState[k+1][i].im);
				reg.mult(dt);
				reg.add(m_curState[k][i]);
				// (reg == m_curState[k][i] + dt*m_curState[k+1][i])
				m_nextState[k][i].re = reg.re;
				m_nextState[k][i].im = reg.im;
			}
			
			// Argument layout: [w, z, z1, ..., z^(order-1)], which has order+1 entries.
			PuComplex[] args = new PuComplex[order + 1];
			for (int k = 0; k < order; ++k)
				args[k+1] = m_curState[k][i];	
			
			args[0] = m_curTime; // w is set to the 'current' time
				
			// explicit Euler step for the highest derivative
			PuComplex gz = m_rhs.eval(args);
			
			// New highest derivative = old highest derivative + dt*f.
			m_nextState[order-1][i].set(gz.re, gz.im);
			m_nextState[order-1][i].mult(dt);
			m_nextState[order-1][i].add(m_curState[order-1][i]);
			
			// copy z at the new time into the output buffer
			PuComplex w_nNext = m_nextState[0][i];
			m_outBuffer[i].set(w_nNext.re, w_nNext.im);
		}
		
		// The buffers are swapped instead of reallocated. The stale values left in m_nextState are
		// all overwritten on the next call.
		PuComplex[][] tmp = m_curState;
		m_curState = m_nextState;
		m_nextState = tmp;
		
		// update time
		m_curTime.add(dt);

		// notify GUI about change
		update(this);

		return m_outBuffer;
	}
	
	/** Reinitialize when the order changes. */
	public boolean update(Object event) {
		// An order change reruns init(), which rebuilds the state from the initial values, so the
		// current solution is lost.
		if (event == m_order) {
			this.init();
		}
		
		return super.update(event);
	}

	
	@Override
	public void remove() {
		return;
	}
}
