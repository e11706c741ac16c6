package sellaTro.math;

import jv.number.PuComplex;

/**
 * Approximations of the Jacobi theta functions, the Weierstrass
 * elliptic function and the Riemann zeta function by finite partial sums.<br>
 * The theta function is
 * <pre><code>
 *   <tt>theta(z,tau) = \sum_{n=-\infty}^{\infty}e^{\pi i n^2\tau + 2 \pi i n  z}</tt>
 * </code></pre>
 * and is evaluated as
 * <pre><code>
 *   <tt>1 + 2 \sum_{n=1}^{N} e^{\pi i n^2\tau} cos(2 \pi n z)</tt>
 * </code></pre>
 * with a fixed number N of summands, or, in the adaptive version, with N
 * chosen from tau and Im(z) such that the summands fall below a precision of 10^-5.
 * For Im(tau) &lt;= 0 the series does not converge and null is returned.
 */
public class EllipticFunctions {

  private final static double sqrtPI = Math.sqrt(Math.PI);
  private final static double PIsquare = Math.pow(Math.PI,2);
  
  private final static double prec = 0.00001; // 10^{-5}
  /**
   * ln(10^-5) is about -11.51.
   */
  private final static double lnPrec = Math.log(prec);
  
  // some helper objects
  private final static PuComplex A=new PuComplex(), B=new PuComplex(), C=new PuComplex();
  /**
   * theta overwrites A, B and C, so the characteristic variants keep their own values in XA, XB
   * and XC. All six are shared across calls, so a value in them holds only until the next call
   * into this class.
   */
  private final static PuComplex XA=new PuComplex(), XB=new PuComplex(), XC=new PuComplex();
  
  /** number of iterations */
  private final static int NOI = 10;
  
  /**
   * Calculate theta_3 in an adaptive way. Uses a precision of 10^-5
   * and adapts the depth of the partial sum to this constraint.
   * 
   * @param z
   * @param tau
   * @return
   */
  public static PuComplex thetaAdaptive(PuComplex z, PuComplex tau){
    if ( tau.im  <= 0) return null;
    double tau_1=tau.re, tau_2=tau.im, z_2 = z.im;
    // The number of summands comes from tau and Im(z). For example, tau_2 = 1 and z_2 = 0 give
    // sqrt(11.51)/sqrt(pi) = 1.91, rounded up to 2. A larger Im(tau) needs fewer terms.
    double adNoI = (1/(tau_2*sqrtPI))*(Math.sqrt(Math.PI*z_2*z_2 - tau_2 * lnPrec)-sqrtPI*z_2);
    adNoI = (double) Math.ceil(adNoI);
    System.out.println("adaptive NoI:"+adNoI);
    // Counts of 20 or more are replaced by 30.
    if ( adNoI >= 20 )
      adNoI = 30;
    PuComplex sum = new PuComplex(0,0);
    for (int n=1; n <= adNoI; n++){
      double p = Math.PI * (n*n);
      // A becomes e^{pi i n^2 tau}, built from the phase from Re(tau) and the decay e^{-pi n^2
      // Im(tau)}.
      A.set(0,p*tau_1);A.exp();
      B.set(-p*tau_2,0);B.exp();
      A.mult(B);
      // C is cos(2 pi n z).
      C.set(2*Math.PI*n,0);C.mult(z);C.cos();
      A.mult(C);
      sum.add(A);
    }
    // Doubling the sum and adding 1 accounts for the terms with negative n and with n = 0.
    sum.mult(2).add(1);
    return sum;
    
  }

  /**
   * Calculate theta_3 in an efficient way.
   * 
   * @param z
   * @param tau
   * @return
   */
  public static PuComplex theta(PuComplex z, PuComplex tau){
    if ( tau.im  <= 0) return null;
    double tau_1=tau.re, tau_2=tau.im;
    PuComplex sum = new PuComplex(0,0);
    // The sum always uses NOI = 10 summands, whatever tau and z are.
    for (int n=1; n <= NOI; n++){
      double p = Math.PI * (n*n);
      A.set(0,p*tau_1);A.exp();
      B.set(-p*tau_2,0);B.exp();
      A.mult(B);
      C.set(2*Math.PI*n,0);C.mult(z);C.cos();
      A.mult(C);
      sum.add(A);
    }
    sum.mult(2).add(1);
    return sum;
    
  }


