/*
 * Plain stand-in for the native uninstall watcher libNSMeapUninstallListener.so (a native engine that
 * cannot be had). init(path, observeFilePath) sets up the file the watcher observes (creating its folder
 * and the empty file); it starts no watching process.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

static void make_dirs(const char *file) {
    char dir[4096];
    size_t i;
    strncpy(dir, file, sizeof(dir) - 1);
    dir[sizeof(dir) - 1] = 0;
    for (i = 1; dir[i]; i++) {
        if (dir[i] == '/') {
            dir[i] = 0;
            mkdir(dir, 0700);
            dir[i] = '/';
        }
    }
}

JNIEXPORT void JNICALL Java_com_alritro_meap_core_uninstall_NSMeapUnInstallUtils_init(JNIEnv *env, jclass clazz,
        jstring path, jstring observeFilePath) {
    const char *observe;
    FILE *f;
    if (observeFilePath == NULL) {
        return;
    }
    observe = (*env)->GetStringUTFChars(env, observeFilePath, NULL);
    make_dirs(observe);
    f = fopen(observe, "a");
    if (f != NULL) {
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, observeFilePath, observe);
}
