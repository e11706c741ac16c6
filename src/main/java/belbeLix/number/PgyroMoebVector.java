package belbeLix.number;

import belbeLix.vecmath.PuHyperboloid;

import jv.vecmath.PdVector;

public class PgyroMoebVector {

	/**
	 * Shared by every instance. setConstant changes the constant used by all later gamma, add and
	 * scale calls.
	 */
	private static int m_c=1;
	public PdVector m_vec;
	public double[] m_data;
	
	public PgyroMoebVector(int dim) {

		m_vec=new PdVector(dim);
		// The backing array always has three entries. m_vec shares it, so a write through either
		// one is seen by both.
		m_data=new double[3];
		m_vec.m_data=m_data;
	}
	
	public PgyroMoebVector(double x, double y, double z) {

		m_data=new double[]{x, y, z};
		m_vec = new PdVector(3);
		m_vec.m_data=m_data;
	}

	public PgyroMoebVector(PdVector u){
		m_vec = new PdVector(3);
		m_vec.copy(u);
		// After the copy, m_data points to m_vec's own array.
		m_data=m_vec.m_data;
	}
	
	public PdVector getVector() {
		return m_vec;
	}
	
	public static  void setConstant(int c) {
		m_c=c;
		return;
	}
	
	public static double getGamma(PdVector v) {
		// With c=1 and |v|=0.6, sqrt(1-0.36)=0.8, so gamma is 1.25. Once |v| reaches c there is no
		// finite value.
		return 1/Math.sqrt(1-v.sqrLength()/(m_c*m_c));
	}
	
	public double getGamma() {
		PdVector pv=m_vec;
		return getGamma(pv);
	}
	
	/**
	 * Add u+v with u being this object and store the result in this object.
	 * @param v
	 */
	public void addLeft(PgyroMoebVector v){
		PdVector pdv= v.m_vec;
		PdVector pdu= m_vec;
		
		// The dot product and both lengths are read before blend overwrites pdu. This matters when
		// v is this object.
		double dot= PdVector.dot(pdu,pdv);
		
		double factorU = 1+2.0/(m_c*m_c)*dot + pdv.sqrLength()/(m_c*m_c);
		double factorV = 1-1.0/(m_c*m_c)*pdu.sqrLength();
		double factor = 1 + 2.0/(m_c*m_c)*dot +1.0/(m_c*m_c*m_c*m_c)*pdu.sqrLength()*pdv.sqrLength();
		

			
		pdu.blend(factorU,pdu,factorV,pdv);
		pdu.multScalar(1.0/factor);
		
	}
	
	/**
	 * Add u+v and store in object.
	 * @param u
	 * @param v
	 */
	public void addLeft(PgyroMoebVector u, PgyroMoebVector v){
		// If v is this object, this copy overwrites v before it is added.
		this.copy(u);
		this.addLeft(v);
		return;
	}
	
	/**
	 * Add u+v and return.
	 * @param u
	 * @param v
	 * @return
	 */
	public static PgyroMoebVector addLeftNew(PgyroMoebVector u, PgyroMoebVector v) {
		
		PgyroMoebVector sum =new PgyroMoebVector(u.m_vec);
		PdVector pdv= v.m_vec;
		PdVector pdu= u.m_vec;
		
		double dot= PdVector.dot(pdu,pdv);
		double factorU = 1.0+2.0/(m_c*m_c)*dot + pdv.sqrLength()/(m_c*m_c);
		double factorV = 1-1.0/(m_c*m_c)*pdu.sqrLength();
		double factor = 1 + 2.0/(m_c*m_c)*dot +1.0/(m_c*m_c*m_c*m_c)*pdu.sqrLength()*pdv.sqrLength();
		

			
		sum.m_vec.blend(factorU,pdu,factorV,pdv);
		sum.m_vec.multScalar(1.0/factor);
		
		return sum;
	}
	
