/*
 * Stand-in for libIavaGameSimuJni, the native emulator engine / renderer behind
 * com.evmemex.game.emulator (EmuThread, EmuAudio, EmuView) and com.evmemex.game.bt.BTRunIO.
 * It emulates no game: it runs a frame loop that draws a 384x224 RGB_565 test scene (player 1 as a
 * square moved by the input word, player 2 moved by the link peer's word, one marker per item,
 * one tick per credit), writes one frame of silence per frame and exchanges input words over the
 * link. It never calls EmuThread.gameOver.
 *
 * Build: gcc -shared -fPIC -O2 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *        -o libIavaGameSimuJni.so IavaGameSimuJni.c -lpthread
 */
#define _POSIX_C_SOURCE 200809L

#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <string.h>
#include <time.h>

/* EmuThread states */
#define STATE_RUN	1
#define STATE_PAUSE	2
#define STATE_STOP	3
#define STATE_RESET	4
#define STATE_COIN	5

/* input word bits */
#define IN_UP		0x01
#define IN_DOWN		0x02
#define IN_LEFT		0x04
#define IN_RIGHT	0x08
#define IN_A		0x40
#define IN_B		0x80

#define VIDEO_W		384
#define VIDEO_H		224
#define FRAME_BYTES	(VIDEO_W * VIDEO_H * 2)

#define AUDIO_FREQ	22050
#define FRAME_NS	16666667L
/* one frame of 16-bit mono silence: ceil(22050 / 60) samples */
#define AUDIO_FRAME_BYTES	(((AUDIO_FREQ + 59) / 60) * 2)

#define LINK_BYTES	12

#define PLAYER_SIZE	16
#define PLAYER_STEP	2
#define P1_START_X	96
#define P2_START_X	(VIDEO_W - 96 - PLAYER_SIZE)
#define START_Y		((VIDEO_H - PLAYER_SIZE) / 2)
#define MAX_COIN_TICKS	16

/* RGB_565 colours */
#define COL_BG		0x0010	/* dark blue */
#define COL_P1		0x07E0	/* green */
#define COL_P2		0x07FF	/* cyan */
#define COL_A		0xF800	/* red */
#define COL_B		0xFFE0	/* yellow */
#define COL_AB		0xFFFF	/* white */
#define COL_BULLET	0xFD20	/* orange */
#define COL_FOOD	0xF81F	/* magenta */
#define COL_GUN		0x8410	/* grey */
#define COL_COIN	0xFEA0	/* gold */

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

/* loop control and game state, guarded by g_lock */
static int g_state = STATE_PAUSE;
static unsigned int g_generation = 0;
static int g_p1x = P1_START_X, g_p1y = START_Y;
static int g_p2x = P2_START_X, g_p2y = START_Y;
static int g_p2_on = 0;
static int g_bullet = 0, g_food = 0, g_gun = 0;
static int g_coins = 0;

/* registrations, global references guarded by g_lock */
static jobject g_view = NULL;		/* EmuView */
static jobject g_view_buffer = NULL;	/* its direct ByteBuffer */
static jobject g_audio = NULL;		/* EmuAudio */
static jobject g_bt = NULL;		/* BTRunIO */
static jbyteArray g_bt_in = NULL;
static jbyteArray g_bt_out = NULL;
static int g_bt_flag = 0;

/* the frame is drawn here (aligned) and then copied into the direct buffer */
static uint16_t g_frame[VIDEO_W * VIDEO_H];

