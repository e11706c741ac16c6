package belbeLix.number;

import jv.vecmath.PdVector;

/*
 * The geometry of the three-dimensional Einstein gyrovector space (Ungyrospace)
 * http://en.wikipedia.org/wiki/Gyrovector_space
 * The constant c stands for the velocity of light. The default is
 * c=1, and then stands for the velocity of light in any unit of speed.
 */

public class PgyroEinVector {
	
	/**
	 * Shared by all instances and read on every call, so setConstant also changes later results
	 * for existing vectors. Being an int, c is a whole number.
	 */
	private static int m_c=1;  //speed of light 
	public PdVector m_vec;  //translated PdVector with gyr
	public double  m_data[];  //store in 3d
	
	
	public PgyroEinVector (int dim){
		m_vec= new PdVector(dim);
		m_data= new double[3];
		// m_data and m_vec.m_data are one array of three doubles whatever dim is. New vectors
		// start at zero, the identity for addition.
		m_vec.m_data=m_data;	
	}	
	
	public PgyroEinVector (double a, double b, double c){
		m_data= new double[]{a,b,c};
		m_vec= new PdVector(3);//only in 3d dim
		m_vec.m_data=m_data;	
	}
	
	// The Euclid vector is taken as the tangent vector here.
	public PgyroEinVector (PdVector u){
		m_vec= new PdVector(3);
		m_vec.copy(u);
		// Taken after copy so that m_data aliases the array m_vec ends up with; later changes to u
		// do not reach this vector.
		m_data=m_vec.m_data;	
	}
	
	public PdVector getVector(){
		// Returns the internal vector, so edits to it change this gyrovector.
		return m_vec;
	}
	
	/*
	 * Sets the constant of the geometry
	 * c is the velocity of light, its a variable 
	 * @param c
	 * Input parameter for the velocity of light. The default is
	 * c=1, and then stands for the velocity of light in any unit of speed.
	 */
	public static void setConstant(int c){
		m_c = c;
	}
	/*
	 * Returns Lorentz gamma factor 1/sqrt(1-|v|^2/c^2)
	 *
	 */
	public static double getGamma(PdVector v){
		// Needs |v| < c: at |v| = c the result is infinite, above it NaN. With c = 1 and |v| =
		// 0.6, γ = 1/0.8 = 1.25.
		return 1/Math.sqrt(1-(v.sqrLength())/(m_c*m_c));
	}
	
	/*
	 * Returns Lorentz gamma factor 1/sqrt(1-|v|^2/c^2)
	 * 
	 * 
	 */
	public double getGamma(){
		PdVector pv = m_vec;
		return getGamma(pv);
	}
	
	/*
	 *  Sets this gyrovector to the Einstein gyrovector addition of this and v.
	 *  
	 *  Einstein addition u+v
	 *       = 1/(1+u⋅v/c2) * (u + 1/γ(u) v + 1/c2 * γ(u)/(1+γ(u)) * (u⋅v) u)
	 *  where u⋅v is the dot product of the vectors.
	 */	 
	
	public void addLeft( PgyroEinVector v){
	//u=u+v	
		PdVector pdv = v.m_vec;
		PdVector pdu = m_vec;
		// γ(u) and u·v are taken before pdu is overwritten below.
		double gamma_u = getGamma();
		double dot=PdVector.dot(pdu,pdv);
		
		double a=(1/gamma_u); //for pdv
		double b=1.0/(m_c*m_c)*(gamma_u/(1+gamma_u)); //for pdu
		double c=1/(1+dot/(m_c*m_c)); //for the sum
		// Collinear check with c = 1: u = 0.6 and v = 0.5 give γ = 1.25 and dot = 0.3. Then 0.6 +
		// 0.8·0.5 + (1.25/2.25)·0.3·0.6 = 1.1, and times 1/1.3 that is 0.846, matching (0.6 +
		// 0.5)/(1 + 0.6·0.5).
		pdu.blend(1.0,pdu, a, pdv, b*dot, pdu);
		pdu.multScalar(c);
		
		
	}
	/*
	 *  Sets this gyrovector to the Einstein gyrovector addition u+v of the given
	 *  gyrovectors u and v. 
	 *
	 */
	public void addLeft( PgyroEinVector u,  PgyroEinVector v){   
	       this.copy(u);//u+v
			this.addLeft(v);
	}
	
	
	/**
	 *Returns a new gyrovector, being the Einstein gyrovector addition u+v of 
	 *the given gyrovectors u and v. 
	 *
	 **/
	
	
	public static PgyroEinVector addLeftNew( PgyroEinVector u,  PgyroEinVector v){
	      // sum starts as a copy, so u and v stay unchanged.
	      PgyroEinVector sum=new PgyroEinVector(u.m_vec);
		
			
			PdVector pdv = v.m_vec;
			PdVector pdu = u.m_vec;
			double gamma_u = u.getGamma();
			double dot=PdVector.dot(pdu,pdv);
			
			double a=(1/gamma_u); //for pdv
			double b=1.0/(m_c*m_c)*(gamma_u/(1+gamma_u)); //for pdu
			double c=1/(1+dot/(m_c*m_c)); //for the sum
			sum.m_vec.blend(1.0,pdu, a, pdv, b*dot, pdu);
			sum.m_vec.multScalar(c);
			
			return sum;
		}
	
	

