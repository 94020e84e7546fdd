/*
 * libmdklog: the log sink of the download engine. ZenraliaDownloader loads it first
 * (System.loadLibrary("mdklog")); libmdkdownloader links against it.
 */
#ifndef MDKLOG_H
#define MDKLOG_H

#define MDK_LOG_TRACE 0
#define MDK_LOG_DEBUG 10000
#define MDK_LOG_WARNING 30000
#define MDK_LOG_ERROR 40000

/* Appends log lines to <dir>/mdkdownloader.log from now on; returns 0 on success. */
int mdk_log_open(const char *dir);
void mdk_log_close(void);
/* Writes one line; without an open log file only errors reach stderr. Returns 1 when written. */
int mdk_log(int level, const char *file, int line, const char *fmt, ...)
	__attribute__((format(printf, 4, 5)));

#define MDK_LOG(level, ...) mdk_log(level, __FILE__, __LINE__, __VA_ARGS__)

#endif
