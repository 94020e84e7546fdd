/*
 * libmdkdownloader: the download engine behind com.cyveto.zenralia.ZenraliaDownloader.
 *
 * Each job downloads one URL over HTTP (libcurl, which honours the http_proxy environment
 * variable) into a cache file <cachePath>/<hash>.mdc, resuming from the cache with a Range
 * request, and moves the cache file to the save path when it is complete. Up to nJobMaxNum jobs
 * run at once on their own threads; the others wait in the queue. Progress and status reach Java
 * through the static ZenraliaDownloader.callback(long id, int status, double rate), with
 * statuses as in MjDownloadStatus and error codes as in MjDownloadErrorCode. Job ids start at 2:
 * the Java side reads 1 as "already downloaded" and 0 as a failure.
 */
#include <jni.h>
#include <curl/curl.h>
#include <dirent.h>
#include <errno.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#include "com_cyveto_zenralia_ZenraliaDownloader.h"
#include "mdklog.h"

/* MjDownloadStatus */
#define ST_DEFAULT 0
#define ST_CONNECTING 1
#define ST_DOWNLOADING 2
#define ST_PAUSED 3
#define ST_COMPLETE 4
#define ST_ERROR 5
#define ST_WAITING 7

/* MjDownloadErrorCode */
#define ERR_NONE 0
#define ERR_JOB_NOTFOUND 3
#define ERR_NO_MEMORY 5
#define ERR_FILE_CACHE_LACK 6
#define ERR_FILE_TOO_BIG 8
#define ERR_OPENFILE 9
#define ERR_WRITEFILE 10
#define ERR_NETWORK_INIT 12
#define ERR_NETWORK 13
#define ERR_THREAD 14
#define ERR_FILE_NOT_EXIST 16
#define ERR_URL_INVALID 17

typedef struct Job {
	jlong id;
	char *url;
	char *path;
	char *cache;
	int cacheType;
	int status;
	long long total;
	long long offset;
	double progress;
	jlong error;
	int stopRequested;
	int running;
	pthread_t thread;
	/* owned by the job's thread while it runs */
	JNIEnv *env;
	CURL *curl;
	FILE *fp;
	int lengthChecked;
	int lastPercent;
	struct Job *next;
} Job;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t ended = PTHREAD_COND_INITIALIZER;
static Job *jobs = NULL;
static jlong nextId = 2;
static int inited = 0;
static int curlReady = 0;
static char *cacheDir = NULL;
static long long fileTotalSize = 0;
static long long jobMaxFileSize = 0;
static long long memTotalSize = 0;
static long long jobMaxMemSize = 0;
static int jobMaxNum = 5;
static jlong startError = ERR_NONE;

static JavaVM *jvm = NULL;
static jobject callbackMethod = NULL;
static jmethodID invokeMethod = NULL;
static jclass objectClass = NULL, longClass = NULL, intClass = NULL, doubleClass = NULL;
static jmethodID longOf = NULL, intOf = NULL, doubleOf = NULL;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	jvm = vm;
	return JNI_VERSION_1_6;
}

static jclass global_class(JNIEnv *env, const char *name) {
	jclass local = (*env)->FindClass(env, name);
	jclass global = (*env)->NewGlobalRef(env, local);
	(*env)->DeleteLocalRef(env, local);
	return global;
}

/*
 * Every native method is static, so the class arrives with each call: keep its callback for the upcalls.
 * The upcall goes through Method.invoke. A bare upcall from an attached native thread has only four frames
 * on a JVM whose getStackTrace shows no VMStack frame (Robolectric's host), and the Java side's log wrapper
 * reads frame 4 (ZenraliaDownloader.Log); the reflection frames keep that frame there.
 */
