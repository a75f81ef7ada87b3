/*
 * Stand-in for the native Venus engine (a C++ renderer that runs the Lua scripts).
 * It is not rebuilt: each native method the Java side declares prints one line
 * through System.out, naming the method and its arguments, so a run shows what
 * reached the engine.
 */
#include <jni.h>
#include <stdio.h>
#include <stdarg.h>

static void say(JNIEnv *env, const char *fmt, ...) {
    char buf[8192];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, sys,
            (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
    jclass ps = (*env)->FindClass(env, "java/io/PrintStream");
    jstring s = (*env)->NewStringUTF(env, buf);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V"), s);
}

/* a Java string as UTF-8 for printing; "null" for null */
#define STR(js, name) const char *name = (js) ? (*env)->GetStringUTFChars(env, js, 0) : "null"
#define REL(js, name) if (js) (*env)->ReleaseStringUTFChars(env, js, name)

JNIEXPORT void JNICALL Java_com_elmerex_video_PermissionManager_nativeSendPermissionResult(
        JNIEnv *env, jclass c, jint code, jstring err) {
    STR(err, e);
    say(env, "ENGINE nativeSendPermissionResult(%d, %s)", code, e);
    REL(err, e);
}