static void check_exception(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static void drop_ref(JNIEnv *env, jobject *ref)
{
	if (*ref != NULL) {
		(*env)->DeleteGlobalRef(env, *ref);
		*ref = NULL;
	}
}

static jobject local_ref(JNIEnv *env, jobject global)
{
	return global != NULL ? (*env)->NewLocalRef(env, global) : NULL;
}

static void drop_local(JNIEnv *env, jobject ref)
{
	if (ref != NULL)
		(*env)->DeleteLocalRef(env, ref);
}

static void sleep_ns(long ns)
{
	struct timespec ts;

	if (ns <= 0)
		return;
	ts.tv_sec = ns / 1000000000L;
	ts.tv_nsec = ns % 1000000000L;
	nanosleep(&ts, NULL);
}

static long long now_ns(void)
{
	struct timespec ts;

	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (long long)ts.tv_sec * 1000000000LL + ts.tv_nsec;
}

/* called with g_lock held */
static void reset_game(void)
{
	g_p1x = P1_START_X;
	g_p1y = START_Y;
	g_p2x = P2_START_X;
	g_p2y = START_Y;
	g_p2_on = 0;
	g_bullet = 0;
	g_food = 0;
	g_gun = 0;
	g_coins = 0;
}

static int clamp(int v, int lo, int hi)
{
	return v < lo ? lo : (v > hi ? hi : v);
}

/* called with g_lock held */
static void move_player(int *x, int *y, jint input)
{
	if (input & IN_UP)
		*y -= PLAYER_STEP;
	if (input & IN_DOWN)
		*y += PLAYER_STEP;
	if (input & IN_LEFT)
		*x -= PLAYER_STEP;
	if (input & IN_RIGHT)
		*x += PLAYER_STEP;
	*x = clamp(*x, 0, VIDEO_W - PLAYER_SIZE);
	*y = clamp(*y, 0, VIDEO_H - PLAYER_SIZE);
}

static uint16_t player_colour(uint16_t base, jint input)
{
	if ((input & IN_A) && (input & IN_B))
		return COL_AB;
	if (input & IN_A)
		return COL_A;
	if (input & IN_B)
		return COL_B;
	return base;
}

static void fill_rect(int x, int y, int w, int h, uint16_t colour)
{
	int i, j;

	for (j = y; j < y + h; j++) {
		if (j < 0 || j >= VIDEO_H)
			continue;
		for (i = x; i < x + w; i++) {
			if (i >= 0 && i < VIDEO_W)
				g_frame[j * VIDEO_W + i] = colour;
		}
	}
}

struct scene {
	int p1x, p1y, p2x, p2y, p2_on;
	int bullet, food, gun, coins;
	jint input, peer;
};

static void draw_scene(const struct scene *s)
{
	int i, n;

	for (i = 0; i < VIDEO_W * VIDEO_H; i++)
		g_frame[i] = COL_BG;
	if (s->bullet)
		fill_rect(8, 8, 8, 8, COL_BULLET);
	if (s->food)
		fill_rect(20, 8, 8, 8, COL_FOOD);
	if (s->gun)
		fill_rect(32, 8, 8, 8, COL_GUN);
	n = s->coins < MAX_COIN_TICKS ? s->coins : MAX_COIN_TICKS;
	for (i = 0; i < n; i++)
		fill_rect(VIDEO_W - 12 - i * 6, 8, 4, 8, COL_COIN);
	fill_rect(s->p1x, s->p1y, PLAYER_SIZE, PLAYER_SIZE, player_colour(COL_P1, s->input));
	if (s->p2_on)
		fill_rect(s->p2x, s->p2y, PLAYER_SIZE, PLAYER_SIZE, player_colour(COL_P2, s->peer));
}

/*
 * Sends the local word and waits for the peer's when link play is on. Returns the peer word, or 0
 * when there is no link or the peer's bytes did not arrive.
 */
static jint link_exchange(JNIEnv *env, jint input)
{
	jobject bt;
	jbyteArray in, out;
	jclass cls;
	jmethodID mid;
	int on;
	jint got, peer = 0;
	jbyte buf[LINK_BYTES];

	pthread_mutex_lock(&g_lock);
	on = g_bt_flag > 0 && g_bt != NULL && g_bt_in != NULL && g_bt_out != NULL;
	bt = on ? local_ref(env, g_bt) : NULL;
	in = on ? (jbyteArray)local_ref(env, g_bt_in) : NULL;
	out = on ? (jbyteArray)local_ref(env, g_bt_out) : NULL;
	pthread_mutex_unlock(&g_lock);
	if (!on)
		return 0;

	if ((*env)->GetArrayLength(env, out) >= LINK_BYTES && (*env)->GetArrayLength(env, in) >= 4) {
		memset(buf, 0, sizeof(buf));
		buf[0] = (jbyte)(input & 0xff);
		buf[1] = (jbyte)((input >> 8) & 0xff);
		buf[2] = (jbyte)((input >> 16) & 0xff);
		buf[3] = (jbyte)((input >> 24) & 0xff);
		(*env)->SetByteArrayRegion(env, out, 0, LINK_BYTES, buf);
		cls = (*env)->GetObjectClass(env, bt);
		mid = (*env)->GetMethodID(env, cls, "outputDone", "(I)V");
		if (mid != NULL) {
			(*env)->CallVoidMethod(env, bt, mid, (jint)LINK_BYTES);
			check_exception(env);
		} else {
			check_exception(env);
		}
		mid = (*env)->GetMethodID(env, cls, "inputDone", "()I");
		if (mid != NULL) {
			got = (*env)->CallIntMethod(env, bt, mid);
			if ((*env)->ExceptionCheck(env))
				got = 0;
			check_exception(env);
			if (got == LINK_BYTES) {
				(*env)->GetByteArrayRegion(env, in, 0, 4, buf);
				peer = (jint)((uint32_t)(uint8_t)buf[0]
					| ((uint32_t)(uint8_t)buf[1] << 8)
					| ((uint32_t)(uint8_t)buf[2] << 16)
					| ((uint32_t)(uint8_t)buf[3] << 24));
			}
		} else {
			check_exception(env);
		}
		drop_local(env, cls);
	}

	drop_local(env, bt);
	drop_local(env, in);
	drop_local(env, out);
	return peer;
}

static void run_frame(JNIEnv *env, jobject thiz, jmethodID get_input, jobject audio,
		jmethodID write_audio, jbyteArray silence)
{
	struct scene s;
	jobject view, buffer;
	jclass cls;
	jmethodID mid;
	void *addr;
	jint input, peer;

	input = (*env)->CallIntMethod(env, thiz, get_input);
	if ((*env)->ExceptionCheck(env))
		input = 0;
	check_exception(env);

	peer = link_exchange(env, input);

	pthread_mutex_lock(&g_lock);
	move_player(&g_p1x, &g_p1y, input);
	if (g_p2_on)
		move_player(&g_p2x, &g_p2y, peer);
	s.p1x = g_p1x;
	s.p1y = g_p1y;
	s.p2x = g_p2x;
	s.p2y = g_p2y;
	s.p2_on = g_p2_on;
	s.bullet = g_bullet;
	s.food = g_food;
	s.gun = g_gun;
	s.coins = g_coins;
	s.input = input;
	s.peer = peer;
	view = local_ref(env, g_view);
	buffer = local_ref(env, g_view_buffer);
	pthread_mutex_unlock(&g_lock);

	draw_scene(&s);
	if (buffer != NULL) {
		addr = (*env)->GetDirectBufferAddress(env, buffer);
		if (addr != NULL && (*env)->GetDirectBufferCapacity(env, buffer) >= FRAME_BYTES)
			memcpy(addr, g_frame, FRAME_BYTES);
		check_exception(env);
	}
	if (view != NULL) {
		cls = (*env)->GetObjectClass(env, view);
		mid = (*env)->GetMethodID(env, cls, "upData", "()V");
		if (mid != NULL)
			(*env)->CallVoidMethod(env, view, mid);
		check_exception(env);
		drop_local(env, cls);
	}
	drop_local(env, view);
	drop_local(env, buffer);

	if (audio != NULL && write_audio != NULL && silence != NULL) {
		(*env)->CallVoidMethod(env, audio, write_audio, silence, (jint)AUDIO_FRAME_BYTES);
		check_exception(env);
	}
}

/* ---- EmuThread ---- */

JNIEXPORT jint JNICALL Java_com_evmemex_game_emulator_EmuThread_emuRunJni(JNIEnv *env, jobject thiz)
{
	unsigned int gen;
	int state;
	jclass cls;
	jmethodID mid, get_input, write_audio = NULL;
	jobject audio;
	jbyteArray silence = NULL;
	long long next;

	pthread_mutex_lock(&g_lock);
	gen = ++g_generation;
	/* starts paused, unless RUN was asked for before the loop got here */
	if (g_state != STATE_RUN)
		g_state = STATE_PAUSE;
	audio = local_ref(env, g_audio);
	pthread_mutex_unlock(&g_lock);

	cls = (*env)->FindClass(env, "com/evmemex/game/emulator/EmuView");
	if (cls != NULL) {
		mid = (*env)->GetStaticMethodID(env, cls, "setVideoMode", "(II)V");
		if (mid != NULL)
			(*env)->CallStaticVoidMethod(env, cls, mid, (jint)VIDEO_W, (jint)VIDEO_H);
		drop_local(env, cls);
	}
	check_exception(env);

	if (audio != NULL) {
		cls = (*env)->GetObjectClass(env, audio);
		mid = (*env)->GetMethodID(env, cls, "startAudio", "(IZ)V");
		if (mid != NULL)
			(*env)->CallVoidMethod(env, audio, mid, (jint)AUDIO_FREQ, JNI_FALSE);
		check_exception(env);
		write_audio = (*env)->GetMethodID(env, cls, "writeAudio", "([BI)V");
		check_exception(env);
		drop_local(env, cls);
		silence = (*env)->NewByteArray(env, AUDIO_FRAME_BYTES);
		check_exception(env);
	}

	cls = (*env)->GetObjectClass(env, thiz);
	get_input = (*env)->GetMethodID(env, cls, "getInputData", "()I");
	check_exception(env);
	drop_local(env, cls);

	next = now_ns();
	for (;;) {
		pthread_mutex_lock(&g_lock);
		state = g_generation != gen ? STATE_STOP : g_state;
		pthread_mutex_unlock(&g_lock);

		if (state == STATE_STOP)
			break;
		if (state != STATE_RUN || get_input == NULL) {
			sleep_ns(10000000L);
			next = now_ns();
			continue;
		}
		run_frame(env, thiz, get_input, audio, write_audio, silence);
		next += FRAME_NS;
		if (next < now_ns() - 4 * FRAME_NS)
			next = now_ns();	/* fell far behind: do not try to catch up */
		sleep_ns((long)(next - now_ns()));
	}

	if (audio != NULL) {
		cls = (*env)->GetObjectClass(env, audio);
		mid = (*env)->GetMethodID(env, cls, "endAudio", "()V");
		if (mid != NULL)
			(*env)->CallVoidMethod(env, audio, mid);
		check_exception(env);
		drop_local(env, cls);
	}
	drop_local(env, silence);
	drop_local(env, audio);
	return 0;
}

JNIEXPORT void JNICALL Java_com_evmemex_game_emulator_EmuThread_emuSetStateJni(JNIEnv *env, jobject thiz, jint state)
{
	pthread_mutex_lock(&g_lock);
	switch (state) {
	case STATE_RUN:
	case STATE_PAUSE:
	case STATE_STOP:
		g_state = state;
		break;
	case STATE_RESET:
		reset_game();
		g_state = STATE_PAUSE;
		break;
	case STATE_COIN:
		g_coins++;
		g_state = STATE_RUN;
		break;
	default:
		break;
	}
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL Java_com_evmemex_game_emulator_EmuThread_emuLoadJni(JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_evmemex_game_emulator_EmuThread_emuSaveJni(JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_evmemex_game_emulator_EmuThread_emuP2Start(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&g_lock);
	g_p2_on = 1;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_evmemex_game_emulator_EmuThread_emuSetBullet(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&g_lock);
	g_bullet = 1;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_evmemex_game_emulator_EmuThread_emuSetFood(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&g_lock);
	g_food = 1;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_evmemex_game_emulator_EmuThread_emuSetGun(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&g_lock);
	g_gun = 1;
	pthread_mutex_unlock(&g_lock);
}

/* ---- EmuAudio ---- */

JNIEXPORT void JNICALL Java_com_evmemex_game_emulator_EmuAudio_emuAudioInitJni(JNIEnv *env, jobject thiz)
{
	jobject ref = (*env)->NewGlobalRef(env, thiz);

	pthread_mutex_lock(&g_lock);
	drop_ref(env, &g_audio);
	g_audio = ref;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_evmemex_game_emulator_EmuAudio_emuAudioUninitJni(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&g_lock);
	if (g_audio != NULL && (*env)->IsSameObject(env, g_audio, thiz))
		drop_ref(env, &g_audio);
	pthread_mutex_unlock(&g_lock);
}

/* ---- EmuView ---- */

JNIEXPORT void JNICALL Java_com_evmemex_game_emulator_EmuView_emuViewInitJni(JNIEnv *env, jobject thiz, jobject map)
{
	jobject view = (*env)->NewGlobalRef(env, thiz);
	jobject buffer = map != NULL ? (*env)->NewGlobalRef(env, map) : NULL;

	pthread_mutex_lock(&g_lock);
	drop_ref(env, &g_view);
	drop_ref(env, &g_view_buffer);
	g_view = view;
	g_view_buffer = buffer;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_evmemex_game_emulator_EmuView_emuViewUninitJni(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&g_lock);
	if (g_view != NULL && (*env)->IsSameObject(env, g_view, thiz)) {
		drop_ref(env, &g_view);
		drop_ref(env, &g_view_buffer);
	}
	pthread_mutex_unlock(&g_lock);
}

/* ---- BTRunIO ---- */

JNIEXPORT void JNICALL Java_com_evmemex_game_bt_BTRunIO_BTInitJni(JNIEnv *env, jobject thiz, jbyteArray in, jbyteArray out)
{
	jobject bt = (*env)->NewGlobalRef(env, thiz);
	jbyteArray in_ref = in != NULL ? (jbyteArray)(*env)->NewGlobalRef(env, in) : NULL;
	jbyteArray out_ref = out != NULL ? (jbyteArray)(*env)->NewGlobalRef(env, out) : NULL;

	pthread_mutex_lock(&g_lock);
	drop_ref(env, &g_bt);
	drop_ref(env, (jobject *)&g_bt_in);
	drop_ref(env, (jobject *)&g_bt_out);
	g_bt = bt;
	g_bt_in = in_ref;
	g_bt_out = out_ref;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_evmemex_game_bt_BTRunIO_BTSetFlagJni(JNIEnv *env, jclass cls, jint flag)
{
	pthread_mutex_lock(&g_lock);
	g_bt_flag = flag;
	pthread_mutex_unlock(&g_lock);
}