	/**
	 * Left add (-u)+v and return.
	 * @param u
	 * @param v
	 * @return
	 */
	public static PgyroMoebVector subLeftNew(PgyroMoebVector u, PgyroMoebVector v) {
		PgyroMoebVector umin = u.minusNew();
		return PgyroMoebVector.addLeftNew(umin,v);
	}
	
	public void addMult(double scale, PgyroMoebVector u){
		// Starting from zero, dot and |0|² are 0, so factorV and factor are 1 and v becomes a copy
		// of u.
		PgyroMoebVector v=new PgyroMoebVector(3);
		v.addLeft(u);
		v.multScalar(scale);
		this.addLeft(v);
		return;
	}
	
	/**
	 * Blend of u,v,w.
	 */
	public static PgyroMoebVector blend(double weightU, PgyroMoebVector u, double weightV,
			PgyroMoebVector v, double weightW, PgyroMoebVector w) {
		PgyroMoebVector res= new PgyroMoebVector(3);
		res.addMult(weightU,u);
		res.addMult(weightV,v);
		res.addMult(weightW,w);
		return res;
	}
	

	
	/**
	 * Subtract left u+(-v)
	 */
	public void subLeft(PgyroMoebVector v){
		PgyroMoebVector minusV = v.minusNew();
		addLeft(minusV);
		return;
	}
	
	/**
	 * Subtract left u+(-v) and return.
	 * @param v
	 */
	public static	PgyroMoebVector subLeft(PgyroMoebVector u, PgyroMoebVector v){
		PgyroMoebVector sub = new PgyroMoebVector(3);
		sub.copy(u);
		sub.subLeft(v);
		return sub;
	}
	
	/**
	 * Construct minus this.
	 */
	public void minus(){
		// The clone leaves this unchanged until the final copy. Adding to zero returns minu
		// itself.
		PdVector negated =(PdVector) this.m_vec.clone();
		negated.multScalar(-1.0);
		PgyroMoebVector zero= new PgyroMoebVector( 3);
		PgyroMoebVector minu= new PgyroMoebVector(negated);
		zero.addLeft(minu);
		this.copy(zero);
	}
	
	/**
	 * Negation.
	 * @return
	 */
	public PgyroMoebVector minusNew(){
		PgyroMoebVector v=new PgyroMoebVector( 3);
		v.copy(this);
		v.m_vec.multScalar(-1.0);
		return v;
	}
	
	public void multScalar(double s){
		double gamma_v=this.getGamma();
		
		double norm=Math.sqrt(gamma_v*gamma_v-1);
		// The zero vector stays zero here, since norm 0 would divide by zero below.
		if (norm==0) return;
		
		double diff= gamma_v - norm;
		double power = Math.pow(diff, (2*s));
		// With c=1 and |v|=0.6: gamma is 1.25, norm 0.75 and diff 0.5. Then s=1 gives res 1
		// (unchanged), s=0 gives res 0, and s=2 gives a length of about 0.88.
		double res=(1-power)/(1+power);
		res=res*gamma_v/norm;
		m_vec.multScalar(res);
	}
	
	public static double distance(PgyroMoebVector u, PgyroMoebVector v) {
		PgyroMoebVector w = new PgyroMoebVector(3);
		w.copy(u);
		w.addLeft(w.minusNew(),v);
		
		// This is the Euclidean length of (-u)+v, not the hyperboloid length().
		return w.m_vec.length();
	}

		
	public void copy(PgyroMoebVector u) {
		this.m_vec.copy(u.m_vec);
	}
	/**
	 * Thomas precession, compute gyration gyr[u,v](w).
	 */
	public static PgyroMoebVector gyr(PgyroMoebVector u, PgyroMoebVector v, PgyroMoebVector w){
		
		PgyroMoebVector uplusv= PgyroMoebVector.addLeftNew(u,v);
		PgyroMoebVector vplusw= PgyroMoebVector.addLeftNew(v,w);
		PgyroMoebVector uplusvw=PgyroMoebVector.addLeftNew(u,vplusw);
		
		// Computes -(u+v) + (u+(v+w)).
		return PgyroMoebVector.addLeftNew(uplusv.minusNew(),uplusvw);
	}
	
