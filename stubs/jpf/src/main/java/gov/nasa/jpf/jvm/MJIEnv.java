/*
 * Stand-in for JPF's MJIEnv: what a native peer sees of the target. Objects of the target are
 * handed to peers as int references into this table (null is -1) and read back by field name.
 */
package gov.nasa.jpf.jvm;

import gov.nasa.jpf.Config;
import gov.nasa.jpf.JPF;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.Type;

/**
 * Unlike JPF, whose MJIEnv references index objects in its own heap, this stub hands peers the
 * host objects of the running target, kept in a table that holds each one, by identity, for the
 * env's execution. Its invokeNative returns without calling any peer while earlier choices are
 * replayed.
 */
public class MJIEnv {

    private final JVM vm;
    private final List<Object> objects = new ArrayList<>();
    private final Map<Object, Integer> refs = new IdentityHashMap<>();

    MJIEnv(JVM vm) {
        this.vm = vm;
    }

    /** Entry of the target's rewritten native methods: calls the peer's method of the same name. */
    public static void invokeNative(Object self, String className, String method, String desc, Object[] args) {
        JVM vm = JVM.current();
        synchronized (vm) {
            if (!vm.isRunning()) {
                return;
            }
            MJIEnv env = vm.getEnv();
            Type[] types = Type.getArgumentTypes(desc);
            Object[] peerArgs = new Object[args.length + 2];
            peerArgs[0] = env;
            peerArgs[1] = env.ref(self);
            for (int i = 0; i < args.length; i++) {
                int sort = types[i].getSort();
                peerArgs[i + 2] = sort == Type.OBJECT || sort == Type.ARRAY ? env.ref(args[i]) : args[i];
            }
            try {
                peerMethod(vm, className, method).invoke(null, peerArgs);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                throw (java.lang.Error) e.getCause();
            } catch (ReflectiveOperationException e) {
                throw new UnsatisfiedLinkError(className + "." + method + ": " + e);
            }
        }
    }

    /** The peer class JPF_<class name with _> in one of the configured peer packages, or null. */
    static Class<?> peerClass(JVM vm, String className) {
        for (String pkg : vm.getConfig().getStringList("peer_packages")) {
            try {
                return Class.forName(pkg + ".JPF_" + className.replace('.', '_'), true, JVM.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // not in this package
            }
        }
        return null;
    }

    private static Method peerMethod(JVM vm, String className, String method) throws NoSuchMethodException {
        Class<?> peer = peerClass(vm, className);
        if (peer != null) {
            for (Method m : peer.getMethods()) {
                if (m.getName().equals(method)) {
                    return m;
                }
            }
        }
        throw new NoSuchMethodException("no peer for " + className + "." + method);
    }

    int ref(Object o) {
        if (o == null) {
            return -1;
        }
        Integer r = refs.get(o);
        if (r == null) {
            objects.add(o);
            r = objects.size();
            refs.put(o, r);
        }
        return r;
    }

    private Object get(int ref) {
        return ref <= 0 ? null : objects.get(ref - 1);
    }

    private Object field(int ref, String name) {
        Object o = get(ref);
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + o.getClass().getName());
    }

    public Config getConfig() {
        return vm.getConfig();
    }

    public JPF getJPF() {
        return vm.getJPF();
    }

    public String getStringObject(int ref) {
        return (String) get(ref);
    }

    public int getReferenceField(int ref, String name) {
        return ref(field(ref, name));
    }

    public int getIntField(int ref, String name) {
        return (Integer) field(ref, name);
    }

    public int getArrayLength(int ref) {
        return Array.getLength(get(ref));
    }

    public int getReferenceArrayElement(int ref, int index) {
        return ref(Array.get(get(ref), index));
    }
}
