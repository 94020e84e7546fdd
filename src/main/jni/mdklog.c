/*
 * libmdklog: log sink shared by the Java side (ZenraliaDownloader.Log) and the engine
 * (libmdkdownloader). Lines go to mdkdownloader.log in the engine's cache directory once Init
 * has opened it.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#include "com_cyveto_zenralia_ZenraliaDownloader.h"
#include "mdklog.h"

static pthread_mutex_t logLock = PTHREAD_MUTEX_INITIALIZER;
static FILE *logFile = NULL;

int mdk_log_open(const char *dir) {
	char path[4096];
	FILE *fp;
	snprintf(path, sizeof(path), "%s/mdkdownloader.log", dir);
	fp = fopen(path, "a");
	if (fp == NULL) {
		return -1;
	}
	pthread_mutex_lock(&logLock);
	if (logFile != NULL) {
		fclose(logFile);
	}
	logFile = fp;
	pthread_mutex_unlock(&logLock);
	return 0;
}

void mdk_log_close(void) {
	pthread_mutex_lock(&logLock);
	if (logFile != NULL) {
		fclose(logFile);
		logFile = NULL;
	}
	pthread_mutex_unlock(&logLock);
}

static const char *level_name(int level) {
	if (level >= MDK_LOG_ERROR) {
		return "ERROR";
	} else if (level >= MDK_LOG_WARNING) {
		return "WARN";
	} else if (level >= MDK_LOG_DEBUG) {
		return "DEBUG";
	}
	return "TRACE";
}

static int write_line(int level, const char *file, int line, const char *msg) {
	char stamp[32];
	time_t now = time(NULL);
	struct tm tmNow;
	FILE *out;
	int written = 0;
	localtime_r(&now, &tmNow);
	strftime(stamp, sizeof(stamp), "%Y-%m-%d %H:%M:%S", &tmNow);
	pthread_mutex_lock(&logLock);
	out = logFile != NULL ? logFile : (level >= MDK_LOG_ERROR ? stderr : NULL);
	if (out != NULL) {
		fprintf(out, "%s [%s] %s:%d %s\n", stamp, level_name(level), file ? file : "?", line, msg);
		fflush(out);
		written = 1;
	}
	pthread_mutex_unlock(&logLock);
	return written;
}

int mdk_log(int level, const char *file, int line, const char *fmt, ...) {
	char msg[2048];
	va_list ap;
	const char *base = file ? strrchr(file, '/') : NULL;
	va_start(ap, fmt);
	vsnprintf(msg, sizeof(msg), fmt, ap);
	va_end(ap);
	return write_line(level, base ? base + 1 : file, line, msg);
}

JNIEXPORT jboolean JNICALL Java_com_cyveto_zenralia_ZenraliaDownloader_Log(JNIEnv *env, jclass clazz, jint level,
		jstring strLog, jstring fileName, jint line) {
	const char *msg = strLog ? (*env)->GetStringUTFChars(env, strLog, NULL) : NULL;
	const char *file = fileName ? (*env)->GetStringUTFChars(env, fileName, NULL) : NULL;
	int written = write_line(level, file, line, msg ? msg : "");
	if (msg) {
		(*env)->ReleaseStringUTFChars(env, strLog, msg);
	}
	if (file) {
		(*env)->ReleaseStringUTFChars(env, fileName, file);
	}
	return written ? JNI_TRUE : JNI_FALSE;
}
