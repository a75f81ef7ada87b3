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

#define VA(name) Java_com_elmerex_video_VenusActivity_##name

JNIEXPORT void JNICALL VA(nativesendevent__III)(JNIEnv *env, jobject o, jint ev, jint a, jint b) {
    say(env, "ENGINE nativesendevent(%d, %d, %d)", ev, a, b);
}

JNIEXPORT void JNICALL VA(nativesendevent__IILjava_lang_String_2)(JNIEnv *env, jobject o, jint ev, jint a, jstring js) {
    STR(js, s);
    say(env, "ENGINE nativesendevent(%d, %d, %s)", ev, a, s);
    REL(js, s);
}

JNIEXPORT void JNICALL VA(nativesendeventstring)(JNIEnv *env, jobject o, jint ev, jstring js) {
    STR(js, s);
    say(env, "ENGINE nativesendeventstring(%d, %s)", ev, s);
    REL(js, s);
}

JNIEXPORT void JNICALL VA(nativeSetParam)(JNIEnv *env, jobject o, jstring jn, jstring jv, jint len) {
    STR(jn, n);
    STR(jv, v);
    say(env, "ENGINE nativeSetParam(%s, %s, %d)", n, v, len);
    REL(jn, n);
    REL(jv, v);
}

JNIEXPORT void JNICALL VA(nativeKeyboardSize)(JNIEnv *env, jobject o, jint size) {
    say(env, "ENGINE nativeKeyboardSize(%d)", size);
}

JNIEXPORT void JNICALL Java_com_elmerex_video_luatojava_LuaManager_nativeAsyncRet(
        JNIEnv *env, jobject o, jstring jid, jstring jjson) {
    STR(jid, id);
    STR(jjson, json);
    say(env, "ENGINE nativeAsyncRet(%s, %s)", id, json);
    REL(jid, id);
    REL(jjson, json);
}

/* the map plug-in's answers (MapPluginMgr) */
#define MAP_CALLBACK(name) \
JNIEXPORT void JNICALL Java_com_elmerex_lib_map_MapPluginMgr_##name(JNIEnv *env, jobject o, jstring jarg) { \
    STR(jarg, arg); \
    say(env, "ENGINE " #name "(%s)", arg); \
    REL(jarg, arg); \
}
MAP_CALLBACK(nativeCurrentPositionCallback)
MAP_CALLBACK(nativeSendMapPoint)
MAP_CALLBACK(nativePoiItemDetailCallback)
MAP_CALLBACK(nativePoiPopViewPressedCallback)
