/* Stand-in for the game's native library libcocos2djs.so (the Cocos2d-x engine and the game):
 * it implements the Java layer's native methods, each printing one line on Java's System.out,
 * "native: <method>(<arguments>)", so that runs and tests can read what reached the game. */
#include <jni.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

static void println(JNIEnv *env, const char *line)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println",
                                           "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, method, (*env)->NewStringUTF(env, line));
}

/* Prints "native: name(a, b, ...)" for count string arguments. */
static void say(JNIEnv *env, const char *name, int count, ...)
{
    const char *texts[4];
    jstring strings[4];
    size_t size = strlen(name) + 16;
    va_list args;
    va_start(args, count);
    for (int i = 0; i < count; i++) {
        strings[i] = va_arg(args, jstring);
        texts[i] = strings[i] ? (*env)->GetStringUTFChars(env, strings[i], NULL) : "null";
        size += strlen(texts[i]) + 2;
    }
    va_end(args);
    char *line = malloc(size);
    strcpy(line, "native: ");
    strcat(line, name);
    strcat(line, "(");
    for (int i = 0; i < count; i++) {
        if (i > 0) strcat(line, ", ");
        strcat(line, texts[i]);
        if (strings[i]) (*env)->ReleaseStringUTFChars(env, strings[i], texts[i]);
    }
    strcat(line, ")");
    println(env, line);
    free(line);
}

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    println(env, "native: libcocos2djs loaded");
    return JNI_VERSION_1_6;
}

#define FACEBOOK(name) JNIEXPORT void JNICALL Java_com_dravetia_facebook_Facebook_##name
#define BILLING(name) JNIEXPORT void JNICALL Java_com_dravetia_googlebilling_GoogleBilling_##name

FACEBOOK(facebookLoginFailed)(JNIEnv *env, jclass c) { say(env, "facebookLoginFailed", 0); }
FACEBOOK(facebookLoginSuccessful)(JNIEnv *env, jclass c, jstring accessToken)
{
    say(env, "facebookLoginSuccessful", 1, accessToken);
}
FACEBOOK(onGetFriendsSuccessful)(JNIEnv *env, jclass c, jstring friendsJson)
{
    say(env, "onGetFriendsSuccessful", 1, friendsJson);
}
FACEBOOK(onAskFriendsSuccessful)(JNIEnv *env, jclass c, jstring requestFbIds)
{
    say(env, "onAskFriendsSuccessful", 1, requestFbIds);
}
FACEBOOK(deleteAppRequestDone)(JNIEnv *env, jclass c) { say(env, "deleteAppRequestDone", 0); }
FACEBOOK(facebookPostSuccessful)(JNIEnv *env, jclass c) { say(env, "facebookPostSuccessful", 0); }
FACEBOOK(facebookPostFailed)(JNIEnv *env, jclass c) { say(env, "facebookPostFailed", 0); }

BILLING(updateProductInfo)(JNIEnv *env, jclass c, jstring sku, jstring priceText,
                           jstring titleText, jstring descriptionText)
{
    say(env, "updateProductInfo", 4, sku, priceText, titleText, descriptionText);
}
BILLING(purchaseConfirmed)(JNIEnv *env, jclass c, jstring sku, jboolean success)
{
    say(env, "purchaseConfirmed", 2, sku, (*env)->NewStringUTF(env, success ? "true" : "false"));
}
BILLING(saveData)(JNIEnv *env, jclass c) { say(env, "saveData", 0); }