static void keep_class(JNIEnv *env, jclass clazz) {
	pthread_mutex_lock(&lock);
	if (callbackMethod == NULL) {
		jmethodID id = (*env)->GetStaticMethodID(env, clazz, "callback", "(JID)V");
		jobject method = (*env)->ToReflectedMethod(env, clazz, id, JNI_TRUE);
		jclass methodClass = (*env)->GetObjectClass(env, method);
		(*env)->CallVoidMethod(env, method, (*env)->GetMethodID(env, methodClass, "setAccessible", "(Z)V"), JNI_TRUE);
		invokeMethod = (*env)->GetMethodID(env, methodClass, "invoke",
				"(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
		objectClass = global_class(env, "java/lang/Object");
		longClass = global_class(env, "java/lang/Long");
		intClass = global_class(env, "java/lang/Integer");
		doubleClass = global_class(env, "java/lang/Double");
		longOf = (*env)->GetStaticMethodID(env, longClass, "valueOf", "(J)Ljava/lang/Long;");
		intOf = (*env)->GetStaticMethodID(env, intClass, "valueOf", "(I)Ljava/lang/Integer;");
		doubleOf = (*env)->GetStaticMethodID(env, doubleClass, "valueOf", "(D)Ljava/lang/Double;");
		callbackMethod = (*env)->NewGlobalRef(env, method);
		(*env)->DeleteLocalRef(env, methodClass);
		(*env)->DeleteLocalRef(env, method);
	}
	pthread_mutex_unlock(&lock);
}

/* ZenraliaDownloader.callback(id, status, rate); the job threads never return to Java, so local refs go at once. */
static void emit(JNIEnv *env, jlong id, int status, double rate) {
	jobjectArray args;
	jobject values[3];
	int i;
	MDK_LOG(MDK_LOG_TRACE, "callback id=%lld status=%d rate=%.2f", (long long) id, status, rate);
	if (env == NULL || callbackMethod == NULL) {
		return;
	}
	args = (*env)->NewObjectArray(env, 3, objectClass, NULL);
	values[0] = (*env)->CallStaticObjectMethod(env, longClass, longOf, id);
	values[1] = (*env)->CallStaticObjectMethod(env, intClass, intOf, (jint) status);
	values[2] = (*env)->CallStaticObjectMethod(env, doubleClass, doubleOf, (jdouble) rate);
	for (i = 0; i < 3; i++) {
		(*env)->SetObjectArrayElement(env, args, i, values[i]);
		(*env)->DeleteLocalRef(env, values[i]);
	}
	(*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, callbackMethod, invokeMethod, NULL, args));
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	(*env)->DeleteLocalRef(env, args);
}

static char *dup_jstring(JNIEnv *env, jstring s) {
	const char *chars;
	char *copy;
	if (s == NULL) {
		return NULL;
	}
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	copy = chars ? strdup(chars) : NULL;
	if (chars) {
		(*env)->ReleaseStringUTFChars(env, s, chars);
	}
	return copy;
}

static int mkdirs(const char *dir) {
	char buf[4096];
	size_t i, len = strlen(dir);
	struct stat st;
	if (len == 0 || len >= sizeof(buf)) {
		return -1;
	}
	memcpy(buf, dir, len + 1);
	for (i = 1; i <= len; i++) {
		if (buf[i] == '/' || buf[i] == '\0') {
			char c = buf[i];
			buf[i] = '\0';
			if (mkdir(buf, 0755) != 0 && errno != EEXIST) {
				return -1;
			}
			buf[i] = c;
		}
	}
	return stat(dir, &st) == 0 && S_ISDIR(st.st_mode) ? 0 : -1;
}

static int is_file(const char *path, long long *size) {
	struct stat st;
	if (stat(path, &st) != 0 || !S_ISREG(st.st_mode)) {
		return 0;
	}
	if (size) {
		*size = (long long) st.st_size;
	}
	return 1;
}

/* Cache file of a url and save path: FNV-1a of both, in the cache directory. */
static char *cache_path(const char *url, const char *path) {
	uint64_t h = 1469598103934665603ULL;
	const char *parts[2];
	char *out;
	int p;
	parts[0] = url;
	parts[1] = path;
	for (p = 0; p < 2; p++) {
		const unsigned char *c;
		for (c = (const unsigned char *) parts[p]; *c; c++) {
			h ^= *c;
			h *= 1099511628211ULL;
		}
		h ^= '\n';
		h *= 1099511628211ULL;
	}
	out = malloc(strlen(cacheDir) + 24);
	if (out) {
		sprintf(out, "%s/%016llx.mdc", cacheDir, (unsigned long long) h);
	}
	return out;
}

static Job *find_job(jlong id) {
	Job *job;
	for (job = jobs; job; job = job->next) {
		if (job->id == id) {
			return job;
		}
	}
	return NULL;
}

