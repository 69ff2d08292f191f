/*
 * native_socket: the natives of JniOpration, the app's TCP link to the decoder board.
 *
 * Framing, the same both ways: 1 byte message type, 4 bytes payload length (big-endian), then
 * the payload. Integers in a payload are 4 bytes, big-endian.
 *   board -> app   1 FORMAT       codec (0 H.264, 1 H.265), width, height, frame rate
 *                  2 FRAME        one NAL unit or access unit (Annex-B bytes)
 *                  3 LOGO         visibility of the video view (0 shown, 4 hidden)
 *                  4 DISPLAY      display, audio, resolution, frame-rate ids, channel count
 *                  5 ENCODER      frame rate, encoder value
 *   app -> board  16 GET_DISPLAY  17 GET_ENCODER (no payload)
 *                 18 SET_DISPLAY  display, frame-rate, resolution, audio ids
 *                 19 SET_ENCODER  encoder value
 *                 20 ACTUATOR     channel, direction, value
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

enum { FORMAT = 1, FRAME, LOGO, DISPLAY, ENCODER, GET_DISPLAY = 16, GET_ENCODER, SET_DISPLAY, SET_ENCODER, ACTUATOR };

#define REPLY_WAIT_SECONDS 2
#define REPLY_INTS 5

static JavaVM *jvm;
static jobject link_obj; /* the JniOpration that opened the link; its callbacks get the data */
static pthread_t receive_thread;
static volatile int running;
static int sock = -1;
static char host[256];
static int port;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t replied = PTHREAD_COND_INITIALIZER;
static int reply_type; /* type of the last answer, 0 since the last request */
static int32_t reply[REPLY_INTS];

static int32_t get_int(const unsigned char *p) {
    return (int32_t) ((uint32_t) p[0] << 24 | (uint32_t) p[1] << 16 | (uint32_t) p[2] << 8 | p[3]);
}

static void put_int(unsigned char *p, int32_t v) {
    p[0] = (uint32_t) v >> 24;
    p[1] = (uint32_t) v >> 16;
    p[2] = (uint32_t) v >> 8;
    p[3] = (uint32_t) v;
}

static int read_all(int fd, unsigned char *buf, size_t n) {
    for (size_t got = 0; got < n;) {
        ssize_t r = recv(fd, buf + got, n - got, 0);
        if (r <= 0) {
            return -1;
        }
        got += r;
    }
    return 0;
}

/* Sends one message with the lock held: 0, or -1 when not connected. */
static int send_message(int type, const int32_t *values, int count) {
    unsigned char buf[5 + 4 * REPLY_INTS];
    if (sock < 0) {
        return -1;
    }
    buf[0] = type;
    put_int(buf + 1, 4 * count);
    for (int i = 0; i < count; i++) {
        put_int(buf + 5 + 4 * i, values[i]);
    }
    return send(sock, buf, 5 + 4 * count, MSG_NOSIGNAL) == 5 + 4 * count ? 0 : -1;
}

static jint send_command(int type, int32_t a, int32_t b, int32_t c, int32_t d, int count) {
    int32_t values[] = {a, b, c, d};
    pthread_mutex_lock(&lock);
    int ret = send_message(type, values, count);
    pthread_mutex_unlock(&lock);
    return ret;
}