	public static PgyroEinVector subLeftNew( PgyroEinVector u,  PgyroEinVector v){
		PgyroEinVector unew;
		unew=u.minusNew();
		// Computes (−u) ⊕ v.
		return addLeftNew(unew,v);
	}
	
	/**
	 * Add multiples of the given vector v to this vector u: u += s*v
	 * where s is a scalar.
     */
	public void addMult(double a,  PgyroEinVector u){
		PgyroEinVector b=new PgyroEinVector(3);
		// The zero vector has γ = 1 and a zero dot product, so 0 ⊕ u is an exact copy of u.
		b.addLeft(u);  //b= b+u (0+u)
		b.multScalar(a);
		addLeft(b); //u+ab
		
	}
	/**
	 * A linear combination of vectors with no restraint on the coefficients. 
	 * v= a1u1+a2u2+a3u3
	 */
	public static PgyroEinVector blend(double a1,PgyroEinVector u1, double a2,PgyroEinVector u2, double a3, 
			PgyroEinVector u3){
		// Terms are added left to right, and ⊕ is not commutative in general, so swapping
		// arguments can change the result.
		PgyroEinVector res=new PgyroEinVector(3);
		//res=a1*u1
		res.addMult(a1, u1);
		//res=res+a2*u2
		res.addMult(a2,u2);
		//res=res+a3*u3
		res.addMult(a3, u3);
		return res;
		
	}

	/*
	 *   Sets this vector to the Einstein subtraction u-v of
     * this vector u and the given vector v.
     * <pre>
     * Einstein addition u-v = u+v'
     * where v'=-v.
     * </pre>
	 */
	public void subLeft( PgyroEinVector v){
	addLeft(v.minusNew()); 
	}
	
	/**
     * Returns a new vector, being the Einstein subtraction u-v of
     * the given vectors u and v.
     * u-v=u+v'  where -v=v'
     */
	public static PgyroEinVector subLeft( PgyroEinVector u, PgyroEinVector v){
		
		PgyroEinVector sub=new PgyroEinVector(3); 
		sub.copy(u);
		sub.subLeft(v);   //u-v 
		
		return sub;
	}
	
