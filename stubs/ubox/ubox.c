/*
 * Stand-in for the USB telephone box and its driver libraries (phonic_ubox and the others that
 * galsaro.PhonicNative loads): a device, not rebuilt. A plain JNI library that exports only the
 * natives mydemo.MainFrame calls, so that the program's own code runs without the box. Boxes come
 * and go, and call the handler back, as the lines appended to the file named by UBOX_SCRIPT say
 * (see README.md). Each call prints one line to stderr: its name, its arguments and its result.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_galsaro_PhonicNative_##name

struct box {
	int hnd, present, product;
	float version;
	char name[64], usernum[64];
	FILE *rec;
	long recStart;
};

static struct box boxes[8];
static JavaVM *vm;
static jobject handler;
static pthread_t follower;
static volatile int following;

static struct box *find(int hnd) {
	for (int i = 0; i < 8; i++)
		if (boxes[i].present && boxes[i].hnd == hnd)
			return &boxes[i];
	return NULL;
}

static long now_ms(void) {
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

static void event(JNIEnv *env, int hnd, int type, int p1, int p2, int p3, int p4) {
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, handler), "event", "(IIIIII)V");
	(*env)->CallVoidMethod(env, handler, m, hnd, type, p1, p2, p3, p4);
}

static jstring str(JNIEnv *env, const char *s) {
	return (*env)->NewStringUTF(env, s);
}

/* One line of the device file: what the box does next. */
static void play(JNIEnv *env, char *line) {
	char word[16], a[64], b[64], c[64];
	int hnd, p[5] = {0}, at = 0;
	struct box *x;
	if (sscanf(line, "%15s %d %n", word, &hnd, &at) < 2 || word[0] == '#')
		return;
	char *rest = line + at;
	jclass cls = (*env)->GetObjectClass(env, handler);
	if (!strcmp(word, "plug")) {
		if (!(x = find(hnd)))
			for (x = boxes; x->present; x++);
		x->hnd = hnd;
		x->present = 1;
		sscanf(rest, "%d %f %63s %63s", &x->product, &x->version, x->name, x->usernum);
		event(env, hnd, 1, 0, 0, 0, 0);
	} else if (!strcmp(word, "unplug")) {
		if ((x = find(hnd)))
			x->present = 0;
		event(env, hnd, 2, 0, 0, 0, 0);
	} else if (!strcmp(word, "event")) {
		sscanf(rest, "%d %d %d %d %d", &p[0], &p[1], &p[2], &p[3], &p[4]);
		event(env, hnd, p[0], p[1], p[2], p[3], p[4]);
	} else if (!strcmp(word, "callerid")) {
		(*env)->CallVoidMethod(env, handler, (*env)->GetMethodID(env, cls, "callInNumber", "(ILjava/lang/String;)V"),
				hnd, str(env, rest));
	} else if (!strcmp(word, "sms") && sscanf(rest, "%63s %63s %63s %n", a, b, c, &at) == 3) {
		(*env)->CallVoidMethod(env, handler, (*env)->GetMethodID(env, cls, "ShortMsg",
				"(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V"),
				hnd, str(env, a), str(env, rest + at), str(env, b), str(env, c));
	} else if (!strcmp(word, "cmd")) {
		(*env)->CallVoidMethod(env, handler, (*env)->GetMethodID(env, cls, "CmdMsg", "(ILjava/lang/String;)V"),
				hnd, str(env, rest));
	}
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionDescribe(env);
}