  /**
   * Calculate theta_3 in an efficient way.
   * 
   * @param z
   * @param tau
   * @param result
   * @return
   */
  public static PuComplex theta(PuComplex z, PuComplex tau, PuComplex result){
    // This fills and returns result instead of allocating a new value. A null result gives null.
    if ( result == null) return null;
    if ( tau.im  <= 0) return null;
    double tau_1=tau.re, tau_2=tau.im;
    result.set(0,0);
    for (int n=1; n <= NOI; n++){
      double p = Math.PI * (n*n);
      A.set(0,p*tau_1);A.exp();
      B.set(-p*tau_2,0);B.exp();
      A.mult(B);
      C.set(2*Math.PI*n,0);C.mult(z);C.cos();
      A.mult(C);
      result.add(A);
    }
    result.mult(2).add(1);
    return result;
    
  }
  
  /**
   * Theta function with characteristic 01, computed from theta(z+1/2,tau).
   * 
   * @param z
   * @param tau
   * @return
   */
  public static PuComplex theta01(PuComplex z, PuComplex tau){
    // theta only touches A, B and C, so the shifted argument in XA stays intact during the call.
    XA.set(z.re+0.5,z.im);
    return theta(XA,tau);
  }

  /**
   * Theta function with characteristic 10, computed from theta(z+tau/2,tau).
   * 
   * @param z
   * @param tau
   * @return
   */
  public static PuComplex theta10(PuComplex z, PuComplex tau){
    double tau_1=tau.re, tau_2=tau.im, z_1=z.re, z_2=z.im;
    XA.set(0,Math.PI); // pi*i
    XB.set(0.25*tau_1+z_1, 0.25*tau_2+z_2); // tau/4 + z
    XA.mult(XB); // pi*i*(tau/4 + z)
    XA.exp(); 
    XC.set(z_1+0.5*tau_1,z_2+0.5*tau_2);
    // The theta value is multiplied by the factor e^{pi i (tau/4 + z)} held in XA.
    return theta(XC,tau).mult(XA);
  }

  
  /**
   * Theta function with characteristic 11, computed from theta(z+tau/2+1/2,tau).
   * 
   * @param z
   * @param tau
   * @return
   */
  public static PuComplex theta11(PuComplex z, PuComplex tau){
    double tau_1=tau.re, tau_2=tau.im, z_1=z.re, z_2=z.im;
    XA.set(0,Math.PI); // pi*i
    XB.set(0.25*tau_1+z_1+0.5, 0.25*tau_2+z_2); // tau/4 + z + 1/2
    XA.mult(XB); // pi*i*(tau/4 + z + 1/2)
    XA.exp(); 
    XC.set(z_1+0.5*tau_1+0.5,z_2+0.5*tau_2);
    return theta(XC,tau).mult(XA);
  }
  
  
  
  /**
   * Weierstrass Elliptic function approximation.
   * @param z
   * @param tau
   * @return
   */
  public static PuComplex weierP(PuComplex z, PuComplex tau){
    // the squared theta functions
    PuComplex theta_square = theta(PuComplex.ZERO,tau).sqr();
    // The constant part uses theta and theta10 at zero. Only theta01 and theta11 depend on z.
    PuComplex theta10_square = theta10(PuComplex.ZERO,tau).sqr();
    PuComplex theta01_square = theta01(z,tau).sqr();
    PuComplex theta11_square = theta11(z,tau).sqr();
    // the fourth powers of the theta functions at zero
    PuComplex theta_to_the_4   = PuComplex.sqr(theta_square);
    PuComplex theta10_to_the_4 = PuComplex.sqr(theta10_square);
    // the constant term
    PuComplex sum = theta_to_the_4.add(theta10_to_the_4);
    // e2 = -pi^2/3 (theta^4 + theta10^4) is the constant added to the quotient term.
    PuComplex e2  = sum.mult(-PIsquare/3);
    // the quotient of the squared theta functions
    PuComplex quot = theta01_square.div(theta11_square);
    // a three-fold  product multiplied with the \pi^2
    PuComplex prod = quot.mult(theta10_square).mult(theta_square).mult(PIsquare);
    // the sum is the approximation
    return prod.add(e2);
  }
  
  
  /**
   * Simple Riemann Zeta calculated from a finite Dirichlet-series
   * with 50 summands. The argument s is negated in place.
   * <pre><code>
   * <tt>
   *    \zeta(s) = \sum_{n=1}^{\infty} {\frac{1}{n^s}}
   * </tt>
   * </code></pre>
   * @param s
   * @return
   */
  public static PuComplex riemannZeta(PuComplex s){
    // Negating s makes each term n^{-s} = 1/n^s. The caller's s stays negated afterwards.
    s.mult(-1);
    PuComplex fz = new PuComplex(0,0);
    PuComplex b = new PuComplex(1,0);
    for(int n=1;n<=50;n++){
      b.set(n,0);
      fz.add(PuComplex.pow(b,s));
    }
    return fz;
  }

}