	/*
	 *  Sets this vector to its negative, computed as 0+(-u).
	 */
	public void minus( ){
	    PdVector a=(PdVector)m_vec.clone();
		a.multScalar(-1.0);
		PgyroEinVector zero=new PgyroEinVector(3);
		PgyroEinVector minu = new PgyroEinVector(a);	
		// 0 ⊕ (−u) equals −u, so the result matches minusNew.
		zero.addLeft(minu); //0-u = -u
		this.copy(zero);
		
	}
	/**
	 * Returns a new vector, being the negative (opposite) of this vector. 
     */
	public PgyroEinVector minusNew( ){
		PgyroEinVector v=new PgyroEinVector(3);
		v.copy(this);
		v.m_vec.multScalar(-1.0);
		return v;
	}
	
	
	/*
	 *  Sets this vector to the scalar multiplication of this vector by the real
	 *  number a.
	 *  This corresponds to the formulation of the mathematical scalar 
	 *  multiplication on Wikipedia,
	 *  <a href=" http://en.wikipedia.org/wiki/Gyrovector_space#Einstein_gyrovector_space">
	 *  http://en.wikipedia.org/wiki/Gyrovector_space#Einstein_gyrovector_space</a>
	 *  where the v and c should be replaced with u and 1 respectively.
     *  As on Wikipedia the formulation is taken from,
     *  A. A. Ungar. Analytic Hyperbolic Geometry: Mathematical
     *  Foundations and Applications. World Scientific, 2005. 
	 */
	public void multScalar(double a){
		double gamma_u = this.getGamma();
		// With β = |u|/c, γ − k = sqrt((1 − β)/(1 + β)). Raising it to 2a and taking (1 − f)/(1 +
		// f) gives tanh(a·artanh β), and r rescales u to length c·tanh(a·artanh β).
		double k =Math.sqrt(gamma_u*gamma_u-1);  //k is one side of a right triangle of k, 1, γ(u)
		//angle A=arctanh(k), tanh(A)=(d_0-d_1)/(d_0+d_1),d_0 is hypotenuse
		if(k==0){return ;}
		else{
			// The zero vector (k = 0) is returned unchanged. With c = 1, |u| = 0.6 and a = 2: f =
			// 0.5^4 = 0.0625, tanh = 0.882, r = 1.47, new length 0.882. A negative a gives f > 1
			// and reverses the direction.
			double fenzi=gamma_u-k; 
			fenzi=Math.pow(fenzi, 2*a);
			double tanh=(1-fenzi)/(1+fenzi);   //tanh(A)
			double r=tanh*gamma_u/k;
			
			this.m_vec.multScalar(r);//r*this.m_vec				
		}
		
	}
	
	/*
	 *  Einstein distance between two gyrovectors 
	 *   d(u, v) = ||-u+v||
	 */
    public static double distance(PgyroEinVector u,PgyroEinVector v){
    	PgyroEinVector w=new PgyroEinVector(3);
    	w.copy(u); //w=u;	
    	// w.minusNew() is −u, built from the copy before addLeft overwrites w.
    	w.addLeft(w.minusNew(), v);//-u+v
    	
    	return w.m_vec.length();
    }
    
    /*
	 *  Copies the given gyrovector u to this gyrovector.
	 */
    public void copy(PgyroEinVector u){
    	this.m_vec.copy(u.m_vec);
    	
    } 
    
    /*
	 *  the gyration operation of the three-dimensional Einstein gyrovector space
	 *  The gyroautomorphism of the three-dimensional Einstein gyrovector space
	 *  is given by 
	 *            gyr[a,b]c = ─(a⊕b)⊕(a⊕(b⊕c))
	 *   where a⊕b  denotes  the  (Einstein)  gyrovector  addition of the
	 *   vectors a and b.
	 */
    
    public static PgyroEinVector gyr(PgyroEinVector a,PgyroEinVector b,PgyroEinVector c){
    	//a⊕b
    	PgyroEinVector aplusb=addLeftNew(a, b);
    	//b⊕c,
    	PgyroEinVector bplusc=addLeftNew(b, c);
    	//a⊕(b⊕c)
    	PgyroEinVector aplusbc=addLeftNew(a, bplusc);  
        //─(a⊕b)⊕(a⊕(b⊕c))
    	return addLeftNew(aplusb.minusNew(), aplusbc);
    }

    
    /*
	 *  Sets this vector to the co-addition of this and the given vector v.
     *<pre>
	 *   u α⊕ v = u ⊕ gyr[u,-v]v.
     * </pre>
	 */
    
    public void coAdd(PgyroEinVector v){
    	//get minus v and gyr for -v
    	PgyroEinVector tmp=gyr(this, v.minusNew(), v); 
    	this.copy(addLeftNew(this,tmp));
    	
    } 
    