/* Follows the device file like tail -f, on a thread of its own attached to the JVM. */
static void *follow(void *path) {
	JNIEnv *env;
	FILE *f = NULL;
	char line[1024];
	size_t n = 0;
	(*vm)->AttachCurrentThread(vm, (void **)&env, NULL);
	while (following) {
		int ch = f ? fgetc(f) : EOF;
		if (ch == EOF) {
			if (f)
				clearerr(f);
			else
				f = fopen(path, "r");
			usleep(100000);
		} else if (ch != '\n') {
			if (n < sizeof line - 1)
				line[n++] = ch;
		} else {
			line[n] = 0;
			n = 0;
			(*env)->PushLocalFrame(env, 16);
			play(env, line);
			(*env)->PopLocalFrame(env, NULL);
		}
	}
	if (f)
		fclose(f);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

NATIVE(void, ubox_1open_1logfile)(JNIEnv *env, jclass cls, jlong flags) {
	fprintf(stderr, "ubox_open_logfile(%ld)\n", (long)flags);
}

NATIVE(jint, ubox_1open)(JNIEnv *env, jclass cls, jobject h, jint workmode) {
	char *path = getenv("UBOX_SCRIPT");
	(*env)->GetJavaVM(env, &vm);
	handler = (*env)->NewGlobalRef(env, h);
	following = path != NULL;
	if (path)
		pthread_create(&follower, NULL, follow, path);
	fprintf(stderr, "ubox_open(handler, %d) = 0 (device file %s)\n", workmode, path ? path : "none");
	return 0;
}

NATIVE(void, ubox_1close)(JNIEnv *env, jclass cls) {
	if (following) {
		following = 0;
		pthread_join(follower, NULL);
	}
	if (handler)
		(*env)->DeleteGlobalRef(env, handler);
	handler = NULL;
	memset(boxes, 0, sizeof boxes);
	fprintf(stderr, "ubox_close()\n");
}

NATIVE(jint, ubox_1get_1product_1ID)(JNIEnv *env, jclass cls, jint hnd) {
	struct box *x = find(hnd);
	fprintf(stderr, "ubox_get_product_ID(%d) = %d\n", hnd, x ? x->product : 0);
	return x ? x->product : 0;
}

NATIVE(jfloat, ubox_1get_1device_1versionnum)(JNIEnv *env, jclass cls, jint hnd) {
	struct box *x = find(hnd);
	fprintf(stderr, "ubox_get_device_versionnum(%d) = %g\n", hnd, x ? x->version : 0);
	return x ? x->version : 0;
}

NATIVE(jstring, ubox_1get_1product_1name)(JNIEnv *env, jclass cls, jint hnd) {
	struct box *x = find(hnd);
	fprintf(stderr, "ubox_get_product_name(%d) = \"%s\"\n", hnd, x ? x->name : "");
	return str(env, x ? x->name : "");
}

NATIVE(jstring, ubox_1get_1usernum)(JNIEnv *env, jclass cls, jint hnd, jint type) {
	struct box *x = find(hnd);
	fprintf(stderr, "ubox_get_usernum(%d, %d) = \"%s\"\n", hnd, type, x ? x->usernum : "");
	return str(env, x ? x->usernum : "");
}

/* The calls that only need the box to be there: 0 when it is, else -1. */
static jint present(const char *call, int hnd, int a, int b) {
	jint r = find(hnd) ? 0 : -1;
	fprintf(stderr, "%s(%d, %d, %d) = %d\n", call, hnd, a, b, r);
	return r;
}

NATIVE(jint, ubox_1set_1gsm_1work_1mode)(JNIEnv *env, jclass cls, jint hnd, jint mode, jint flag) {
	return present("ubox_set_gsm_work_mode", hnd, mode, flag);
}

NATIVE(jint, ubox_1set_1talk_1link)(JNIEnv *env, jclass cls, jint hnd, jint source, jint destination) {
	return present("ubox_set_talk_link", hnd, source, destination);
}

static jint hook(const char *call, int hnd) {
	jint r = find(hnd) ? 0 : -1;
	fprintf(stderr, "%s(%d) = %d\n", call, hnd, r);
	return r;
}

NATIVE(jint, ubox_1soft_1hook_1off)(JNIEnv *env, jclass cls, jint hnd) {
	return hook("ubox_soft_hook_off", hnd);
}

NATIVE(jint, ubox_1soft_1hook_1on)(JNIEnv *env, jclass cls, jint hnd) {
	return hook("ubox_soft_hook_on", hnd);
}

/* A WAV header: 8 kHz, mono, A-law, n bytes of sound. */
static void wav_header(FILE *f, uint32_t n) {
	uint32_t h[11] = {0, 36 + n, 0, 0, 16, 6 | 1 << 16, 8000, 8000, 1 | 8 << 16, 0, n};
	memcpy(h, "RIFF", 4);
	memcpy(h + 2, "WAVEfmt ", 8);
	memcpy(h + 9, "data", 4);
	fwrite(h, 4, 11, f);
}

NATIVE(jint, ubox_1record_1file)(JNIEnv *env, jclass cls, jint hnd, jstring fileName, jint format) {
	const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
	struct box *x = find(hnd);
	if (x && (x->rec = fopen(path, "wb"))) {
		wav_header(x->rec, 0);
		x->recStart = now_ms();
	}
	jint r = x && x->rec ? 0 : -1;
	fprintf(stderr, "ubox_record_file(%d, \"%s\", %d) = %d\n", hnd, path, format, r);
	(*env)->ReleaseStringUTFChars(env, fileName, path);
	return r;
}

/* No line is there, so the recording is silence (A-law 0xD5) as long as it ran. */
NATIVE(jint, ubox_1stop_1record)(JNIEnv *env, jclass cls, jint hnd) {
	struct box *x = find(hnd);
	jint r = x && x->rec ? 0 : -1;
	if (r == 0) {
		uint32_t n = (now_ms() - x->recStart) * 8;
		for (uint32_t i = 0; i < n; i++)
			fputc(0xD5, x->rec);
		rewind(x->rec);
		wav_header(x->rec, n);
		fclose(x->rec);
		x->rec = NULL;
	}
	fprintf(stderr, "ubox_stop_record(%d) = %d\n", hnd, r);
	return r;
}

/* The calls that take a number: 0 when the box is there, else -1. */
static jint number_call(JNIEnv *env, const char *call, jint hnd, jstring number) {
	const char *num = (*env)->GetStringUTFChars(env, number, NULL);
	jint r = find(hnd) ? 0 : -1;
	fprintf(stderr, "%s(%d, \"%s\") = %d\n", call, hnd, num, r);
	(*env)->ReleaseStringUTFChars(env, number, num);
	return r;
}

NATIVE(jint, ubox_1send_1dtmf)(JNIEnv *env, jclass cls, jint hnd, jstring keyCode) {
	jint r = number_call(env, "ubox_send_dtmf", hnd, keyCode);
	if (r == 0)
		event(env, hnd, 28, 0, 0, 0, 0);
	return r;
}

NATIVE(jint, ubox_1makecall)(JNIEnv *env, jclass cls, jint hnd, jstring number) {
	return number_call(env, "ubox_makecall", hnd, number);
}

NATIVE(jint, ubox_1send_1gsm_1msg)(JNIEnv *env, jclass cls, jint hnd, jint slot, jstring destNumber, jstring msgText, jint encode) {
	const char *num = (*env)->GetStringUTFChars(env, destNumber, NULL);
	const char *text = (*env)->GetStringUTFChars(env, msgText, NULL);
	/* a GSM data coding: 0 (7-bit), 4 (8-bit) or 8 (UCS2); the box refuses any other */
	jint r = find(hnd) && (encode == 0 || encode == 4 || encode == 8) ? 0 : -1;
	fprintf(stderr, "ubox_send_gsm_msg(%d, %d, \"%s\", \"%s\", %d) = %d\n", hnd, slot, num, text, encode, r);
	(*env)->ReleaseStringUTFChars(env, destNumber, num);
	(*env)->ReleaseStringUTFChars(env, msgText, text);
	if (r == 0)
		event(env, hnd, 40, 1, 0, 0, 0);
	return r;
}
