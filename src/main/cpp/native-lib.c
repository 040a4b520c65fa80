#include <jni.h>
#include <stdlib.h>

/* The account service's app id is not kept in the app: it comes from the environment. */
JNIEXPORT jstring JNICALL
Java_shawn_xiafei_iwust_util_NativeUtils_getBmobAppId(JNIEnv *env, jclass clazz) {
    const char *id = getenv("BMOB_APP_ID");
    return (*env)->NewStringUTF(env, id != NULL ? id : "");
}
