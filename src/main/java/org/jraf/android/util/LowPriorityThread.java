/*
 * A Thread subclass whose constructors each pass their arguments to the matching Thread
 * constructor, then set minimum priority and daemon status. As daemon threads, they do not keep
 * the JVM alive on their own. setDaemon has to run in the constructor, before start, because
 * calling it on a started thread throws IllegalThreadStateException.
 */
package org.jraf.android.util;

public class LowPriorityThread extends Thread {
    public LowPriorityThread() {
        super();
        setPriority(Thread.MIN_PRIORITY);
        setDaemon(true);
    }

    public LowPriorityThread(Runnable r, String name) {
        super(r, name);
        setPriority(Thread.MIN_PRIORITY);
        setDaemon(true);
    }

    public LowPriorityThread(Runnable r) {
        super(r);
        setPriority(Thread.MIN_PRIORITY);
        setDaemon(true);
    }

    public LowPriorityThread(String name) {
        super(name);
        setPriority(Thread.MIN_PRIORITY);
        setDaemon(true);
    }

    public LowPriorityThread(ThreadGroup group, Runnable r, String name, long stackSize) {
        super(group, r, name, stackSize);
        setPriority(Thread.MIN_PRIORITY);
        setDaemon(true);
    }

    public LowPriorityThread(ThreadGroup group, Runnable r, String name) {
        super(group, r, name);
        setPriority(Thread.MIN_PRIORITY);
        setDaemon(true);
    }

    public LowPriorityThread(ThreadGroup group, Runnable r) {
        super(group, r);
        setPriority(Thread.MIN_PRIORITY);
        setDaemon(true);
    }

    public LowPriorityThread(ThreadGroup group, String name) {
        super(group, name);
        setPriority(Thread.MIN_PRIORITY);
        setDaemon(true);
    }

}
