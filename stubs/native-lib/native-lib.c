/*
 * Stand-in for the app's native library "native-lib" (its source is not part of the project).
 * NativeLibUtil's f/o/q/w are the transport encoding between the app and its server; this
 * stand-in passes the text through unchanged, and the server stand-in speaks the same plain JSON.
 * Built by the Maven build with the machine's gcc and found through java.library.path.
 */
#include <jni.h>

static jstring pass(JNIEnv *env, jobject data) {
    if (data == NULL) return (*env)->NewStringUTF(env, "");
    jclass cls = (*env)->GetObjectClass(env, data);
    jmethodID toString = (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;");
    return (jstring) (*env)->CallObjectMethod(env, data, toString);
}

#define PASS(name) \
    JNIEXPORT jstring JNICALL Java_com_lt_zhaoquanshenqi_model_NativeLibUtil_##name( \
        JNIEnv *env, jobject self, jobject data, jobject a, jobject b, jobject c, jobject d) { \
        return pass(env, data); }

/* f(app, p, ps) and o(app, p, ps) take three arguments; q and w take five. */
JNIEXPORT jstring JNICALL Java_com_lt_zhaoquanshenqi_model_NativeLibUtil_f(JNIEnv *env, jobject self, jobject data, jobject p, jobject ps) { return pass(env, data); }
JNIEXPORT jstring JNICALL Java_com_lt_zhaoquanshenqi_model_NativeLibUtil_o(JNIEnv *env, jobject self, jobject data, jobject p, jobject ps) { return pass(env, data); }
PASS(q)
PASS(w)