static Job *find_job_by(const char *url, const char *path) {
	Job *job;
	for (job = jobs; job; job = job->next) {
		if (strcmp(job->url, url) == 0 && strcmp(job->path, path) == 0) {
			return job;
		}
	}
	return NULL;
}

static int active(const Job *job) {
	return job->status == ST_CONNECTING || job->status == ST_DOWNLOADING || job->status == ST_WAITING;
}

static int running_count(void) {
	int n = 0;
	Job *job;
	for (job = jobs; job; job = job->next) {
		n += job->running;
	}
	return n;
}

static void free_job(Job *job) {
	free(job->url);
	free(job->path);
	free(job->cache);
	free(job);
}

static void unlink_job(Job *job) {
	Job **p;
	for (p = &jobs; *p; p = &(*p)->next) {
		if (*p == job) {
			*p = job->next;
			return;
		}
	}
}

/* Called with the lock held: waits until the job's thread has ended (not from that thread). */
static void wait_ended(Job *job) {
	while (job->running && !pthread_equal(job->thread, pthread_self())) {
		pthread_cond_wait(&ended, &lock);
	}
}

static void fill_info(JNIEnv *env, jobject info, jlong id, int cacheType, int status, const char *path,
		long long total, double progress, const char *url, long long offset) {
	jclass cls;
	if (info == NULL) {
		return;
	}
	cls = (*env)->GetObjectClass(env, info);
	(*env)->SetLongField(env, info, (*env)->GetFieldID(env, cls, "JobID", "J"), id);
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "CacheType", "I"), cacheType);
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "Status", "I"), status);
	(*env)->SetObjectField(env, info, (*env)->GetFieldID(env, cls, "FilePath", "Ljava/lang/String;"),
			(*env)->NewStringUTF(env, path));
	(*env)->SetLongField(env, info, (*env)->GetFieldID(env, cls, "TotalLen", "J"), total);
	(*env)->SetDoubleField(env, info, (*env)->GetFieldID(env, cls, "Progress", "D"), progress);
	(*env)->SetObjectField(env, info, (*env)->GetFieldID(env, cls, "url", "Ljava/lang/String;"),
			(*env)->NewStringUTF(env, url));
	(*env)->SetLongField(env, info, (*env)->GetFieldID(env, cls, "Offset", "J"), offset);
	(*env)->DeleteLocalRef(env, cls);
}

static void fill_job_info(JNIEnv *env, jobject info, const Job *job) {
	fill_info(env, info, job->id, job->cacheType, job->status, job->path, job->total, job->progress, job->url,
			job->offset);
}

/* ---- the job thread ---- */

static size_t on_write(char *data, size_t size, size_t n, void *arg) {
	Job *job = arg;
	size_t len = size * n;
	double progress = 0;
	int percent = -1;
	if (!job->lengthChecked) {
		curl_off_t length = -1;
		long long others = 0;
		Job *other;
		job->lengthChecked = 1;
		curl_easy_getinfo(job->curl, CURLINFO_CONTENT_LENGTH_DOWNLOAD_T, &length);
		pthread_mutex_lock(&lock);
		job->total = length >= 0 ? job->offset + (long long) length : 0;
		job->status = ST_DOWNLOADING;
		for (other = jobs; other; other = other->next) {
			if (other != job && other->running) {
				others += other->total;
			}
		}
		if (jobMaxFileSize > 0 && job->total > jobMaxFileSize) {
			job->error = ERR_FILE_TOO_BIG;
		} else if (fileTotalSize > 0 && others + job->total > fileTotalSize) {
			job->error = ERR_FILE_CACHE_LACK;
		}
		pthread_mutex_unlock(&lock);
		if (job->error != ERR_NONE) {
			return 0;
		}
	}
	if (fwrite(data, 1, len, job->fp) != len) {
		job->error = ERR_WRITEFILE;
		return 0;
	}
	pthread_mutex_lock(&lock);
	job->offset += (long long) len;
	if (job->total > 0) {
		job->progress = job->offset * 100.0 / job->total;
		if ((int) job->progress > job->lastPercent) {
			job->lastPercent = (int) job->progress;
			percent = job->lastPercent;
			progress = job->progress;
		}
	}
	pthread_mutex_unlock(&lock);
	if (percent >= 0) {
		emit(job->env, job->id, ST_DOWNLOADING, progress);
	}
	return len;
}

