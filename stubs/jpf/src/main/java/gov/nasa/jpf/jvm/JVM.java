/*
 * Stand-in for JPF's JVM. It does not interpret bytecode: each execution runs the target's main
 * class on the host JVM, in a fresh JPFClassLoader (fresh static state) and in a thread group of its
 * own; its target threads are those with the execution's class loader as context class loader. An
 * uncaught exception in a target thread, a deadlock among target threads or a property that fails
 * ends the execution at once; the target's remaining threads then end at their next step, or are
 * stopped if they reach none within a short wait while blocked or waiting in the target's code. Each
 * target thread records a step at every source line of the target's classes it starts (the newest
 * 10,000 since its previous transition). The path is made of one transition per choice point,
 * holding the choosing thread's steps; the last one, of a violation, holds the violating thread's.
 */
package gov.nasa.jpf.jvm;

import gov.nasa.jpf.Config;
import gov.nasa.jpf.Error;
import gov.nasa.jpf.JPF;
import gov.nasa.jpf.Property;
import gov.nasa.jpf.jvm.bytecode.Instruction;
import gov.nasa.jpf.search.Search;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class JVM {

    private static final int STEP_MAX_COUNT = 10000;
    /** How long, in ms, the target's threads have to reach a step when the execution ends. */
    private static final long STOP_WAIT = 100;
    private static final ThreadLocal<ThreadSteps> STEPS = new ThreadLocal<>();

    private final JPF jpf;
    private final Config config;
    private final Map<String, byte[]> classCache = new HashMap<>();
    private final Map<String, List<String>> sources = new HashMap<>();
    private final NoUncaughtExceptionsProperty noUncaught = new NoUncaughtExceptionsProperty();
    private final NotDeadlockedProperty notDeadlocked = new NotDeadlockedProperty();
    /** The source positions that the target's classes record steps at, by id. */
    private final List<Position> positions = Collections.synchronizedList(new ArrayList<>());
    private final Map<Thread, ThreadSteps> threadSteps = new ConcurrentHashMap<>();
    /** Target threads that end by themselves: stopped already, or in their uncaught exception handler. */
    private final Set<Thread> ending = ConcurrentHashMap.newKeySet();

    private List<int[]> choices;
    private int choiceIndex;
    private Path path;
    private ChoiceGenerator<?> cg;
    private final Map<Thread, Integer> threadIndexes = new HashMap<>();
    private TargetGroup group;
    private JPFClassLoader loader;
    private Thread main;
    private MJIEnv env;
    private volatile boolean ended;
    private boolean exited;
    /** While the choices of an earlier execution are replayed, up to the one that took a new value. */
    private int replayed;

    public JVM(JPF jpf, Config config) {
        this.jpf = jpf;
        this.config = config;
    }

    private class TargetGroup extends ThreadGroup {

        /** Set once the execution's threads are to end: each ends at its next step. */
        volatile boolean stopping;

        TargetGroup() {
            super("jpf-target");
        }

        JVM vm() {
            return JVM.this;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            if (!(e instanceof ThreadDeath)) {
                ending.add(t);
                synchronized (JVM.this) {
                    if (!ended) {
                        noUncaught.message = String.format("uncaught exception in thread %s: %s", t.getName(), e);
                        violate(noUncaught, t);
                    }
                }
            }
        }
    }

    /** The VM that runs the calling thread of the target, null outside any. */
    static JVM current() {
        TargetGroup g = currentGroup();
        return g != null ? g.vm() : null;
    }

    /** The execution's thread group of the calling thread of the target, null outside any. */
    private static TargetGroup currentGroup() {
        for (ThreadGroup g = Thread.currentThread().getThreadGroup(); g != null; g = g.getParent()) {
            if (g instanceof TargetGroup) {
                return (TargetGroup) g;
            }
        }
        return null;
    }

    JPF getJPF() {
        return jpf;
    }

    Config getConfig() {
        return config;
    }

    MJIEnv getEnv() {
        return env;
    }

    /** Runs the target once with the given choices (see Search), until it ends. */
    public void execute(List<int[]> choices) {
        List<URL> urls = new ArrayList<>();
        for (String entry : config.getStringList("classpath")) {
            try {
                urls.add(new File(entry).toURI().toURL());
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(entry, e);
            }
        }
        JPFClassLoader loader = new JPFClassLoader(urls.toArray(new URL[0]), this, classCache);
        String target = config.getProperty("target");
        String[] args = config.getStringList("target_args").toArray(new String[0]);

        synchronized (this) {
            this.choices = choices;
            choiceIndex = 0;
            replayed = choices.size();
            path = new Path();
            ended = false;
            exited = false;
            threadIndexes.clear();
            threadSteps.clear();
            ending.clear();
            this.loader = loader;
            env = new MJIEnv(this);
            group = new TargetGroup();
            main = new Thread(group, () -> runMain(loader, target, args), "main");
            main.setContextClassLoader(loader);
            main.setDaemon(false);
            threadIndex(main);
            cg = new ThreadChoiceGenerator(main.getName(), new Instruction(new MethodInfo(new ClassInfo(target), "main"),
                    "invokestatic " + target + ".main", target + ".main(" + String.join(" ", args) + ")"));
            main.start();
            try {
                while (!ended && !exited && !getSearch().isDone() && hasLiveThreads()) {
                    wait(200);
                    if (!ended && checkProperties(main)) {
                        checkDeadlock();
                    }
                }
            } catch (InterruptedException e) {
                getSearch().terminate();
            }
            if (!ended && !getSearch().isDone()) {
                checkProperties(main);
            }
            ended = true;
        }
        stopThreads();
    }

    private void runMain(ClassLoader loader, String target, String[] args) {
        try {
            Class.forName(target, true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            group.uncaughtException(main, e.getCause());
        } catch (ReflectiveOperationException e) {
            group.uncaughtException(main, e);
        } finally {
            synchronized (this) {
                notifyAll();
            }
        }
    }

    private Search getSearch() {
        return jpf.getSearch();
    }

    private boolean hasLiveThreads() {
        for (Thread t : threads()) {
            if (t.isAlive() && !t.isDaemon()) {
                return true;
            }
        }
        return false;
    }

    private List<Thread> threads() {
        if (group == null) {
            return Collections.emptyList();
        }
        Thread[] all = new Thread[group.activeCount() + 8];
        int n = group.enumerate(all);
        List<Thread> ret = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            if (all[i].getContextClassLoader() == loader) {
                ret.add(all[i]);
            }
        }
        return ret;
    }

    /**
     * Ends the execution: every target thread but the calling one and those that end by themselves
     * ends at its next step; one that reaches none within a short wait is stopped if it waits in the
     * target's code (not, for example, in the host's console, whose locks a stop would break).
     */
    @SuppressWarnings({"deprecation", "removal"})
    public void stopThreads() {
        ended = true;
        if (group != null) {
            group.stopping = true;
        }
        long end = System.currentTimeMillis() + STOP_WAIT;
        for (Thread t : threads()) {
            if (t != Thread.currentThread() && !ending.contains(t)) {
                try {
                    t.join(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                if (t.isAlive() && waitsInTarget(t) && ending.add(t)) {
                    t.stop();
                }
            }
        }
    }

    /** Whether thread t is in the target's code (a class of its classpath), or in the JRE called from there. */
    private boolean waitsInTarget(Thread t) {
        for (StackTraceElement f : t.getStackTrace()) {
            if (f.getModuleName() == null) {
                synchronized (classCache) {
                    return classCache.containsKey(f.getClassName());
                }
            }
        }
        return false;
    }

    /** Checks the search's properties; the first that fails ends the execution and the search. */
    private synchronized boolean checkProperties(Thread t) {
        for (Property p : getSearch().getProperties()) {
            if (!p.check(getSearch(), this)) {
                violate(p, t);
                return false;
            }
        }
        return true;
    }

    private void checkDeadlock() {
        long[] ids = ManagementFactory.getThreadMXBean().findDeadlockedThreads();
        if (ids == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        Thread first = null;
        for (Thread t : threads()) {
            for (long id : ids) {
                if (t.getId() == id) {
                    names.add(t.getName());
                    first = first == null ? t : first;
                }
            }
        }
        if (first != null) {
            notDeadlocked.message = "deadlock between threads " + names;
            violate(notDeadlocked, first);
        }
    }

    /**
     * Ends the execution with a violation of the property: the transition in progress is closed
     * with the steps of thread t, and the search is told. The execution's thread then stops the
     * target's threads.
     */
    synchronized void violate(Property p, Thread t) {
        if (ended) {
            return;
        }
        ended = true;
        path.add(new Transition(cg, threadIndex(t), steps(t)));
        cg = null;
        getSearch().violated(new Error(p, p.getErrorMessage()));
        notifyAll();
    }

    /** A choice point of the calling target thread (Verify.getInt). */
    synchronized int choose(int min, int max) {
        Thread t = Thread.currentThread();
        if (ended || !checkProperties(t)) {
            throw new ThreadDeath();
        }
        int[] choice;
        if (choiceIndex < choices.size()) {
            choice = choices.get(choiceIndex);
        } else {
            choice = new int[] {min, max, min};
            choices.add(choice);
        }
        choiceIndex++;
        List<Step> steps = steps(t);
        ThreadSteps own = threadSteps.get(t);
        if (own != null) {
            own.count = 0;
        }
        path.add(new Transition(cg, threadIndex(t), steps));
        Instruction call = steps.isEmpty() ? null : steps.get(steps.size() - 1).getInstruction();
        cg = new IntChoiceGenerator(min, max, choice[2], call);
        return choice[2];
    }

    /** System.exit of the target ends the execution, not the host JVM. */
    public static void exit(int status) {
        JVM vm = current();
        synchronized (vm) {
            vm.exited = true;
            vm.notifyAll();
        }
        throw new ThreadDeath();
    }

    /**
     * Called with the lock held: whether a native call of the target reaches its peer. It does not
     * while earlier choices are replayed, since the previous execution made it already; once the
     * execution has ended, the calling thread is stopped.
     */
    boolean isRunning() {
        if (ended) {
            throw new ThreadDeath();
        }
        return choiceIndex >= replayed;
    }

    private int threadIndex(Thread t) {
        Integer i = threadIndexes.get(t);
        if (i == null) {
            i = threadIndexes.size();
            threadIndexes.put(t, i);
        }
        return i;
    }

    public Path getPath() {
        return path;
    }

    public Path getClonedPath() {
        return path.copy();
    }

    /** The transition in progress, with the calling thread's steps so far. */
    public synchronized Transition getCurrentTransition() {
        return new Transition(cg, threadIndex(Thread.currentThread()), steps(Thread.currentThread()));
    }

    /** Registers a source position of a target class, where its line starts with the given opcode. */
    int addPosition(String className, String method, String file, int line, String opcode) {
        synchronized (positions) {
            positions.add(new Position(className, method, file, line, opcode));
            return positions.size() - 1;
        }
    }

    /**
     * Called by the target's classes where a source line starts: a step of the calling thread, or
     * its end once the target's threads are to end.
     */
    public static void step(int position) {
        ThreadSteps steps = STEPS.get();
        if (steps == null) {
            steps = new ThreadSteps(currentGroup());
            STEPS.set(steps);
            if (steps.group != null) {
                steps.group.vm().threadSteps.put(Thread.currentThread(), steps);
            }
        }
        if (steps.group != null && steps.group.stopping) {
            throw new ThreadDeath();
        }
        steps.add(position);
    }


    private static boolean isOwn(String className) {
        return className.startsWith("gov.nasa.jpf.");
    }

    /**
     * The target's own frames, outermost first: those between the stand-in's entry into the target
     * (the main thread's start, or the bottom of another thread) and the stand-in's next frame
     * inside it (a native call, a choice point).
     */
    private static List<StackTraceElement> targetFrames(StackTraceElement[] frames) {
        int i = frames.length - 1;
        while (i >= 0 && frames[i].getClassName().startsWith("java.")) {
            i--;
        }
        if (i < 0 || !isOwn(frames[i].getClassName())) {
            // not the main thread: its frames start at the bottom
            i = frames.length - 1;
        }
        while (i >= 0 && isOwn(frames[i].getClassName())) {
            i--;
        }
        List<StackTraceElement> kept = new ArrayList<>();
        for (; i >= 0; i--) {
            StackTraceElement f = frames[i];
            if (isOwn(f.getClassName())) {
                break;
            } else if (!f.getClassName().startsWith("jdk.internal.")) {
                kept.add(f);
            }
        }
        return kept;
    }

    /** Writes the live target threads with their state and stack. */
    public void printLiveThreadStatus(PrintWriter pw) {
        for (Thread t : threads()) {
            pw.println(String.format("thread %s (#%d): %s", t.getName(), threadIndex(t), t.getState()));
            List<StackTraceElement> frames = targetFrames(t.getStackTrace());
            for (int i = frames.size() - 1; i >= 0; i--) {
                pw.println("\tat " + frames.get(i));
            }
        }
        pw.flush();
    }

    /** Thread t's steps since its previous transition, oldest first. */
    private List<Step> steps(Thread t) {
        ThreadSteps ts = threadSteps.get(t);
        List<Step> steps = new ArrayList<>();
        for (int i = ts == null ? 0 : ts.count; i > 0; i--) {
            Position p = positions.get(ts.positions[(ts.next - i + STEP_MAX_COUNT) % STEP_MAX_COUNT]);
            String location = p.file + ":" + p.line;
            String line = sourceLine(p.file, p.line);
            Instruction insn = new Instruction(new MethodInfo(new ClassInfo(p.className), p.method),
                    p.opcode, line != null ? line : location);
            Step s = new Step(location, line, insn);
            if (!steps.isEmpty()) {
                steps.get(steps.size() - 1).next = s;
            }
            steps.add(s);
        }
        return steps;
    }

    private String sourceLine(String file, int line) {
        List<String> lines = sources.computeIfAbsent(file, k -> {
            for (String dir : config.getStringList("sourcepath")) {
                File f = new File(dir, k);
                if (f.isFile()) {
                    try {
                        return Files.readAllLines(f.toPath());
                    } catch (IOException e) {
                        return null;
                    }
                }
            }
            return null;
        });
        return lines != null && line > 0 && line <= lines.size() ? lines.get(line - 1) : null;
    }

    /** A source line's start in a method of the target, with the line's first opcode. */
    private static class Position {

        final String className;
        final String method;
        final String file;
        final int line;
        final String opcode;

        Position(String className, String method, String file, int line, String opcode) {
            this.className = className;
            this.method = method;
            this.file = file;
            this.line = line;
            this.opcode = opcode;
        }
    }

    /** A thread's newest steps (position ids) since its previous transition, in a ring, and its group. */
    private static class ThreadSteps {

        final TargetGroup group;
        final int[] positions = new int[STEP_MAX_COUNT];
        int next;
        int count;

        ThreadSteps(TargetGroup group) {
            this.group = group;
        }

        void add(int position) {
            positions[next] = position;
            next = (next + 1) % STEP_MAX_COUNT;
            if (count < STEP_MAX_COUNT) {
                count++;
            }
        }
    }
}