	/**
	 * Coadd left: u + gyr[u,-v](v).
	 * @param v
	 */
	public void coAdd(PgyroMoebVector v){
		// The sum is built as a new object first, so this is fully read before it is overwritten.
		this.copy(addLeftNew(this,gyr(this,v.minusNew(),v)));
		return;
	}
	
	/**
	 * Coadd u,v and return.
	 * @param v
	 * @return
	 */
	public static PgyroMoebVector coAdd(PgyroMoebVector u, PgyroMoebVector v){
		
		// The result is (γu·u + γv·v)/s. For u=v=0: gamma is 2, gamma_dir is 1 and s is 1.
		PdVector sum= PdVector.blendNew(u.getGamma(),u.m_vec,v.getGamma(),v.m_vec);
		
		double gamma = u.getGamma()+v.getGamma();
		
		PgyroMoebVector dir=addLeftNew(u.minusNew(),v);
		double gamma_dir=dir.getGamma();
		
		double s=gamma-(gamma_dir+1)/gamma;
		sum.multScalar(1/s);
		
		return new PgyroMoebVector(sum);
	}
	
	/**
	 * Cosubtract: this - gyr[this,u](u), stored in this object.
	 * @param u
	 */
	public void coSub(PgyroMoebVector u){
		copy(subLeft(this,gyr(this,u,u)));
		return;
	}
	
	/**
	 * Cosubtract v from u and return.
	 * @param u
	 * @param v
	 * @return
	 */
	public static PgyroMoebVector coSub(PgyroMoebVector u, PgyroMoebVector v) {
		PgyroMoebVector sub=new PgyroMoebVector(u.m_vec);
		sub.coSub(v);
		return sub;
	}
	
	
	/**
	 * Coadd scale*u to this object.
	 * @param scale
	 * @param u
	 */
	public void coAddMult(double scale, PgyroMoebVector u){
		PgyroMoebVector v=new PgyroMoebVector(u.m_vec);
		
		v.multScalar(scale);
		this.coAdd(v);
		return;
	}
	
	/**
	 * First coadd u, v (mid point is seen in global frame), and halve distance to
	 * get local mid point.
	 * @param u,v
	 * @return midpoint.
	 */
	public static PgyroMoebVector getMidPoint(PgyroMoebVector u, PgyroMoebVector v) {

		PgyroMoebVector coSum=coAdd(u,v);
		// Halving uses the gyro scaling of multScalar, not Euclidean scaling.
		coSum.multScalar(0.5);
				
		return coSum;
	}
	
	/**
	 * Coadd co-Blend of u,v,w,x.
	 */	
	public static PgyroMoebVector coBlend(double weightU, PgyroMoebVector u, double weightV,
			PgyroMoebVector v, double weightW, PgyroMoebVector w,
			double weightX, PgyroMoebVector x) {
		PgyroMoebVector res = new PgyroMoebVector(3);
		res.coAddMult(weightU,u);
		res.coAddMult(weightV,v);
		res.coAddMult(weightW,w);
		res.coAddMult(weightX,x);
		return res;
	}
	
