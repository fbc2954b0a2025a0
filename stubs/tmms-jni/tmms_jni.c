/*
 * Stand-in for the native library libtmms-jni, which can't be had here. It implements the three
 * natives of com.pelsavio.tmmssuite.wtp.urlcheck.jni.TmmsJni against the stand-in reputation
 * server in stubs/wrs-server: a rating query is
 *   <server URL>/rating?host=<host>&path=<path>&port=<port>
 * and its answer is "type=<n>&score=<n>&risk=<n>".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Splits a cache key "host/path" and hands host and path to TmmsJni.cb_tmmsGetHostPath. */
JNIEXPORT jint JNICALL
Java_com_pelsavio_tmmssuite_wtp_urlcheck_jni_TmmsJni_getURLInfo(JNIEnv *env, jclass cls, jstring url)
{
    if (url == NULL) {
        return 1;
    }
    const char *key = (*env)->GetStringUTFChars(env, url, NULL);
    const char *slash = strchr(key, '/');
    size_t hostLen = slash != NULL ? (size_t) (slash - key) : strlen(key);
    jint ret = 1;
    if (hostLen > 0) {
        char *host = malloc(hostLen + 1);
        memcpy(host, key, hostLen);
        host[hostLen] = '\0';
        jmethodID callback = (*env)->GetStaticMethodID(env, cls, "cb_tmmsGetHostPath",
                "(Ljava/lang/String;Ljava/lang/String;)V");
        (*env)->CallStaticVoidMethod(env, cls, callback, (*env)->NewStringUTF(env, host),
                (*env)->NewStringUTF(env, slash != NULL ? slash : "/"));
        free(host);
        ret = 0;
    }
    (*env)->ReleaseStringUTFChars(env, url, key);
    return ret;
}

/* Appends name=value to out, with the value percent-escaped; returns the new end. */
static char *appendParam(char *out, const char *name, const char *value)
{
    static const char hex[] = "0123456789ABCDEF";
    out += sprintf(out, "%s=", name);
    for (const unsigned char *c = (const unsigned char *) value; *c != '\0'; c++) {
        if ((*c >= 'A' && *c <= 'Z') || (*c >= 'a' && *c <= 'z') || (*c >= '0' && *c <= '9')
                || strchr("-._~", *c) != NULL) {
            *out++ = (char) *c;
        } else {
            *out++ = '%';
            *out++ = hex[*c >> 4];
            *out++ = hex[*c & 15];
        }
    }
    *out = '\0';
    return out;
}

/* The GET URL of the rating query for host, path and port on the server at serverUrl. */
JNIEXPORT jstring JNICALL
Java_com_pelsavio_tmmssuite_wtp_urlcheck_jni_TmmsJni_getRequestURL(JNIEnv *env, jclass cls,
        jstring host, jstring path, jstring port, jstring serverUrl)
{
    if (host == NULL || path == NULL || port == NULL || serverUrl == NULL) {
        return NULL;
    }
    jstring parts[] = { serverUrl, host, path, port };
    const char *text[4];
    size_t size = sizeof "/rating?host=&path=&port=";
    for (int i = 0; i < 4; i++) {
        text[i] = (*env)->GetStringUTFChars(env, parts[i], NULL);
        size += 3 * strlen(text[i]);
    }
    char *url = malloc(size);
    char *end = url + sprintf(url, "%s/rating?", text[0]);
    end = appendParam(end, "host", text[1]);
    *end++ = '&';
    end = appendParam(end, "path", text[2]);
    *end++ = '&';
    appendParam(end, "port", text[3]);
    for (int i = 0; i < 4; i++) {
        (*env)->ReleaseStringUTFChars(env, parts[i], text[i]);
    }
    jstring result = (*env)->NewStringUTF(env, url);
    free(url);
    return result;
}

/* Reads type, score and risk from the server's answer and hands them to
 * TmmsJni.cb_tmmsGetReputationResult; non-zero on a malformed answer. */
JNIEXPORT jint JNICALL
Java_com_pelsavio_tmmssuite_wtp_urlcheck_jni_TmmsJni_parseResponse(JNIEnv *env, jclass cls, jstring data)
{
    if (data == NULL) {
        return 1;
    }
    const char *body = (*env)->GetStringUTFChars(env, data, NULL);
    int type, score, risk, used = -1;
    sscanf(body, "type=%d&score=%d&risk=%d%n", &type, &score, &risk, &used);
    jint ret = 1;
    if (used >= 0 && strspn(body + used, " \r\n") == strlen(body + used)) {
        jmethodID callback = (*env)->GetStaticMethodID(env, cls, "cb_tmmsGetReputationResult", "(III)V");
        (*env)->CallStaticVoidMethod(env, cls, callback, type, score, risk);
        ret = 0;
    }
    (*env)->ReleaseStringUTFChars(env, data, body);
    return ret;
}