/* Asks the board and waits a bounded time for its answer: 0 with the answer in out, else -1. */
static int request(int type, int answer, int32_t *out) {
    struct timespec until;
    int ret = -1;
    pthread_mutex_lock(&lock);
    reply_type = 0;
    if (send_message(type, NULL, 0) == 0) {
        clock_gettime(CLOCK_REALTIME, &until);
        until.tv_sec += REPLY_WAIT_SECONDS;
        while (reply_type != answer && pthread_cond_timedwait(&replied, &lock, &until) == 0) {
        }
        if (reply_type == answer) {
            for (int i = 0; i < REPLY_INTS; i++) {
                out[i] = reply[i];
            }
            ret = 0;
        }
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

static int open_link(void) {
    struct addrinfo hints = {0}, *res;
    struct timeval timeout = {1, 0};
    char service[16];
    int fd;
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", port);
    if (getaddrinfo(host, service, &hints, &res) != 0) {
        return -1;
    }
    fd = socket(res->ai_family, res->ai_socktype, 0);
    /* the send timeout bounds connect() too */
    if (fd >= 0 && (setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof timeout) != 0
                    || connect(fd, res->ai_addr, res->ai_addrlen) != 0)) {
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

static jlong now_us(void) {
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    return (jlong) now.tv_sec * 1000000 + now.tv_nsec / 1000;
}

/* Connects, and again after each loss, until closed; hands each message to JniOpration. */
static void *receive_loop(void *unused) {
    JNIEnv *env;
    unsigned char head[5], *payload = NULL;
    uint32_t capacity = 0;
    (*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL);
    jclass cls = (*env)->GetObjectClass(env, link_obj);
    jmethodID on_frame = (*env)->GetMethodID(env, cls, "setVideoRecevieData", "(IIJI[BI)I");
    jmethodID on_format = (*env)->GetMethodID(env, cls, "SetMetaChanged", "(IIII)I");
    jmethodID on_logo = (*env)->GetMethodID(env, cls, "set_surface_visibility", "(I)I");
    while (running) {
        int fd = open_link();
        if (fd < 0) {
            usleep(500000);
            continue;
        }
        pthread_mutex_lock(&lock);
        sock = fd;
        pthread_mutex_unlock(&lock);
        while (running && read_all(fd, head, 5) == 0) {
            uint32_t len = (uint32_t) get_int(head + 1);
            if (len > capacity) {
                payload = realloc(payload, len);
                capacity = len;
            }
            if (read_all(fd, payload, len) != 0) {
                break;
            }
            if (head[0] == FRAME) {
                jbyteArray data = (*env)->NewByteArray(env, len);
                (*env)->SetByteArrayRegion(env, data, 0, len, (jbyte *) payload);
                (*env)->CallIntMethod(env, link_obj, on_frame, 0, 0, now_us(), 0, data, (jint) len);
                (*env)->DeleteLocalRef(env, data);
            } else if (head[0] == FORMAT && len >= 16) {
                (*env)->CallIntMethod(env, link_obj, on_format, get_int(payload), get_int(payload + 4),
                                      get_int(payload + 8), get_int(payload + 12));
            } else if (head[0] == LOGO && len >= 4) {
                (*env)->CallIntMethod(env, link_obj, on_logo, get_int(payload));
            } else if (head[0] == DISPLAY || head[0] == ENCODER) {
                pthread_mutex_lock(&lock);
                for (uint32_t i = 0; i < REPLY_INTS; i++) {
                    reply[i] = 4 * i + 4 <= len ? get_int(payload + 4 * i) : 0;
                }
                reply_type = head[0];
                pthread_cond_broadcast(&replied);
                pthread_mutex_unlock(&lock);
            }
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env);
                (*env)->ExceptionClear(env);
            }
        }
        pthread_mutex_lock(&lock);
        sock = -1;
        pthread_mutex_unlock(&lock);
        close(fd);
    }
    free(payload);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

static void close_link(JNIEnv *env) {
    pthread_mutex_lock(&lock);
    int was_running = running;
    running = 0;
    if (sock >= 0) {
        shutdown(sock, SHUT_RDWR);
    }
    pthread_mutex_unlock(&lock);
    if (was_running) {
        pthread_join(receive_thread, NULL);
    }
    if (link_obj != NULL) {
        (*env)->DeleteGlobalRef(env, link_obj);
        link_obj = NULL;
    }
}

static void set_int(JNIEnv *env, jobject obj, const char *name, jint value) {
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I"), value);
}

static jint int_field(JNIEnv *env, jobject obj, const char *name) {
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I"));
}

static jobject new_object(JNIEnv *env, const char *class_name) {
    jclass cls = (*env)->FindClass(env, class_name);
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

static void set_successed(JNIEnv *env, jobject obj) {
    (*env)->SetBooleanField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "isSuccessed", "Z"), JNI_TRUE);
}

JNIEXPORT void JNICALL
Java_com_belririo_androidjnitsocket_JniOpration_native_1initSocket(JNIEnv *env, jobject thiz, jstring host_str, jint host_port) {
    close_link(env);
    const char *chars = (*env)->GetStringUTFChars(env, host_str, NULL);
    snprintf(host, sizeof host, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, host_str, chars);
    port = host_port;
    (*env)->GetJavaVM(env, &jvm);
    link_obj = (*env)->NewGlobalRef(env, thiz);
    running = 1;
    pthread_create(&receive_thread, NULL, receive_loop, NULL);
}

JNIEXPORT void JNICALL
Java_com_belririo_androidjnitsocket_JniOpration_native_1closeSocket(JNIEnv *env, jobject thiz) {
    close_link(env);
}

JNIEXPORT void JNICALL
Java_com_belririo_androidjnitsocket_JniOpration_native_1closeApp(JNIEnv *env, jobject thiz) {
    close_link(env);
}

JNIEXPORT jobject JNICALL
Java_com_belririo_androidjnitsocket_JniOpration_native_1GetDisplayPara(JNIEnv *env, jobject thiz) {
    int32_t v[REPLY_INTS];
    jobject bean = new_object(env, "com/belririo/androidjnitsocket/bean/AudioAndVedioBean");
    if (request(GET_DISPLAY, DISPLAY, v) == 0) {
        set_int(env, bean, "nDisplayId", v[0]);
        set_int(env, bean, "nAudioId", v[1]);
        set_int(env, bean, "nresId", v[2]);
        set_int(env, bean, "fpsID", v[3]);
        set_int(env, bean, "nChnNum", v[4]);
        set_successed(env, bean);
    }
    return bean;
}

JNIEXPORT jobject JNICALL
Java_com_belririo_androidjnitsocket_JniOpration_native_1GetVideoEncPara(JNIEnv *env, jobject thiz) {
    int32_t v[REPLY_INTS];
    jobject info = new_object(env, "com/belririo/androidjnitsocket/VideoEncInfo");
    if (request(GET_ENCODER, ENCODER, v) == 0) {
        set_int(env, info, "nFramerate", v[0]);
        set_int(env, info, "nCode", v[1]);
        set_successed(env, info);
    }
    return info;
}

JNIEXPORT jint JNICALL
Java_com_belririo_androidjnitsocket_JniOpration_native_1setDecodeDisplayInfo(JNIEnv *env, jobject thiz, jobject bean) {
    return send_command(SET_DISPLAY, int_field(env, bean, "nDisplayId"), int_field(env, bean, "fpsID"),
                        int_field(env, bean, "nresId"), int_field(env, bean, "nAudioId"), 4);
}

JNIEXPORT jint JNICALL
Java_com_belririo_androidjnitsocket_JniOpration_native_1SetVideoEncPara(JNIEnv *env, jobject thiz, jint value) {
    return send_command(SET_ENCODER, value, 0, 0, 0, 1);
}

JNIEXPORT jint JNICALL
Java_com_belririo_androidjnitsocket_JniOpration_native_1sink_1SetActuator(JNIEnv *env, jobject thiz, jint channel, jint direction, jint value) {
    return send_command(ACTUATOR, channel, direction, value, 0, 3);
}
