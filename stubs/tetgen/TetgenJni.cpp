// Stand-in for the native library TetgenJni that dev6.thirdParty.tetgen.PnTetgen loads: a JNI
// shim over Debian's TetGen library (libtet1.5-dev), exporting exactly the native methods PnTetgen
// declares. The result of the last call is kept here until dispose_.
#include <jni.h>
#include <cstring>
#include <string>
#include <vector>

#define TETLIBRARY
#include <tetgen.h>

static tetgenio *s_out = NULL;

static void dispose() {
	delete s_out;
	s_out = NULL;
}

static void throwRuntime(JNIEnv *env, const std::string &msg) {
	env->ThrowNew(env->FindClass("java/lang/RuntimeException"), msg.c_str());
}

// Copies the n entries of row i of a Java double[][] into dst.
static void getRow(JNIEnv *env, jobjectArray rows, int i, double *dst, int n) {
	jdoubleArray row = (jdoubleArray)env->GetObjectArrayElement(rows, i);
	env->GetDoubleArrayRegion(row, 0, n, dst);
	env->DeleteLocalRef(row);
}

extern "C" {

JNIEXPORT void JNICALL Java_dev6_thirdParty_tetgen_PnTetgen_tetrahedralize_1(JNIEnv *env, jobject,
		jstring parameters, jobjectArray vertices, jobjectArray elements, jint nAttributes,
		jobjectArray vertexAttributes, jintArray vertexMarker, jintArray elementMarker) {
	dispose();
	tetgenio in;
	int nv = env->GetArrayLength(vertices);
	in.firstnumber = 0;
	in.numberofpoints = nv;
	in.pointlist = new REAL[3 * nv];
	for (int v = 0; v < nv; v++) getRow(env, vertices, v, &in.pointlist[3 * v], 3);
	if (nAttributes > 0 && vertexAttributes != NULL) {
		in.numberofpointattributes = nAttributes;
		in.pointattributelist = new REAL[nv * nAttributes];
		for (int v = 0; v < nv; v++) getRow(env, vertexAttributes, v, &in.pointattributelist[v * nAttributes], nAttributes);
	}
	if (vertexMarker != NULL) {
		in.pointmarkerlist = new int[nv];
		env->GetIntArrayRegion(vertexMarker, 0, nv, in.pointmarkerlist);
	}
	int ne = env->GetArrayLength(elements);
	in.numberoffacets = ne;
	in.facetlist = new tetgenio::facet[ne];
	for (int e = 0; e < ne; e++) {
		tetgenio::facet *f = &in.facetlist[e];
		tetgenio::init(f);
		f->numberofpolygons = 1;
		f->polygonlist = new tetgenio::polygon[1];
		tetgenio::init(f->polygonlist);
		jintArray el = (jintArray)env->GetObjectArrayElement(elements, e);
		f->polygonlist->numberofvertices = env->GetArrayLength(el);
		f->polygonlist->vertexlist = new int[f->polygonlist->numberofvertices];
		env->GetIntArrayRegion(el, 0, f->polygonlist->numberofvertices, f->polygonlist->vertexlist);
		env->DeleteLocalRef(el);
	}
	if (elementMarker != NULL) {
		in.facetmarkerlist = new int[ne];
		env->GetIntArrayRegion(elementMarker, 0, ne, in.facetmarkerlist);
	}
	const char *chars = env->GetStringUTFChars(parameters, NULL);
	std::vector<char> switches(chars, chars + strlen(chars) + 1);
	env->ReleaseStringUTFChars(parameters, chars);
	s_out = new tetgenio;
	try {
		tetrahedralize(switches.data(), &in, s_out);
	} catch (int code) {
		dispose();
		throwRuntime(env, "TetGen failed with code " + std::to_string(code));
	}
}

JNIEXPORT jobjectArray JNICALL Java_dev6_thirdParty_tetgen_PnTetgen_getVertices_1(JNIEnv *env, jobject) {
	if (s_out == NULL) return NULL;
	jobjectArray res = env->NewObjectArray(s_out->numberofpoints, env->FindClass("[D"), NULL);
	for (int v = 0; v < s_out->numberofpoints; v++) {
		jdoubleArray row = env->NewDoubleArray(3);
		env->SetDoubleArrayRegion(row, 0, 3, &s_out->pointlist[3 * v]);
		env->SetObjectArrayElement(res, v, row);
		env->DeleteLocalRef(row);
	}
	return res;
}

JNIEXPORT jobjectArray JNICALL Java_dev6_thirdParty_tetgen_PnTetgen_getTets_1(JNIEnv *env, jobject) {
	if (s_out == NULL) return NULL;
	jobjectArray res = env->NewObjectArray(s_out->numberoftetrahedra, env->FindClass("[I"), NULL);
	for (int t = 0; t < s_out->numberoftetrahedra; t++) {
		jint tet[4];
		for (int k = 0; k < 4; k++) tet[k] = s_out->tetrahedronlist[t * s_out->numberofcorners + k] - s_out->firstnumber;
		jintArray row = env->NewIntArray(4);
		env->SetIntArrayRegion(row, 0, 4, tet);
		env->SetObjectArrayElement(res, t, row);
		env->DeleteLocalRef(row);
	}
	return res;
}

JNIEXPORT jobjectArray JNICALL Java_dev6_thirdParty_tetgen_PnTetgen_getVertexAttributes_1(JNIEnv *env, jobject) {
	if (s_out == NULL || s_out->numberofpointattributes == 0) return NULL;
	int na = s_out->numberofpointattributes;
	jobjectArray res = env->NewObjectArray(s_out->numberofpoints, env->FindClass("[D"), NULL);
	for (int v = 0; v < s_out->numberofpoints; v++) {
		jdoubleArray row = env->NewDoubleArray(na);
		env->SetDoubleArrayRegion(row, 0, na, &s_out->pointattributelist[v * na]);
		env->SetObjectArrayElement(res, v, row);
		env->DeleteLocalRef(row);
	}
	return res;
}

JNIEXPORT jintArray JNICALL Java_dev6_thirdParty_tetgen_PnTetgen_getVertexMarker_1(JNIEnv *env, jobject) {
	if (s_out == NULL || s_out->pointmarkerlist == NULL) return NULL;
	jintArray res = env->NewIntArray(s_out->numberofpoints);
	env->SetIntArrayRegion(res, 0, s_out->numberofpoints, s_out->pointmarkerlist);
	return res;
}

JNIEXPORT void JNICALL Java_dev6_thirdParty_tetgen_PnTetgen_dispose_1(JNIEnv *, jobject) {
	dispose();
}

}
