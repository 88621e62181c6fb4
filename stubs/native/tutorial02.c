/*
 * Stand-in for the app's video renderer library (libtutorial02.so, built on ffmpeg), which is not
 * here and is not rebuilt. It only lets the Java side run: naInit succeeds, naSetup keeps the
 * size, and renderFrame paints a plain frame (one solid colour that changes each frame) into the
 * Bitmap it is given through the Bitmap's own Java method, at about 30 frames a second.
 */
#include <jni.h>
#include <time.h>

static jint width = 720, height = 640, frames = 0;

static jint init(JNIEnv *env, jclass cls, jstring a, jstring b, jstring c, jint d)
{
	frames = 0;
	return 0;
}

static jintArray getVideoRes(JNIEnv *env, jclass cls)
{
	jint res[2] = { width, height };
	jintArray array = (*env)->NewIntArray(env, 2);
	(*env)->SetIntArrayRegion(env, array, 0, 2, res);
	return array;
}

static jint setup(JNIEnv *env, jclass cls, jint w, jint h)
{
	width = w;
	height = h;
	return 0;
}

static jint render(JNIEnv *env, jclass cls, jobject bitmap)
{
	struct timespec frameTime = { 0, 33000000 };
	jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
	jmethodID eraseColor = (*env)->GetMethodID(env, bitmapClass, "eraseColor", "(I)V");
	jint shade = 0x40 + (frames++ % 32) * 4;
	(*env)->CallVoidMethod(env, bitmap, eraseColor, (jint) (0xFF000000u | (shade << 8) | 0x80));
	nanosleep(&frameTime, NULL);
	return 0;
}

static void stop(JNIEnv *env, jclass cls)
{
}

#define RENDERER(CLASS) \
	JNIEXPORT jint JNICALL Java_com_drabera_##CLASS##_naInit(JNIEnv *env, jclass cls, jstring a, jstring b, jstring c, jint d) { return init(env, cls, a, b, c, d); } \
	JNIEXPORT jintArray JNICALL Java_com_drabera_##CLASS##_naGetVideoRes(JNIEnv *env, jclass cls) { return getVideoRes(env, cls); } \
	JNIEXPORT jint JNICALL Java_com_drabera_##CLASS##_naSetup(JNIEnv *env, jclass cls, jint w, jint h) { return setup(env, cls, w, h); } \
	JNIEXPORT jint JNICALL Java_com_drabera_##CLASS##_renderFrame(JNIEnv *env, jclass cls, jobject bitmap) { return render(env, cls, bitmap); } \
	JNIEXPORT void JNICALL Java_com_drabera_##CLASS##_naStop(JNIEnv *env, jclass cls) { stop(env, cls); }

RENDERER(MainFreeView)
RENDERER(MainFileFreeView)
