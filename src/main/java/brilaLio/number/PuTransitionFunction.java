package brilaLio.number;

import jv.geom.PgElementSet;
import jv.number.PuComplex;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

/* To do:   1. fare algoritmo di concatenazione efficiente (risolvere sistema
 *          2. computeParameters(): temporary, remove the loc_geom
*/

/** Transition function z -> i^r * z + t between the texture charts of two elements. **/
public class PuTransitionFunction{
    // variables
    public int          r_matching;                     // pi2 rotation parameter
    /**
     * Translation in texture coordinates; eval adds it after the rotation, so the map is z ->
     * i^r_matching * z + t_trans.
     */
    public PdVector     t_trans;                        // 2D translation 
    protected PgElementSet loc_geom;                    // local geometry pointer
    
    
    // Constructor. 
    public PuTransitionFunction(PgElementSet geom, int indElt, int locIndexElt){
        // loc_geom has to be set before computeParameters, which reads the textures and neighbours
        // from it.
        this.loc_geom=geom;     
        this.computeParameters(indElt, locIndexElt);
    }// end constructor

    
    /**
     * r_matching keeps its default 0 and the translation is zero, so this is the identity.
     */
    public PuTransitionFunction(){ 
        this.t_trans = new PdVector(2);
    }

    
    public PuTransitionFunction(int matching, PdVector trans){
        this.r_matching=matching;
            
        // A null translation gives a zero vector; otherwise the entries go into a new vector, so
        // the caller's vector is not shared.
        if (trans==null){
            this.t_trans=new PdVector(2);
        }else{
            this.t_trans = new PdVector(2);
            this.t_trans.copy(trans);
        }
    }

    
    public void setMatching(int r){
        this.r_matching=r;
    }

    
    public void setTranslation(PdVector t){
        if(t==null||t.getSize()>2)
            PsDebug.error("Missing vector in setTranslation()");
        // Entries are copied into the existing t_trans, so the passed vector stays independent of
        // this object.
        this.t_trans.copy(t);
    }

    
    private void computeParameters(int indElt, int locIndexElt){
        /**  get vertices position in texture domain **/
        PdVector tex[][] = this.loc_geom.getElementTextures();
        PiVector neighbor [] = this.loc_geom.getNeighbours();
        // The edge opposite local vertex locIndexElt runs between local vertices +1 and +2 (mod
        // 3); for locIndexElt=2 these are 0 and 1.
        PdVector v_i = tex[indElt][(locIndexElt+1)%3];
        PdVector w_i = tex[indElt][(locIndexElt+2)%3];  //(circ. perm. of vert)

        // Local index of the vertex in the neighbour that lies across the same edge.
        int locOpp = this.loc_geom.getOppVertexLocInd(indElt, locIndexElt);
        // The neighbour traverses the shared edge the other way round, so v_i corresponds to w_j
        // and w_i to v_j.
        PdVector v_j = tex[neighbor[indElt].m_data[locIndexElt]][(locOpp+1)%3];
        PdVector w_j = tex[neighbor[indElt].m_data[locIndexElt]][(locOpp+2)%3];

        /**  compute a vertex transition function **/
        PuComplex c_v_i = new PuComplex(v_i.m_data[0], v_i.m_data[1]);
        PuComplex c_w_i = new PuComplex(w_i.m_data[0], w_i.m_data[1]);
        PuComplex c_v_j = new PuComplex(v_j.m_data[0], v_j.m_data[1]);
        PuComplex c_w_j = new PuComplex(w_j.m_data[0], w_j.m_data[1]);

        /* Matching parameter:
         * number = (c_v_j-c_w_j)/(c_w_i-c_v_i);
         * log(number).im=log(number).arg();            // arg
         * /(PI/2);                                     // number of quarter turns
         */
        double r = PuComplex.log( (c_v_j.sub(c_w_j)).div(c_w_i.sub(c_v_i)) ).im;
        // The ratio divides the edge vector in chart j by the one in chart i. Its arg lies in
        // (-PI, PI], so r lies in [-2, 2]; an arg of 1.55 gives 0.987.
        r=r/(Math.PI/2.0);
        // Rounding snaps to whole quarter turns, e.g. 0.987 -> 1.
        this.r_matching = PuMath.modulo((int) Math.round(r), 4);
        
        PdVector rot_v_i= _90DegreeRotate(v_i,this.r_matching);
        // t is chosen so that v_i lands exactly on w_j: i^r * v_i + t = w_j.
        this.t_trans=PdVector.subNew(w_j,rot_v_i);
        
        // A translation below 1e-7 is treated as roundoff and set exactly to zero.
        if (t_trans.length()<1.0e-7)
            this.t_trans.setConstant(0.0);
    }// end method

    
    /**  replace this transition function by its inverse  **/
    public void inv(){
        // (4-r)%4 is -r modulo 4 for r in 0..3; r=0 stays 0.
        this.r_matching = (4-this.r_matching)%4;
        for (int i=0;i<this.r_matching;i++){ 
            double x = this.t_trans.getEntry(0);
            this.t_trans.setEntry(0, -this.t_trans.getEntry(1)); 
            this.t_trans.setEntry(1, x);
        }
        t_trans.multScalar(-1.);
    }

    
    public void copy(PuTransitionFunction g){
        if (g==null)
            {PsDebug.error("Missing argument");return;}
        this.r_matching=g.r_matching;
        this.t_trans.copy(g.t_trans);
    }

    
    /** half-edge concat opp-vertex transition function (right concat) **/
    public void concatRight(PuTransitionFunction g){
        // The result applies this first and g after it: g(this(z)) = i^(r+g.r) z + i^g.r t + g.t.
        this.t_trans = this._90DegreeRotate(this.t_trans, g.r_matching);
        this.t_trans.add(g.t_trans);
        this.r_matching += g.r_matching;
        // Reduces the summed quarter turns modulo 4.
        this.r_matching=PuMath.modulo(this.r_matching,4);
    }

    
    /** half-edge concat opp-vertex transition function (left concat)  **/
    public void concatLeft(PuTransitionFunction g){
        // The result applies g first and this after it: this(g(z)) = i^(r+g.r) z + i^r g.t + t.
        this.t_trans.add(this._90DegreeRotate(g.t_trans, this.r_matching));
        this.r_matching += g.r_matching;
        this.r_matching=PuMath.modulo(this.r_matching,4);
    }

    
    /** evaluate with respect direct transition function'**/
    /** U evaluated value is saved into u               **/ 
    public void eval(PdVector u){
        // Null or non-2D input is left untouched and no error is reported.
        if (u==null||u.getSize()!=2) return;
        // Each pass maps (x,y) to (-y,x), a multiplication by i; with r=1, (1,0) becomes (0,1).
        for (int i=0;i<this.r_matching;i++){ 
            double x = u.getEntry(0);
            u.setEntry(0, -u.getEntry(1)); 
            u.setEntry(1, x);
        }     
        u.add(this.t_trans);     
    }

    
    /**  evaluate with respect to inverse transition function
      *  NOTE: This method save the evaluated value into u  **/
    public void evalInvNew(PdVector u){
        u.sub(this.t_trans);
        if (u.getSize()!=2) return;  
        // 4-r quarter turns undo r turns; when r is 0 this is a full circle.
        for (int i=0;i<4-this.r_matching;i++){
            double x = u.getEntry(0);
            u.setEntry(0, -u.getEntry(1)); 
            u.setEntry(1, x);
        }
    }// end method

    
    /** evaluate with respect direct transition funct.  **/
    public PdVector evalNew(PdVector u){
        // Works on a copy, so u is unchanged.
        PdVector trans = PdVector.copyNew(u);
        if (u==null||u.getSize()!=2) return null;
        for (int i=0;i<this.r_matching;i++){ 
            double x = trans.getEntry(0);
            trans.setEntry(0, -trans.getEntry(1)); 
            trans.setEntry(1, x);
        }     
        trans.add(this.t_trans);
        return trans;
    }

    
    public PdVector[] eval(PdVector[] u){
        if (u==null ) {PsDebug.error("Missing vector.");return null;}
        PdVector[] trans = new PdVector[u.length]; //out out
        System.arraycopy(u, 0 , trans, 0, u.length);
        // Each entry is replaced by a newly evaluated vector.
        for (int i=0;i<u.length;i++)
            trans[i] = this.evalNew(u[i]);
        return trans;
    }

    
    /** rotate a copy of u n times by 90 degrees **/  
    public static PdVector _90DegreeRotate(PdVector u, int n){
        PdVector trans = PdVector.copyNew(u);
        if (u==null || u.getSize()!=2) return null;
        // With n of zero the result is an unrotated copy.
        for (int i=0;i<n;i++){ 
            double x = trans.getEntry(0);
            trans.setEntry(0, -trans.getEntry(1)); 
            trans.setEntry(1, x);
        }
        return trans;
    }

    
    /** evaluate with respect to inverse tr. funct. '**/
    public PdVector evalInv(PdVector u){
        // Returns i^-r (u - t) as a new vector, the inverse of evalNew.
        PdVector trans = PdVector.copyNew(u);
        trans.sub(this.t_trans);
        if (u==null||u.getSize()!=2) return null;
        for (int i=0;i<4-this.r_matching;i++){ 
            double x = trans.getEntry(0);
            trans.setEntry(0, -trans.getEntry(1)); 
            trans.setEntry(1, x);
        }
        return trans;
    }

    
    /** 
     * Composes the given transition functions in order. */
    public static PuTransitionFunction concat(PuTransitionFunction[] g){
        PuTransitionFunction comp = new PuTransitionFunction();
        int r=0;
        int numFunc = g.length;
        // g[0] is applied first and g[last] last; an empty array yields the identity.
        for (int i=0;i<numFunc;i++)
            r += g[i].r_matching;
        r= PuMath.modulo(r, 4);
        comp.setMatching(r);
        PdVector trans = new PdVector(2);
        for (int i=0;i<numFunc;i++){
            int rtmp=0;
            // Each translation is turned by the matchings of all functions applied after it. For
            // two functions this gives t = i^r1 t0 + t1.
            for (int j=i+1;j<=numFunc-1;j++){
                rtmp +=  g[j].r_matching;
            }    
            trans.add(
                PuTransitionFunction._90DegreeRotate(g[i].t_trans,rtmp));
        }
        comp.setTranslation(trans);
        return comp;
    }// end method

    
    /** set this transition function equal to ID **/
    public void makeTrivial(){
        // Keeps the existing t_trans object and zeroes it in place.
        this.r_matching=0;
        this.t_trans.setConstant(0.);
    }
    
    public static PuTransitionFunction identity(){
        PuTransitionFunction identity = new PuTransitionFunction(0,null);
        return identity;
    }

    
    public String toShortString(){
        return "{matching,gap} : {" + 
                this.r_matching + ", " + "(" + 
                this.t_trans.m_data[0] + "," + 
                this.t_trans.m_data[1] + ")";
    }
    
}