static int on_progress(void *arg, curl_off_t dltotal, curl_off_t dlnow, curl_off_t ultotal, curl_off_t ulnow) {
	Job *job = arg;
	int stop;
	pthread_mutex_lock(&lock);
	stop = job->stopRequested;
	pthread_mutex_unlock(&lock);
	return stop;
}

static jlong error_of(CURLcode res, long httpCode) {
	switch (res) {
		case CURLE_UNSUPPORTED_PROTOCOL:
		case CURLE_URL_MALFORMAT:
			return ERR_URL_INVALID;
		case CURLE_HTTP_RETURNED_ERROR:
			return httpCode == 404 || httpCode == 410 ? ERR_FILE_NOT_EXIST : ERR_NETWORK;
		case CURLE_OUT_OF_MEMORY:
			return ERR_NO_MEMORY;
		case CURLE_FAILED_INIT:
			return ERR_NETWORK_INIT;
		default:
			return ERR_NETWORK;
	}
}

static int move_file(const char *from, const char *to) {
	FILE *in, *out;
	char buf[65536];
	size_t n;
	int ok = 1;
	if (rename(from, to) == 0) {
		return 0;
	}
	if (errno != EXDEV) {
		return -1;
	}
	in = fopen(from, "rb");
	out = in ? fopen(to, "wb") : NULL;
	if (out == NULL) {
		if (in) {
			fclose(in);
		}
		return -1;
	}
	while ((n = fread(buf, 1, sizeof(buf), in)) > 0) {
		if (fwrite(buf, 1, n, out) != n) {
			ok = 0;
			break;
		}
	}
	fclose(in);
	if (fclose(out) != 0) {
		ok = 0;
	}
	if (!ok) {
		unlink(to);
		return -1;
	}
	unlink(from);
	return 0;
}

/* Runs one download; returns the job's end status (complete, paused or error). */
static int download(Job *job) {
	char *dir = strdup(job->path);
	char *slash = dir ? strrchr(dir, '/') : NULL;
	CURLcode res = CURLE_OK;
	long httpCode = 0;
	int attempt;
	if (slash != NULL && slash != dir) {
		*slash = '\0';
		if (mkdirs(dir) != 0 || access(dir, W_OK) != 0) {
			MDK_LOG(MDK_LOG_ERROR, "save dir not writable: %s", dir);
			free(dir);
			job->error = ERR_OPENFILE;
			return ST_ERROR;
		}
	}
	free(dir);
	job->fp = fopen(job->cache, "ab");
	if (job->fp == NULL) {
		MDK_LOG(MDK_LOG_ERROR, "cache not writable: %s", job->cache);
		job->error = ERR_OPENFILE;
		return ST_ERROR;
	}
	job->curl = curl_easy_init();
	if (job->curl == NULL) {
		fclose(job->fp);
		job->error = ERR_NETWORK_INIT;
		return ST_ERROR;
	}
	for (attempt = 0; attempt < 2; attempt++) {
		long long offset;
		fseeko(job->fp, 0, SEEK_END);
		offset = (long long) ftello(job->fp);
		pthread_mutex_lock(&lock);
		job->offset = offset;
		job->lengthChecked = 0;
		pthread_mutex_unlock(&lock);
		curl_easy_reset(job->curl);
		curl_easy_setopt(job->curl, CURLOPT_URL, job->url);
		curl_easy_setopt(job->curl, CURLOPT_FOLLOWLOCATION, 1L);
		curl_easy_setopt(job->curl, CURLOPT_FAILONERROR, 1L);
		curl_easy_setopt(job->curl, CURLOPT_NOSIGNAL, 1L);
		curl_easy_setopt(job->curl, CURLOPT_CONNECTTIMEOUT, 15L);
		curl_easy_setopt(job->curl, CURLOPT_LOW_SPEED_LIMIT, 1L);
		curl_easy_setopt(job->curl, CURLOPT_LOW_SPEED_TIME, 30L);
		curl_easy_setopt(job->curl, CURLOPT_WRITEFUNCTION, on_write);
		curl_easy_setopt(job->curl, CURLOPT_WRITEDATA, job);
		curl_easy_setopt(job->curl, CURLOPT_NOPROGRESS, 0L);
		curl_easy_setopt(job->curl, CURLOPT_XFERINFOFUNCTION, on_progress);
		curl_easy_setopt(job->curl, CURLOPT_XFERINFODATA, job);
		if (offset > 0) {
			curl_easy_setopt(job->curl, CURLOPT_RESUME_FROM_LARGE, (curl_off_t) offset);
		}
		MDK_LOG(MDK_LOG_DEBUG, "job %lld GET %s from %lld", (long long) job->id, job->url, offset);
		res = curl_easy_perform(job->curl);
		curl_easy_getinfo(job->curl, CURLINFO_RESPONSE_CODE, &httpCode);
		/* the server would not resume this cache: start the file again */
		if (offset > 0 && (res == CURLE_RANGE_ERROR || (res == CURLE_HTTP_RETURNED_ERROR && httpCode == 416))) {
			fflush(job->fp);
			if (ftruncate(fileno(job->fp), 0) == 0) {
				continue;
			}
		}
		break;
	}
	curl_easy_cleanup(job->curl);
	job->curl = NULL;
	if (fclose(job->fp) != 0 && res == CURLE_OK) {
		job->error = ERR_WRITEFILE;
	}
	job->fp = NULL;
	MDK_LOG(MDK_LOG_DEBUG, "job %lld ended: curl %d http %ld", (long long) job->id, (int) res, httpCode);
	if (job->error != ERR_NONE) {
		return ST_ERROR;
	}
	if (res == CURLE_ABORTED_BY_CALLBACK) {
		return ST_PAUSED;
	}
	if (res != CURLE_OK) {
		job->error = error_of(res, httpCode);
		return ST_ERROR;
	}
	if (move_file(job->cache, job->path) != 0) {
		MDK_LOG(MDK_LOG_ERROR, "cannot move %s to %s", job->cache, job->path);
		job->error = ERR_WRITEFILE;
		return ST_ERROR;
	}
	return ST_COMPLETE;
}

