package rx.schedulers;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.subscriptions.BooleanSubscription;
import rx.subscriptions.Subscriptions;

/**
 * Schedules work on the current thread. Work is put in a queue and executed
 * after the current unit of work is completed.
 */
public final class TrampolineScheduler extends Scheduler {
    /**
     * One shared scheduler, but each worker gets its own queue and wip count, so ordering holds
     * only among actions scheduled on the same worker.
     */
    private static final TrampolineScheduler INSTANCE = new TrampolineScheduler();

    /* package */
    TrampolineScheduler() {
    }

    // because the queue sorts on time then counter we need
    // to maintain order of incoming scheduled tasks even at the
    // same time
    static int compare(int lhs, int rhs) {
        // Compares explicitly instead of returning lhs - rhs, which could overflow and flip the
        // sign when the counts lie far apart.
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    /* package */
    static TrampolineScheduler instance() {
        return INSTANCE;
    }

    @Override
    public Worker createWorker() {
        return new TrampolineWorker();
    }

    /**
     * Runs actions on whichever thread enqueues first; actions scheduled while that thread is
     * draining wait in the queue until the current action returns.
     */
    private static class TrampolineWorker extends Worker implements Subscription {

        /* package */final PriorityBlockingQueue<TimedAction> queue = new PriorityBlockingQueue<TimedAction>();

        private final BooleanSubscription subscriptions = new BooleanSubscription();
        /* package */final AtomicInteger counter = new AtomicInteger();
        private final AtomicInteger wip = new AtomicInteger();

        @Override
        public Subscription schedule(Action0 action) {
            //立即执行不用做顺序处理
            return enqueue(action, now());
        }

        @Override
        public Subscription schedule(Action0 action, long delayTime, TimeUnit unit) {
            //时延执行需要根据实际时间来排队
            long execTime = now() + unit.toMillis(delayTime);
            // Delayed work sorts by absolute time in milliseconds. With now() at 1000 and a 500 ms
            // delay it sorts as 1500, behind an immediate action enqueued at 1200.
            return enqueue(new SleepingAction(action, this, execTime), execTime);
        }

        /**
         * @param action Action to queue or call
         * @param _execTime Time the Action should execute, used only for ordering, not for execution
         * @return a Subscription that removes the still queued action, or an empty one
         */
        private Subscription enqueue(Action0 action, long _execTime) {
            // Once the worker is unsubscribed, new actions are dropped and never run.
            if (subscriptions.isUnsubscribed()) {
                return Subscriptions.unsubscribed();
            }

            // The counter breaks ties: two actions enqueued in the same millisecond get counts 1
            // and 2 and run in that order.
            final TimedAction timedAction = new TimedAction(action, _execTime, counter.incrementAndGet());
            queue.add(timedAction);

            // Only the call that lifts wip from 0 drains the queue. Every other enqueue, nested or
            // from another thread, just adds one to wip, and the loop below runs once per
            // increment until wip is back at 0.
            if (wip.getAndIncrement() == 0) {
                do {
                    // polling a PriorityBlockingQueue means getting the next in order
                    TimedAction polled = queue.poll();
                    // poll can come back empty when a queued action was removed by its
                    // subscription while wip still counted it.
                    if (polled != null) {
                        //call()必须是同步操作，与enqueue()配合保证FIFO顺序
                        polled.action.call();
                    }
                } while (wip.decrementAndGet() > 0);

                // The draining call has already run its own action, so there is nothing left to
                // remove.
                return Subscriptions.unsubscribed();
            } else {
                // Unsubscribing removes the action only while it is still queued; once it has run,
                // the removal does nothing.
                return Subscriptions.create(new Action0() {

                    @Override
                    public void call() {
                        queue.remove(timedAction);
                    }

                });
            }
        }

        @Override
        public boolean isUnsubscribed() {
            return subscriptions.isUnsubscribed();
        }

        @Override
        public void unsubscribe() {
            subscriptions.unsubscribe();
        }
    }

    /**
     * Raw Comparable: compareTo casts, so comparing with anything but a TimedAction throws
     * ClassCastException.
     */
    private static final class TimedAction implements Comparable {
        final Action0 action;

        //时延执行时间
        final Long execTime;

        /**
         * 实时任务顺序计数：counter
         * 时延任务的队列：execTime
         * 过滤重叠的时间：compare(count, other.count)
         */
        final int count; // In case if time between enqueueing took less than 1ms

        TimedAction(Action0 action, Long execTime, int count) {
            this.action = action;
            this.execTime = execTime;
            this.count = count;
        }

        public int compareOrder(TimedAction other) {
            int result = execTime.compareTo(other.execTime);
            if (result == 0) {
                return compare(count, other.count);
            }
            return result;
        }

        @Override
        public int compareTo(Object o) {
            return compareOrder((TimedAction) o);
        }
    }
}
