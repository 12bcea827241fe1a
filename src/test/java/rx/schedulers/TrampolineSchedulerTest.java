package rx.schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;

/**
 * The project's copy of TrampolineScheduler, reached through instance() as rxjava 1.0.14's
 * Schedulers.trampoline() reaches it.
 */
public class TrampolineSchedulerTest {

    @Test
    public void nestedWorkRunsAfterTheCurrentActionInTimeOrder() {
        final List<String> log = new ArrayList<String>();
        final Scheduler.Worker worker = TrampolineScheduler.instance().createWorker();
        worker.schedule(new Action0() {
            @Override
            public void call() {
                log.add("outer start");
                worker.schedule(record(log, "delayed"), 20, TimeUnit.MILLISECONDS);
                worker.schedule(record(log, "inner"));
                log.add("outer end");
            }
        });
        assertEquals(Arrays.asList("outer start", "outer end", "inner", "delayed"), log);
    }

    @Test
    public void unsubscribedWorkerDropsNewActions() {
        List<String> log = new ArrayList<String>();
        Scheduler.Worker worker = TrampolineScheduler.instance().createWorker();
        worker.unsubscribe();
        Subscription s = worker.schedule(record(log, "dropped"));
        assertTrue(worker.isUnsubscribed());
        assertTrue(s.isUnsubscribed());
        assertTrue(log.isEmpty());
    }

    private static Action0 record(final List<String> log, final String name) {
        return new Action0() {
            @Override
            public void call() {
                log.add(name);
            }
        };
    }
}