static int launch(Job *job);

/* With the lock held: the next waiting job takes the free slot. */
static void start_waiting(void) {
	Job *job, *first = NULL;
	if (running_count() >= jobMaxNum) {
		return;
	}
	for (job = jobs; job; job = job->next) {
		if (job->status == ST_WAITING && (first == NULL || job->id < first->id)) {
			first = job;
		}
	}
	if (first != NULL) {
		first->status = ST_CONNECTING;
		if (launch(first) != 0) {
			first->status = ST_ERROR;
			first->error = ERR_THREAD;
		}
	}
}

static void *job_thread(void *arg) {
	Job *job = arg;
	JNIEnv *env = NULL;
	JavaVMAttachArgs args;
	int status;
	double progress;
	args.version = JNI_VERSION_1_6;
	args.name = "mdkdownloader";
	args.group = NULL;
	(*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, &args);
	pthread_mutex_lock(&lock);
	job->env = env;
	job->lastPercent = -1;
	progress = job->progress;
	pthread_mutex_unlock(&lock);

	emit(env, job->id, ST_CONNECTING, progress);
	status = download(job);

	pthread_mutex_lock(&lock);
	job->status = status;
	if (status == ST_COMPLETE) {
		job->progress = 100;
	}
	progress = job->progress;
	pthread_mutex_unlock(&lock);
	if (status == ST_ERROR) {
		MDK_LOG(MDK_LOG_ERROR, "job %lld error %lld", (long long) job->id, (long long) job->error);
	}
	emit(env, job->id, status, progress);

	pthread_mutex_lock(&lock);
	job->running = 0;
	job->env = NULL;
	start_waiting();
	pthread_cond_broadcast(&ended);
	pthread_mutex_unlock(&lock);
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

/* With the lock held: runs the job on its own thread. */
static int launch(Job *job) {
	pthread_attr_t attr;
	int rc;
	job->stopRequested = 0;
	job->error = ERR_NONE;
	job->running = 1;
	job->env = NULL;
	pthread_attr_init(&attr);
	pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
	rc = pthread_create(&job->thread, &attr, job_thread, job);
	pthread_attr_destroy(&attr);
	if (rc != 0) {
		job->running = 0;
	}
	return rc;
}

/* With the lock held: queues the job, or runs it when a slot is free. */
static int schedule(Job *job) {
	job->error = ERR_NONE;
	if (running_count() >= jobMaxNum) {
		job->status = ST_WAITING;
		return 0;
	}
	job->status = ST_CONNECTING;
	if (launch(job) != 0) {
		job->status = ST_ERROR;
		job->error = ERR_THREAD;
		return -1;
	}
	return 0;
}

/* With the lock held: asks the job to stop and waits for its thread. Returns 1 if it was waiting. */
static int stop_job(Job *job) {
	if (job->status == ST_WAITING) {
		job->status = ST_PAUSED;
		return 1;
	}
	job->stopRequested = 1;
	wait_ended(job);
	return 0;
}

/* ---- JNI ---- */

JNIEXPORT jboolean JNICALL Java_com_cyveto_zenralia_ZenraliaDownloader_Init(JNIEnv *env, jclass clazz,
		jlong lMemTotalSize, jlong lFileTotalSize, jlong lJobMaxMemSize, jlong lJobMaxFileSize, jint nJobMaxNum,
		jstring cachePath) {
	char *dir = dup_jstring(env, cachePath);
	keep_class(env, clazz);
	if (dir == NULL || dir[0] == '\0' || mkdirs(dir) != 0) {
		MDK_LOG(MDK_LOG_ERROR, "Init: cache path not usable: %s", dir ? dir : "(null)");
		free(dir);
		return JNI_FALSE;
	}
	pthread_mutex_lock(&lock);
	if (!curlReady) {
		if (curl_global_init(CURL_GLOBAL_DEFAULT) != CURLE_OK) {
			pthread_mutex_unlock(&lock);
			free(dir);
			return JNI_FALSE;
		}
		curlReady = 1;
	}
	free(cacheDir);
	cacheDir = dir;
	memTotalSize = lMemTotalSize;
	fileTotalSize = lFileTotalSize;
	jobMaxMemSize = lJobMaxMemSize;
	jobMaxFileSize = lJobMaxFileSize;
	jobMaxNum = nJobMaxNum > 0 ? nJobMaxNum : 1;
	inited = 1;
	pthread_mutex_unlock(&lock);
	mdk_log_open(dir);
	MDK_LOG(MDK_LOG_DEBUG, "Init cache=%s jobs=%d mem=%lld/%lld file=%lld/%lld", dir, jobMaxNum, memTotalSize,
			jobMaxMemSize, fileTotalSize, jobMaxFileSize);
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_cyveto_zenralia_ZenraliaDownloader_JobStart(JNIEnv *env, jclass clazz, jstring url,
		jstring savePath, jobject jobInfo, jint catchType) {
	char *u = dup_jstring(env, url);
	char *p = dup_jstring(env, savePath);
	Job *job;
	int result = 0;
	long long size;
	keep_class(env, clazz);
	pthread_mutex_lock(&lock);
	if (!inited || u == NULL || p == NULL || u[0] == '\0' || p[0] == '\0') {
		startError = inited ? (u == NULL || u[0] == '\0' ? ERR_URL_INVALID : ERR_OPENFILE) : ERR_NETWORK_INIT;
		pthread_mutex_unlock(&lock);
		free(u);
		free(p);
		return -1;
	}
	job = find_job_by(u, p);
	if (job != NULL && active(job)) {
		result = 2;
	} else if (job != NULL && job->status == ST_COMPLETE && is_file(p, NULL)) {
		result = 1;
	} else if (job == NULL) {
		job = calloc(1, sizeof(Job));
		if (job == NULL || (job->cache = cache_path(u, p)) == NULL) {
			free(job);
			startError = ERR_NO_MEMORY;
			pthread_mutex_unlock(&lock);
			free(u);
			free(p);
			return -1;
		}
		job->url = u;
		job->path = p;
		u = p = NULL;
		job->id = nextId++;
		job->cacheType = catchType;
		if (!is_file(job->cache, NULL) && is_file(job->path, &size)) {
			/* saved earlier and no cache left over: nothing to download */
			job->status = ST_COMPLETE;
			job->total = job->offset = size;
			job->progress = 100;
			result = 1;
		}
		job->next = jobs;
		jobs = job;
	}
	if (result == 0) {
		wait_ended(job);
		job->cacheType = catchType;
		if (is_file(job->cache, &size)) {
			job->offset = size;
		} else {
			job->offset = 0;
			job->progress = 0;
		}
		if (schedule(job) != 0) {
			result = -1;
			startError = ERR_THREAD;
		}
	}
	MDK_LOG(MDK_LOG_DEBUG, "JobStart id=%lld result=%d status=%d", (long long) job->id, result, job->status);
	fill_job_info(env, jobInfo, job);
	pthread_mutex_unlock(&lock);
	free(u);
	free(p);
	return result;
}

static void stop_by_id(JNIEnv *env, jlong id) {
	Job *job;
	int wasWaiting = 0;
	double progress = 0;
	pthread_mutex_lock(&lock);
	job = find_job(id);
	if (job != NULL && active(job)) {
		wasWaiting = stop_job(job);
		progress = job->progress;
	}
	pthread_mutex_unlock(&lock);
	if (wasWaiting) {
		emit(env, id, ST_PAUSED, progress);
	}
}

JNIEXPORT void JNICALL Java_com_cyveto_zenralia_ZenraliaDownloader_JobPause(JNIEnv *env, jclass clazz, jlong id) {
	keep_class(env, clazz);
	stop_by_id(env, id);
}

JNIEXPORT void JNICALL Java_com_cyveto_zenralia_ZenraliaDownloader_JobStop(JNIEnv *env, jclass clazz, jlong id) {
	keep_class(env, clazz);
	stop_by_id(env, id);
}

JNIEXPORT void JNICALL Java_com_cyveto_zenralia_ZenraliaDownloader_JobResume(JNIEnv *env, jclass clazz, jlong id) {
	Job *job;
	long long size;
	keep_class(env, clazz);
	pthread_mutex_lock(&lock);
	job = find_job(id);
	if (job != NULL && !active(job) && job->status != ST_COMPLETE) {
		wait_ended(job);
		job->offset = is_file(job->cache, &size) ? size : 0;
		schedule(job);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jlong JNICALL Java_com_cyveto_zenralia_ZenraliaDownloader_JobGetLastErrorCode(JNIEnv *env, jclass clazz,
		jlong id) {
	Job *job;
	jlong code;
	pthread_mutex_lock(&lock);
	job = find_job(id);
	code = job != NULL ? job->error : (id == 0 ? startError : ERR_JOB_NOTFOUND);
	pthread_mutex_unlock(&lock);
	return code;
}

JNIEXPORT void JNICALL Java_com_cyveto_zenralia_ZenraliaDownloader_JobDeleteCache(JNIEnv *env, jclass clazz,
		jlong id) {
	Job *job;
	pthread_mutex_lock(&lock);
	job = find_job(id);
	if (job != NULL) {
		if (active(job)) {
			stop_job(job);
		}
		wait_ended(job);
		if (!job->running) {
			unlink(job->cache);
			unlink_job(job);
			MDK_LOG(MDK_LOG_DEBUG, "job %lld deleted with its cache", (long long) id);
			free_job(job);
		}
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_cyveto_zenralia_ZenraliaDownloader_JobGetStatus(JNIEnv *env, jclass clazz,
		jlong id) {
	Job *job;
	int status;
	pthread_mutex_lock(&lock);
	job = find_job(id);
	status = job != NULL ? job->status : ST_DEFAULT;
	pthread_mutex_unlock(&lock);
	return status;
}

static int has_suffix(const char *name, const char *suffix) {
	size_t n = strlen(name), s = strlen(suffix);
	return n > s && strcmp(name + n - s, suffix) == 0;
}

JNIEXPORT void JNICALL Java_com_cyveto_zenralia_ZenraliaDownloader_CleanCache(JNIEnv *env, jclass clazz,
		jint catchType) {
	Job **p;
	pthread_mutex_lock(&lock);
	if (!inited) {
		pthread_mutex_unlock(&lock);
		return;
	}
	/* jobs that are not running lose their cache; type 0 means every type */
	for (p = &jobs; *p;) {
		Job *job = *p;
		if (!job->running && job->status != ST_WAITING && (catchType == 0 || job->cacheType == catchType)) {
			unlink(job->cache);
			if (job->status != ST_COMPLETE) {
				*p = job->next;
				free_job(job);
				continue;
			}
		}
		p = &job->next;
	}
	if (catchType == 0) {
		DIR *d = opendir(cacheDir);
		struct dirent *e;
		while (d != NULL && (e = readdir(d)) != NULL) {
			char file[4096];
			Job *job;
			int inUse = 0;
			if (!has_suffix(e->d_name, ".mdc")) {
				continue;
			}
			snprintf(file, sizeof(file), "%s/%s", cacheDir, e->d_name);
			for (job = jobs; job; job = job->next) {
				if (strcmp(job->cache, file) == 0) {
					inUse = 1;
				}
			}
			if (!inUse) {
				unlink(file);
			}
		}
		if (d != NULL) {
			closedir(d);
		}
	}
	MDK_LOG(MDK_LOG_DEBUG, "CleanCache type=%d", catchType);
	pthread_mutex_unlock(&lock);
}

static jboolean get_info(JNIEnv *env, const char *url, const char *path, jobject info) {
	Job *job;
	char *cache;
	long long size;
	jboolean found = JNI_FALSE;
	pthread_mutex_lock(&lock);
	if (!inited) {
		pthread_mutex_unlock(&lock);
		return JNI_FALSE;
	}
	job = find_job_by(url, path);
	if (job != NULL) {
		fill_job_info(env, info, job);
		found = JNI_TRUE;
	} else if ((cache = cache_path(url, path)) != NULL) {
		if (is_file(cache, &size)) {
			/* a cache left by an earlier run: resumable */
			fill_info(env, info, 0, 0, ST_PAUSED, path, 0, 0, url, size);
			found = JNI_TRUE;
		} else if (is_file(path, &size)) {
			fill_info(env, info, 0, 0, ST_COMPLETE, path, size, 100, url, size);
			found = JNI_TRUE;
		}
		free(cache);
	}
	pthread_mutex_unlock(&lock);
	return found;
}

JNIEXPORT jboolean JNICALL Java_com_cyveto_zenralia_ZenraliaDownloader_JobGetInfo(JNIEnv *env, jclass clazz,
		jstring strURL, jstring strPath, jobject jobInfo, jint catchType) {
	char *u = dup_jstring(env, strURL);
	char *p = dup_jstring(env, strPath);
	jboolean found = u != NULL && p != NULL ? get_info(env, u, p, jobInfo) : JNI_FALSE;
	free(u);
	free(p);
	return found;
}

/* The extend data is the file name inside strPath. */
JNIEXPORT jboolean JNICALL Java_com_cyveto_zenralia_ZenraliaDownloader_JobGetInfoEx(JNIEnv *env, jclass clazz,
		jstring strURL, jstring strPath, jstring strExtendData, jobject jobInfo, jint catchType) {
	char *u = dup_jstring(env, strURL);
	char *p = dup_jstring(env, strPath);
	char *x = dup_jstring(env, strExtendData);
	char *full = NULL;
	jboolean found = JNI_FALSE;
	if (u != NULL && p != NULL) {
		if (x != NULL && x[0] != '\0' && (full = malloc(strlen(p) + strlen(x) + 2)) != NULL) {
			sprintf(full, "%s/%s", p, x);
		}
		found = get_info(env, u, full != NULL ? full : p, jobInfo);
	}
	free(u);
	free(p);
	free(x);
	free(full);
	return found;
}

JNIEXPORT void JNICALL Java_com_cyveto_zenralia_ZenraliaDownloader_Destroy(JNIEnv *env, jclass clazz) {
	Job *job, **p;
	pthread_mutex_lock(&lock);
	for (job = jobs; job; job = job->next) {
		if (job->status == ST_WAITING) {
			job->status = ST_PAUSED;
		}
		job->stopRequested = 1;
	}
	for (job = jobs; job; job = job->next) {
		wait_ended(job);
	}
	for (p = &jobs; *p;) {
		job = *p;
		if (!job->running) {
			*p = job->next;
			free_job(job);
			continue;
		}
		p = &job->next;
	}
	inited = 0;
	pthread_mutex_unlock(&lock);
	MDK_LOG(MDK_LOG_DEBUG, "Destroy");
	mdk_log_close();
}