    /**
     * Returns a new vector, being the co-addition of the two given vectors u and v.
     * 
     * @param u
     * the first vector the co-add
     * @param v
     * the second vector the co-add
     */
    public static PgyroEinVector coAdd(PgyroEinVector u, PgyroEinVector v)  {
    	//(γu*u+γv*v)/(γu+γv-(1+γ(-u⊕v))/(γu+γv))
    	PdVector sum=PdVector.blendNew(u.getGamma(),u.m_vec, v.getGamma(), v.m_vec);
    	// With v = 0 this gives s = γu and the result is u: u = (0.6, 0, 0) gives sum 0.75, s =
    	// 2.25 − 2.25/2.25 = 1.25 and result 0.6.
    	double gamma=u.getGamma()+v.getGamma();
    	PgyroEinVector dir=addLeftNew(u.minusNew(), v);// -u+v
    	double gamma_dir=dir.getGamma();
    	double s=gamma-(gamma_dir+1)/gamma;
    	sum.multScalar(1/s);	PgyroEinVector A=new PgyroEinVector(sum);
        
        return A;
        
    }
  
    
    /*
	 * Sets this vector to the co-subtraction of this and the given vector.
     *<pre>
     *  v α⊖ u = v ⊖ gyr[v, u]u.
     *</pre>
     */
  
    public void coSub(PgyroEinVector u){
    	//gyr for commutative property, then subtract it
    	PgyroEinVector tmp=gyr(this, u, u);
    	//subtract
    	this.copy(subLeft(this, tmp));
    	
    	
    }
    
    
    //Co-subtraction of the two given vectors u and v.
    public static PgyroEinVector coSub(PgyroEinVector u, PgyroEinVector v){
    	// The copy leaves u and v unchanged; the result is u ⊖ gyr[u, v]v.
    	PgyroEinVector sub=new PgyroEinVector(u.m_vec);
    	sub.coSub(v);
    	return sub;
    }
    

    /*
	 *  Add multiples of the given vector u to this vector by co-addition:
	 *  this α⊕= a*u where a is a scalar.
	 */
    
    public void coAddMult(double a, PgyroEinVector u){
    	// The scaled copy leaves u as passed.
    	PgyroEinVector v=new PgyroEinVector(u.m_vec);
    	v.multScalar(a);
    	coAdd(v);
    } 
    
    public static PgyroEinVector getMidPoint(PgyroEinVector u, PgyroEinVector v){
    	PgyroEinVector m;
    	m=coAdd(u,v);
    	// Halving after co-addition: for u = (0.6, 0, 0) and v = 0 the midpoint has length
    	// tanh(artanh(0.6)/2) = 1/3, not 0.3.
    	m.multScalar(0.5);
    	return m;
    }
    
    
    /**
     * A co-linear combination of vectors with no restraint on the coefficients.
     * coBlend(a1,u1,...,an,un) = a1 u1 α⊕ ... α⊕ an un.
     */
    public static PgyroEinVector coBlend(double a1,PgyroEinVector u1, double a2,PgyroEinVector u2, double a3, 
    		PgyroEinVector u3,double a4, PgyroEinVector u4){
    	PgyroEinVector res=new PgyroEinVector(3);
    	res.coAddMult(a1, u1);
    	res.coAddMult(a2,u2);  	
    	res.coAddMult(a3, u3);
    	res.coAddMult(a4, u4);
    	return res;
    	
    }
    
    public static PgyroEinVector coBlend(double a, PgyroEinVector u, double b, PgyroEinVector v){
    	PgyroEinVector res;
    	PgyroEinVector ua=new PgyroEinVector(u.m_vec);//ua
    	PgyroEinVector vb=new PgyroEinVector(v.m_vec);//vb
    	ua.multScalar(a);//ua
    	vb.multScalar(b);
    	//res
    	res=coAdd(ua,vb);
    	
    	return res;
    	
    }
    
    public void coBlend(double a,PgyroEinVector u, double b,PgyroEinVector v, double c, 
    		PgyroEinVector w){
    	PgyroEinVector res=new PgyroEinVector(3);
    	res.coAddMult(a, u);
    	res.coAddMult(b,v);  	
    	res.coAddMult(c, w);    
    	this.copy(res);
    	
    }
    
    //Euclidean length of the underlying vector
    public double length(){
    	PdVector  upoinc = (PdVector) m_vec.clone();
    	double len=upoinc.length();
    	return len;     	
    }
    