	/**
	 * CoBlend of u,v only.
	 * @param weightU
	 * @param u
	 * @param weightV
	 * @param v 
	 * @return
	 */
	public static PgyroMoebVector coBlend(double weightU, PgyroMoebVector u, double weightV,
			PgyroMoebVector v) {
		PgyroMoebVector uScale =new PgyroMoebVector(u.m_vec);
		PgyroMoebVector vScale =new PgyroMoebVector(v.m_vec);
		uScale.multScalar(weightU);
		vScale.multScalar(weightV);
		return coAdd(uScale,vScale);
	}
	/**
	 * In situ three point Blend.
	 * @param weightU
	 * @param u
	 * @param weightV
	 * @param v
	 * @param weightW
	 * @param w
	 */	
	public void coBlend(double weightU, PgyroMoebVector u, 
			double weightV, PgyroMoebVector v,  
			double weightW, PgyroMoebVector w) {
		PgyroMoebVector res = new PgyroMoebVector(3);
		
		res.coAddMult(weightU,u);
		res.coAddMult(weightV,v);
		res.coAddMult(weightW,w);
		this.copy(res);
		return;
	}
	
	public double length() {
		// Works on a clone, so this vector is left unchanged.
		PdVector upoinc=(PdVector)this.m_vec.clone();
		EinsteinToHyperboloid(upoinc);
		double len=PuHyperboloid.dist(new PdVector(1,0,0),upoinc);
		
		return len;
	}
	
	public void EinsteinToHyperboloid(PdVector u) {
		int len = u.getSize();
		
		//first of all to Poincare ball
		double alpha = 1.0/(1.0+Math.sqrt(1-u.sqrLength()));
		u.multScalar(alpha);
		
		//to hyperboloid
		alpha = 1.0/(1.0-u.sqrLength());
		u.m_data[0] = (1.0 + u.sqrLength());
		for(int i=1; i<len;i++){
			u.m_data[i] = 2.0*u.m_data[i];
		}
		
		u.multScalar(alpha);
	}
	
	public double sqrLength(){
		// The square of the hyperboloid distance, not of the Euclidean norm.
		return (this.length()*this.length());
	}

	public void addRight(PgyroMoebVector v){
		PgyroMoebVector res =new PgyroMoebVector(v.m_vec);
		// The result is v + u, stored in this.
		res.addLeft(this);
		copy(res);
		return;
	}
	
	
	public static PgyroMoebVector coAdd(PgyroMoebVector[] v){
		int len=v.length;
		
		PdVector num=new PdVector(3);
		
		for(int i=0; i<len; i++){
			num.add(v[i].getGamma(), v[i].m_vec);
		}
		
		// M is 2-len and the loop makes N=(len-1)(3-len). For len=2, M=0 and N=1, matching the
		// two-argument coAdd. An empty array gives a denominator of 0.
		double M=2-len;
		double N=0;
		
		for(int j=1; j<len; j++){
			N=N-len+3;
		}
		
		double gamma=0;
		for(int i=0; i<len; i++){
			gamma+=v[i].getGamma();
		}
		
		double gamma_w=0;
		for(int i=0; i<len;i++){
			for(int j=i+1; j<len; j++){
				PgyroMoebVector w=v[i].addLeftNew(v[i].minusNew(),v[j]);
				gamma_w=gamma_w+w.getGamma();
			}
		}
		double denum = gamma-(gamma_w+N)/(gamma+M);
		
		num.multScalar(1/denum);
		PgyroMoebVector sum=new PgyroMoebVector(num);
		return sum;
	}
	
	

	public static PgyroMoebVector coAddPara(PgyroMoebVector base, PgyroMoebVector p1, PgyroMoebVector p2){
			
		// Coadds p1 and p2, then adds -base on the right.
		PgyroMoebVector sum=PgyroMoebVector.coAddNew(p1,p2);
		sum.subLeft(base);
		return sum;
	}
	
	public static PgyroMoebVector coAddNew(PgyroMoebVector p1, PgyroMoebVector p2){
		
		PgyroMoebVector sum=new PgyroMoebVector(p1.m_vec);
		sum.coAdd(p2);
	 return sum;
	}
	
	public void parallelTranslateFromTo(PgyroMoebVector base, PgyroMoebVector p1){
		
		// this becomes gyr[p1, -base](this).
		copy(gyr(p1,base.minusNew(),this));
		return;
	}
	
}
