// Stand-in for the renrelor core library's PriorityTask: a task that a priority queue runs
// highest priority first.
package com.renrelor.core.task;

public abstract class PriorityTask implements Runnable, Comparable<PriorityTask> {

    private final int priority;

    public PriorityTask(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public int compareTo(PriorityTask other) {
        return other.priority < priority ? -1 : (other.priority == priority ? 0 : 1);
    }
}