    //conversion of Einstein and Hyperboloid velocity coordinates
    public void EinsteinToHyperboloid(PdVector u){
    	  int len=u.getSize();
    	//u(beta)->U[x0,x1,...,x3]
    	    double alpha = 1/(1+(Math.sqrt(1-u.sqrLength())));
    	    u.multScalar(alpha);
    	    //here second alpha
    	    alpha=1/(1-u.sqrLength());
    	    // Component 0 becomes the time coordinate, so the spatial part is read from index 1
    	    // on; the right side is evaluated before the write. u = (0, 0.6, 0) ends as (1.25,
    	    // 0.75, 0), that is (γ, γβ).
    	    u.m_data[0]=1+u.sqrLength();
    	    for(int i=1; i<len; i++){ 		
    	    	u.m_data[i]=2*u.m_data[i];
    	    	}  
    	    u.multScalar(alpha);   
    }

    //return the square of length of this vector
    public double sqrLength(){
    	return length()*length();
    }
  
	/*
	*  right addition of two vectors so that this vector u is on the right:
	*  sets this vector to the Einstein gyrovector addition v+u.
	 */
	 public void addRight( PgyroEinVector v){
		 
			// v ⊕ this is built in a fresh vector and copied back, so v is not changed.
			PgyroEinVector res= new PgyroEinVector(v.m_vec);
			res.addLeft(this);     
			copy(res);
			
	}
	 
	 /*iterative co-sum of the given vectors */
	 public static PgyroEinVector coAdd(PgyroEinVector vec[]){
		 	
			int len=vec.length;
			//Numerator
		    PdVector num= new PdVector(3);//dim 3
		    for(int i=0; i<len; i++){
		    	num.add(vec[i].getGamma(),vec[i].m_vec);
		    }
		    //Denominator, following the sum formula of the iterative cosum
		    /*
		     * K. Brugger and A. A. Ungar.  Vectorial gyroviscous flows in the SL(2,C) model
		     * of hyperbolic geometry. J. Math. Phys. 43, 4, 2184-2203, 2002.
		     */
		    double M=2-len;
		    // The loop leaves N = (len − 1)(3 − len). Two vectors give M = 0, N = 1 and the
		    // two-vector coAdd denominator. One vector gives that vector back. An empty array
		    // gives a zero denominator and NaN coordinates.
		    double N=0;
		    
            for(int j=1; j<len; j++){
            	N=N-len+3;
            }
		    double gamma=0;
            for(int i=0; i<len; i++){
		    	gamma=gamma+vec[i].getGamma();
		    }
          
		    double gamma_w=0;
		    for(int i=0; i<len; i++){
		    	for(int j=i+1; j<len; j++){
                    // Every pair i < j contributes γ(−vi ⊕ vj).
                    PgyroEinVector w=addLeftNew(vec[i].minusNew(), vec[j]);// -vi+vj
		    	    gamma_w=gamma_w+ w.getGamma();
                    }
		    	}
		    double denum=gamma-(gamma_w+N)/(gamma+M);
		    num.multScalar(1/denum);
			PgyroEinVector sum=new PgyroEinVector(num);
	    return sum;
	}

	//Returns a new vector, being the co-addition of p1 and p2 minus base
	 public static PgyroEinVector coAddPara(PgyroEinVector base,PgyroEinVector p1, PgyroEinVector p2){
		 PgyroEinVector sum = coAddNew(p1,p2); //sum=p1+p2
		 // subLeft computes sum ⊕ (−base).
		 sum.subLeft(base);//sum-base
		return sum;
	 }
	 
	//Returns a new gyrovector, being the co-addition of the given gyrovectors p1 and p2.
	 public static PgyroEinVector coAddNew(PgyroEinVector p1, PgyroEinVector p2){
		 PgyroEinVector	 sum = new PgyroEinVector(p1.m_vec);
         sum.coAdd(p2);
				return sum;
	 }
	 
	
	 /**
	  * Sets this vector to the parallel transport of this gyrovector
	  * from base to p1, using the gyration gyr[p1, -base].
	  * @param base
	 * @param p1
	 **/
	  
	 public void parallelTranslateFromTo(PgyroEinVector base,PgyroEinVector p1){
		 // Sets this to gyr[p1, −base] this; base and p1 are not changed.
		 PgyroEinVector minusbase=base.minusNew( );

		 /* Left gyration is used with the order changed
          * from v' -t +p= p -t +v'
          */	
		 copy(gyr(p1,minusbase,this));
		 
	 }

}
