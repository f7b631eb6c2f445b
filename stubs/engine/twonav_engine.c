/*
 * Stand-in for libtwonav, the native map-and-route engine (an engine and renderer that is not
 * rebuilt here). It implements the natives that TwoNavActivity declares and nothing more: it logs
 * each call through android.util.Log under the tag "engine", asks the Java side for the machine id
 * when it is handed its partners, calls JNI_RepaintCallBack on the refresh message 0x113, paints a
 * plain frame (a solid background and a mark at the last touch point) and answers success.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define REFRESH_MESSAGE 0x113
#define BACKGROUND ((jint)0xFF2E7D32)
#define MARK ((jint)0xFFFFFFFF)
#define MARK_HALF_SIZE 8

static jobject partner; /* the TwoNavJNI handed over at init */
static int touchX = -1, touchY = -1;

static void logEngine(JNIEnv *env, const char *format, ...)
{
	char text[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(text, sizeof text, format, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "engine");
	jstring message = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, log, info, tag, message);
	(*env)->DeleteLocalRef(env, message);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into buffer; a null string gives "(null)". */
static const char *text(JNIEnv *env, jstring string, char *buffer, size_t size)
{
	if (string == NULL) {
		snprintf(buffer, size, "(null)");
		return buffer;
	}
	const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
	snprintf(buffer, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, string, chars);
	return buffer;
}

JNIEXPORT jboolean JNICALL Java_com_calvitec_twonav_app_TwoNavActivity_PDAUIEngineInit(JNIEnv *env, jobject activity,
		jobject jni, jobject utilities, jobject internet)
{
	char id[256];
	if (partner != NULL)
		(*env)->DeleteGlobalRef(env, partner);
	partner = (*env)->NewGlobalRef(env, jni);
	touchX = touchY = -1;
	logEngine(env, "init TwoNavJNI=%s AndroidUtilitiesBase=%s AndroidInternetInterface=%s",
			jni ? "yes" : "no", utilities ? "yes" : "no", internet ? "yes" : "no");

	jclass partnerClass = (*env)->GetObjectClass(env, jni);
	jmethodID machineId = (*env)->GetMethodID(env, partnerClass, "JNI_GetMachineIdCallBack", "()Ljava/lang/String;");
	jstring answer = (*env)->CallObjectMethod(env, jni, machineId);
	if ((*env)->ExceptionCheck(env))
		return JNI_FALSE;
	logEngine(env, "machine id %s", text(env, answer, id, sizeof id));
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_calvitec_twonav_app_TwoNavActivity_PDAUIEnginePostMessage(JNIEnv *env, jobject activity,
		jint message, jint param1, jint param2)
{
	logEngine(env, "PostMessage %d %d %d", message, param1, param2);
	if (message == 513 || message == 512) {
		touchX = param1;
		touchY = param2;
	}
	if (message == REFRESH_MESSAGE && partner != NULL) {
		jclass partnerClass = (*env)->GetObjectClass(env, partner);
		jmethodID repaint = (*env)->GetMethodID(env, partnerClass, "JNI_RepaintCallBack", "()Z");
		jboolean painted = (*env)->CallBooleanMethod(env, partner, repaint);
		if ((*env)->ExceptionCheck(env))
			return JNI_FALSE;
		logEngine(env, "repaint %s", painted ? "done" : "refused");
	}
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_calvitec_twonav_app_TwoNavActivity_PDAUIEnginePostMessageString(JNIEnv *env, jobject activity,
		jint message, jstring name, jstring value)
{
	char nameText[256], valueText[768];
	logEngine(env, "PostMessageString %d %s %s", message, text(env, name, nameText, sizeof nameText),
			text(env, value, valueText, sizeof valueText));
}

JNIEXPORT void JNICALL Java_com_calvitec_twonav_app_TwoNavActivity_PDAUIEnginePaint(JNIEnv *env, jobject activity,
		jint width, jint height, jintArray pixels)
{
	jsize length = (*env)->GetArrayLength(env, pixels);
	jint *frame = (*env)->GetIntArrayElements(env, pixels, NULL);
	for (jsize i = 0; i < length && i < width * height; i++)
		frame[i] = BACKGROUND;
	if (touchX >= 0)
		for (int y = touchY - MARK_HALF_SIZE; y <= touchY + MARK_HALF_SIZE; y++)
			for (int x = touchX - MARK_HALF_SIZE; x <= touchX + MARK_HALF_SIZE; x++)
				if (x >= 0 && x < width && y >= 0 && y < height && y * width + x < length)
					frame[y * width + x] = MARK;
	(*env)->ReleaseIntArrayElements(env, pixels, frame, 0);
	logEngine(env, "Paint %dx%d", width, height);
}

JNIEXPORT jboolean JNICALL Java_com_calvitec_twonav_app_TwoNavActivity_UpdateMonitor(JNIEnv *env, jobject activity,
		jint bytesRead, jint totalBytes, jstring progress, jstring title, jint requestId)
{
	char progressText[256], titleText[256];
	logEngine(env, "UpdateMonitor %d %d %s %s %d", bytesRead, totalBytes, text(env, progress, progressText, sizeof progressText),
			text(env, title, titleText, sizeof titleText), requestId);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_calvitec_twonav_app_TwoNavActivity_PDAUIEngineRunCommand(JNIEnv *env, jclass activityClass,
		jint command, jstring param)
{
	char paramText[768];
	logEngine(env, "RunCommand %d %s", command, text(env, param, paramText, sizeof paramText));
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_calvitec_twonav_app_TwoNavActivity_UpdateLocation(JNIEnv *env, jclass activityClass,
		jlong seconds, jdouble latitude, jdouble longitude, jfloat speed, jdouble altitude, jfloat bearing, jfloat accuracy)
{
	logEngine(env, "UpdateLocation %lld %.6f %.6f %.2f %.2f %.2f %.2f", (long long)seconds, latitude, longitude,
			speed, altitude, bearing, accuracy);
}
