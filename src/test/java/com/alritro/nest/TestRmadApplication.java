package com.alritro.nest;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * Test hook: Robolectric takes this "Test" + application class in place of the manifest's RmadApplication (whose
 * code it runs unchanged). Each test is a fresh install in a fresh process: before the app starts, external storage
 * is mounted on an emptied directory (else FilePathUtil/UcFilePathUtil fall back to the host's /data), and the app's
 * process-wide singletons left from an earlier test in the same sandbox are dropped, once the earlier test's work
 * still going on in the background has ended and what it posted to the main thread has been dropped; and the
 * chat engine stand-in's store (stubs: chatcore) starts empty. A message that the earlier test's work posts after that
 * (a handler or callback of the earlier test's screens or singletons) is not queued: see {@link FreshMessageQueue}.
 */
public class TestRmadApplication extends RmadApplication {

    private static final String[] APP_PACKAGES = {"com/alritro/", "com/belrazo/", "com/obvivex/", "com/jn/",
            "com/telnotra/", "com/garrorel/"};
    /** Singletons made once by their class's static initializer (getInstance never makes them again): kept. */
    private static final List<String> MADE_AT_CLASS_LOAD = Arrays.asList(
            "com.belrazo.meetsdk.internal.MxSessionManager", "com.belrazo.binder.ui.annotation.model.AnnotationDataMgr",
            "com.alritro.nest.utils.AppToast",
            "com.alritro.meap.core.security.NSMeapEncryptDataStorageFactory");
    private static final Class<?>[] PROCESS_BOUND = {Context.class, SharedPreferences.class,
            android.view.View.class, android.os.AsyncTask.class, android.database.sqlite.SQLiteDatabase.class,
            android.database.sqlite.SQLiteOpenHelper.class, com.lidroid.xutils.DbUtils.class};

    private static Path externalStorage;
    private static List<Class<?>> appClasses;
    /** The application of the test now running (null between tests); the messages of the ones before it are dropped. */
    private static volatile TestRmadApplication current;

    /** Runs before the content providers and onCreate, which may already reach the singletons. */
    @Override
    protected void attachBaseContext(Context base) {
        mountEmptyExternalStorage();
        awaitLeftoverWork();
        dropLeftoverPosts();
        current = this;
        enableClicks();
        dropSingletons();
        endKeptMeetSession();
        restartActivityTracker();
        freshChatBus();
        forgetResolvedPaths();
        closeLoggers();
        chatcore.ChatServer.reset();
        super.attachBaseContext(base);
    }

    /**
     * Waits (up to 30 s) until no other thread is at work in the app's code. Work left over from the earlier test (a
     * transfer, the directory sync, an answer being read) would otherwise call UcManager.getInstance and the like with
     * the earlier application after the singletons are dropped, and rebuild them bound to it. A thread that sleeps or
     * waits (an idle pool, a countdown) counts as idle, but not an AsyncTask still queued or running on the serial
     * executor: those queued behind it reach the app's code only later (MainActivity's store of taken messages made
     * UcManager again with the earlier screen, so NSMeapSdk read the earlier device id: "设备未注册").
     */
    private static void awaitLeftoverWork() {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && busyInApp()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Drops what the earlier test's work posted to the main thread after that test ended: it would run in this test,
     * with the earlier test's screens and context.
     */
    private static void dropLeftoverPosts() {
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
    }

    /**
     * ButterKnife's @OnClick listeners take no click until the main thread has run the re-enabling post of the
     * previous click; a click in the earlier test whose post was dropped above (or whose view was never attached)
     * would leave every @OnClick of this test dead.
     */
    private static void enableClicks() {
        try {
            Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean busyInApp() {
        if (asyncTaskPending()) {
            return true;
        }
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = e.getKey().getState();
            if (e.getKey() == Thread.currentThread()
                    || (state != Thread.State.RUNNABLE && state != Thread.State.BLOCKED)) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                String name = frame.getClassName().replace('.', '/');
                for (String pkg : APP_PACKAGES) {
                    if (name.startsWith(pkg)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Whether android.os.AsyncTask's serial executor has a task that has not ended (its mActive is set until then). */
    private static boolean asyncTaskPending() {
        try {
            Field active = Class.forName("android.os.AsyncTask$SerialExecutor").getDeclaredField("mActive");
            active.setAccessible(true);
            return active.get(android.os.AsyncTask.SERIAL_EXECUTOR) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void mountEmptyExternalStorage() {
        try {
            if (externalStorage == null) {
                externalStorage = Files.createTempDirectory("rmad-sdcard");
                Runtime.getRuntime().addShutdownHook(new Thread(() -> empty(true)));
            }
            empty(false);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(externalStorage);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void empty(boolean withRoot) {
        try (Stream<Path> all = Files.walk(externalStorage)) {
            all.sorted(Comparator.reverseOrder()).filter(p -> withRoot || !p.equals(externalStorage))
                    .forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets to null each static field of the app's initialised classes that holds its own class's singleton or an
     * object bound to the previous test's application (a context, preferences, a database, a view, a task).
     */
    /**
     * The kept meet session manager starts with no meet session, the kept floating view manager with no floating
     * view (one left over an earlier test's screen would be removed, and unregistered, from this test's bus), and
     * the meet's event bus (a final static: see {@link #emptyBus}) with no subscribers of an earlier test, as in a
     * fresh process.
     */
    private static void endKeptMeetSession() {
        try {
            emptyBus(com.belrazo.binder.ui.meet.MxMeetBusProvider.class.getDeclaredField("BUS"));
            for (String name : new String[]{"sessionCore", "eventListener", "pendingAction"}) {
                Field f = com.belrazo.meetsdk.internal.MxSessionManager.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(com.belrazo.meetsdk.internal.MxSessionManager.getInstance(), null);
            }
            for (String name : new String[]{"switchToNormalListener", "floatMeetId", "floatView"}) {
                Field f = com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr.getInstance(), null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The files folder UcFilePathUtil resolves once and keeps is resolved (and made) again, as in a fresh process: the
     * storage it was made in was emptied for this test. So are FileProvider's roots, which it keeps per authority:
     * they lie in the earlier test's data folder.
     */
    private static void forgetResolvedPaths() {
        com.alritro.util.UcFilePathUtil.DEFAULT_FILE_DIRECTORY = null;
        try {
            Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The platform logger's added loggers (one per class, kept in a static map) are closed and dropped, as in a fresh
     * process: the file logger of an earlier test writes into that test's emptied storage, and the app's start adds
     * its own again.
     */
    private static void closeLoggers() {
        try {
            Field loggers = com.alritro.meap.core.util.NSMeapLogger.class.getDeclaredField("loggerHashMap");
            loggers.setAccessible(true);
            Map<?, ?> map = (Map<?, ?>) loggers.get(null);
            for (Object logger : map.values()) {
                ((com.alritro.meap.core.util.log.ILogger) logger).close();
            }
            map.clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The chat screens' event bus (a final static: see {@link #emptyBus}) starts with no subscribers of an earlier
     * test, as in a fresh process: a presenter of an earlier test's screen (the page viewer's) would answer this
     * test's events.
     */
    private static void freshChatBus() {
        try {
            emptyBus(com.belrazo.binder.ui.eventbus.BusProvider.class.getDeclaredField("BUS"));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Drops every subscriber and producer of the bus in the given final static. The bus is kept, not replaced: code
     * that the JIT has compiled (BusProvider.getInstance, once hot) keeps the bus it read there as a constant.
     */
    private static void emptyBus(Field bus) throws ReflectiveOperationException {
        bus.setAccessible(true);
        for (String name : new String[]{"handlersByType", "producersByType"}) {
            Field f = com.squareup.otto.Bus.class.getDeclaredField(name);
            f.setAccessible(true);
            ((Map<?, ?>) f.get(bus.get(null))).clear();
        }
    }

    /**
     * The chat SDK's activity tracker (a final static, made once) registers again with this test's application when
     * the IM sign-in starts it, as in a fresh process; else ApplicationDelegate.getTopActivity stays null. So does the
     * meet SDK's activity monitor, when the meet manager starts it, with no activity or listener of an earlier test.
     */
    private static void restartActivityTracker() {
        try {
            Field started = com.belrazo.binder.a.ActivityTracker.class.getDeclaredField("started");
            started.setAccessible(true);
            started.set(com.belrazo.binder.a.ActivityTracker.getInstance(), false);
            com.belrazo.meetsdk.internal.MxActivityMonitor monitor = com.belrazo.meetsdk.internal.MxActivityMonitor.getInstance();
            for (String name : new String[]{"application", "topActivity", "started", "listeners"}) {
                Field f = monitor.getClass().getDeclaredField(name);
                f.setAccessible(true);
                if (name.equals("listeners") || name.equals("started")) {
                    ((java.util.Collection<?>) f.get(monitor)).clear();
                } else {
                    f.set(monitor, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void dropSingletons() {
        sun.misc.Unsafe unsafe = unsafe();
        for (Class<?> c : appClasses()) {
            if (unsafe.shouldBeInitialized(c) || MADE_AT_CLASS_LOAD.contains(c.getName())) {
                continue;
            }
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType().isPrimitive()) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object v = f.get(null);
                    if (v != null && (isOwnSingleton(c, v) || isProcessBound(v))) {
                        f.set(null, null);
                    }
                } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                    // a field that can't be reached keeps its value
                }
            }
        }
    }

    private static boolean isOwnSingleton(Class<?> c, Object v) {
        for (Class<?> k = c; k != null; k = k.getEnclosingClass()) {
            if (k.isInstance(v)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isProcessBound(Object v) {
        for (Class<?> k : PROCESS_BOUND) {
            if (k.isInstance(v)) {
                return true;
            }
        }
        return false;
    }

    /** The app's classes, found in the class folder that holds this application. */
    private static List<Class<?>> appClasses() {
        if (appClasses != null) {
            return appClasses;
        }
        appClasses = new ArrayList<>();
        ClassLoader loader = TestRmadApplication.class.getClassLoader();
        URL url = loader.getResource("com/alritro/nest/RmadApplication.class");
        if (url == null || !"file".equals(url.getProtocol())) {
            return appClasses;
        }
        try {
            Path root = Paths.get(url.toURI()).getParent().getParent().getParent().getParent();
            try (Stream<Path> all = Files.walk(root)) {
                all.forEach(p -> {
                    String name = root.relativize(p).toString().replace(File.separatorChar, '/');
                    if (!name.endsWith(".class")) {
                        return;
                    }
                    for (String pkg : APP_PACKAGES) {
                        if (name.startsWith(pkg)) {
                            try {
                                appClasses.add(Class.forName(
                                        name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
                            } catch (ClassNotFoundException | LinkageError e) {
                                // not loadable here: nothing to reset
                            }
                        }
                    }
                });
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return appClasses;
    }

    private static sun.misc.Unsafe unsafe() {
        try {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            return (sun.misc.Unsafe) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The message queues (registered in robolectric.properties), as Robolectric's own, but a message aimed at an
     * earlier test's application is dropped instead of queued: its handler, the handler's callback, its runnable or
     * (for the framework's handlers, such as AsyncTask's) the object it carries is an activity or service of that
     * application, or an object of the app's own classes that holds one. Such a message comes from work of the
     * earlier test that was still waiting (for an answer, a timer) when this test began; run here, it would rebuild
     * the dropped singletons (UcManager and the like) bound to the earlier application, and this test would then fail
     * ("设备未注册").
     */
    @Implements(value = MessageQueue.class, isInAndroidSdk = false)
    public static class FreshMessageQueue extends ShadowPausedMessageQueue {

        private static final Map<Class<?>, List<Field>> HOLDERS = new ConcurrentHashMap<>();
        private static Field handlerCallback;

        /**
         * Robolectric empties the queues when a test ends (and so does attachBaseContext): from then until the next
         * test's application is made, every test's screens are earlier ones (Robolectric runs the main looper while
         * it sets up the next test, before its application exists).
         */
        @Override
        public void reset() {
            current = null;
            super.reset();
        }

        @Implementation
        @Override
        protected boolean enqueueMessage(Message msg, long when) {
            if (aimedAtEarlierApp(msg)) {
                return true;
            }
            return super.enqueueMessage(msg, when);
        }

        private static boolean aimedAtEarlierApp(Message msg) {
            Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            Handler target = msg.getTarget();
            return earlier(msg.getCallback(), 3, seen) || earlier(target, 3, seen)
                    || earlier(callbackOf(target), 3, seen) || earlierInside(msg.obj, seen);
        }

        /**
         * The message's object, for a handler of the framework that runs app code it carries (an AsyncTask's result
         * holds the task, whose onPostExecute runs on the main thread): its fields are followed too.
         */
        private static boolean earlierInside(Object obj, Set<Object> seen) {
            if (obj == null) {
                return false;
            }
            if (obj instanceof Context || isAppClass(obj.getClass())) {
                return earlier(obj, 3, seen);
            }
            if (!seen.add(obj)) {
                return false;
            }
            for (Class<?> k = obj.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) {
                        continue;
                    }
                    try {
                        f.setAccessible(true);
                        if (earlier(f.get(obj), 2, seen)) {
                            return true;
                        }
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        // a field that can't be read tells nothing
                    }
                }
            }
            return false;
        }

        private static Object callbackOf(Handler handler) {
            if (handler == null) {
                return null;
            }
            try {
                if (handlerCallback == null) {
                    Field f = Handler.class.getDeclaredField("mCallback");
                    f.setAccessible(true);
                    handlerCallback = f;
                }
                return handlerCallback.get(handler);
            } catch (ReflectiveOperationException | RuntimeException e) {
                return null;
            }
        }

        /** Whether o is, or holds within depth steps, an activity or service of an application other than the current one. */
        private static boolean earlier(Object o, int depth, Set<Object> seen) {
            if (o == null || !seen.add(o)) {
                return false;
            }
            if (o instanceof Context) {
                // A screen or service of an earlier test; an application context alone tells nothing (a singleton
                // that an earlier test's late work rebuilt with it serves this test's calls too)
                Application app = o instanceof Activity ? ((Activity) o).getApplication()
                        : o instanceof Service ? ((Service) o).getApplication() : null;
                return app instanceof TestRmadApplication && app != current;
            }
            if (depth == 0) {
                return false;
            }
            for (Field f : holders(o.getClass())) {
                try {
                    if (earlier(f.get(o), depth - 1, seen)) {
                        return true;
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // a field that can't be read tells nothing
                }
            }
            return false;
        }

        /**
         * The fields worth following: those of the app's own classes, and the outer instance and captured values of
         * any inner or anonymous class (a handler or runnable made by the app's code).
         */
        private static List<Field> holders(Class<?> type) {
            return HOLDERS.computeIfAbsent(type, t -> {
                List<Field> fields = new ArrayList<>();
                for (Class<?> k = t; k != null && k != Object.class; k = k.getSuperclass()) {
                    boolean own = isAppClass(k);
                    for (Field f : k.getDeclaredFields()) {
                        if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()
                                || !(own || f.isSynthetic())) {
                            continue;
                        }
                        try {
                            f.setAccessible(true);
                            fields.add(f);
                        } catch (RuntimeException e) {
                            // not reachable: not followed
                        }
                    }
                }
                return fields;
            });
        }

        private static boolean isAppClass(Class<?> k) {
            String name = k.getName().replace('.', '/');
            for (String pkg : APP_PACKAGES) {
                if (name.startsWith(pkg)) {
                    return true;
                }
            }
            return false;
        }
    }
}
